/*
 * Holds one competition result record as exchanged in JSON through Jackson: two identifiers, a
 * name, an upload status, an optional hash value, two optional lists of warnings and errors, and
 * the Ergebnisse payload. Jackson constructs it through the annotated constructor, which requires
 * id, internalId, name, uploadStatus and uploadObject, and then fills the optional fields through
 * their setters. Bean Validation annotations on the getters mark the required values and cascade
 * into uploadObject. The two lists are created lazily by their add methods, and equals, hashCode
 * and toString cover all eight fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonTypeName("WettkampfErgebnis")

public class WettkampfErgebnis {

    /**
     * Two separate identifiers are kept: id is a Long and internalId an Integer, both required,
     * and nothing in this class links their values.
     */
    private Long id;
    private Integer internalId;
    private String name;
    /**
     * Optional and not interpreted here; it only takes part in equals, hashCode and toString.
     */
    private String hashvalue;
    private UploadStatus uploadStatus;
    @Valid
    private List<Integer> warningResultProviderIds;
    /**
     * Elements are typed Object, so whatever Jackson builds for untyped JSON (maps, lists,
     * strings, numbers) can land here. Callers must check the type before casting.
     */
    @Valid
    private List<Object> teamAssignmentErrors;
    private Ergebnisse uploadObject;

    /**
     * Default constructor
     */
    public WettkampfErgebnis() {
        // Leaves all fields null, including the five required ones.
        super();
    }

    /**
     * Constructor with only required parameters
     */
    @JsonCreator
    public WettkampfErgebnis(@JsonProperty(required = true, value = "id") Long id, @JsonProperty(required = true, value = "internalId") Integer internalId, @JsonProperty(required = true, value = "name") String name, @JsonProperty(required = true, value = "uploadStatus") UploadStatus uploadStatus, @JsonProperty(required = true, value = "uploadObject") Ergebnisse uploadObject) {
        // Jackson rejects input that lacks any of the five required properties. hashvalue and the
        // two lists are left to the setters and may stay null.
        this.id = id;
        this.internalId = internalId;
        this.name = name;
        this.uploadStatus = uploadStatus;
        this.uploadObject = uploadObject;
    }

    public WettkampfErgebnis id(Long id) {
        this.id = id;
        return this;
    }

    /**
     * keine negativen erlaubt
     *
     * @return id
     */
    @NotNull
    @ApiModelProperty(required = true, value = "keine negativen erlaubt")
    @JsonProperty(required = true, value = "id")
    public Long getId() {
        return id;
    }

    @JsonProperty(required = true, value = "id")
    public void setId(Long id) {
        this.id = id;
    }

    public WettkampfErgebnis internalId(Integer internalId) {
        this.internalId = internalId;
        return this;
    }

    /**
     * APJ id of competition
     *
     * @return internalId
     */
    @NotNull
    @ApiModelProperty(required = true, value = "APJ id of competition")
    @JsonProperty(required = true, value = "internalId")
    public Integer getInternalId() {
        return internalId;
    }

    @JsonProperty(required = true, value = "internalId")
    public void setInternalId(Integer internalId) {
        this.internalId = internalId;
    }

    public WettkampfErgebnis name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Get name
     *
     * @return name
     */
    @NotNull
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "name")
    public String getName() {
        return name;
    }

    @JsonProperty(required = true, value = "name")
    public void setName(String name) {
        this.name = name;
    }

    public WettkampfErgebnis hashvalue(String hashvalue) {
        this.hashvalue = hashvalue;
        return this;
    }

    /**
     * Get hashvalue
     *
     * @return hashvalue
     */

    @ApiModelProperty(value = "")
    @JsonProperty(value = "hashvalue")
    public String getHashvalue() {
        return hashvalue;
    }

    @JsonProperty(value = "hashvalue")
    public void setHashvalue(String hashvalue) {
        this.hashvalue = hashvalue;
    }

    public WettkampfErgebnis uploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
        return this;
    }

    /**
     * Get uploadStatus
     *
     * @return uploadStatus
     */
    @NotNull
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "uploadStatus")
    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    @JsonProperty(required = true, value = "uploadStatus")
    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public WettkampfErgebnis warningResultProviderIds(List<Integer> warningResultProviderIds) {
        this.warningResultProviderIds = warningResultProviderIds;
        return this;
    }

    public WettkampfErgebnis addWarningResultProviderIdsItem(Integer warningResultProviderIdsItem) {
        // Creates the list on first use, so adding works after the default constructor. A list
        // supplied from outside is modified in place, and duplicates are kept.
        if (this.warningResultProviderIds == null) {
            this.warningResultProviderIds = new ArrayList<>();
        }

        this.warningResultProviderIds.add(warningResultProviderIdsItem);
        return this;
    }

    public WettkampfErgebnis removeWarningResultProviderIdsItem(Integer warningResultProviderIdsItem) {
        // The parameter is an Integer, not an int, so List.remove(Object) is chosen and removes by
        // value. With [3, 7], removing 7 gives [3] rather than treating 7 as an index. A null item
        // or a null list makes this a no-op.
        if (warningResultProviderIdsItem != null && this.warningResultProviderIds != null) {
            this.warningResultProviderIds.remove(warningResultProviderIdsItem);
        }

        return this;
    }

    /**
     * Get warningResultProviderIds
     *
     * @return warningResultProviderIds
     */

    @ApiModelProperty(value = "")
    @JsonProperty(value = "warningResultProviderIds")
    public List<Integer> getWarningResultProviderIds() {
        return warningResultProviderIds;
    }

    @JsonProperty(value = "warningResultProviderIds")
    public void setWarningResultProviderIds(List<Integer> warningResultProviderIds) {
        this.warningResultProviderIds = warningResultProviderIds;
    }

    public WettkampfErgebnis teamAssignmentErrors(List<Object> teamAssignmentErrors) {
        this.teamAssignmentErrors = teamAssignmentErrors;
        return this;
    }

    public WettkampfErgebnis addTeamAssignmentErrorsItem(Object teamAssignmentErrorsItem) {
        // Same lazy creation as for the warning list; any object, including duplicates, is
        // appended.
        if (this.teamAssignmentErrors == null) {
            this.teamAssignmentErrors = new ArrayList<>();
        }

        this.teamAssignmentErrors.add(teamAssignmentErrorsItem);
        return this;
    }

    public WettkampfErgebnis removeTeamAssignmentErrorsItem(Object teamAssignmentErrorsItem) {
        // Removal relies on the element's equals, so a map entry is only removed by an equal map,
        // and only the first match goes.
        if (teamAssignmentErrorsItem != null && this.teamAssignmentErrors != null) {
            this.teamAssignmentErrors.remove(teamAssignmentErrorsItem);
        }

        return this;
    }

    /**
     * Errors of type TeamAssignmentWarningsType
     *
     * @return teamAssignmentErrors
     */

    @ApiModelProperty(value = "Errors of type TeamAssignmentWarningsType")
    @JsonProperty(value = "teamAssignmentErrors")
    public List<Object> getTeamAssignmentErrors() {
        return teamAssignmentErrors;
    }

    @JsonProperty(value = "teamAssignmentErrors")
    public void setTeamAssignmentErrors(List<Object> teamAssignmentErrors) {
        this.teamAssignmentErrors = teamAssignmentErrors;
    }

    public WettkampfErgebnis uploadObject(Ergebnisse uploadObject) {
        this.uploadObject = uploadObject;
        return this;
    }

    /**
     * Get uploadObject
     *
     * @return uploadObject
     */
    @NotNull
    @Valid
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "uploadObject")
    public Ergebnisse getUploadObject() {
        // Required and validated in cascade, so constraint violations inside Ergebnisse count
        // toward this object's validity.
        return uploadObject;
    }

    @JsonProperty(required = true, value = "uploadObject")
    public void setUploadObject(Ergebnisse uploadObject) {
        this.uploadObject = uploadObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so subclass instances never compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WettkampfErgebnis wettkampfErgebnis = (WettkampfErgebnis) o;
        // All eight fields take part, including hashvalue and both lists compared in element
        // order.
        return Objects.equals(this.id, wettkampfErgebnis.id) && Objects.equals(this.internalId, wettkampfErgebnis.internalId) && Objects.equals(this.name, wettkampfErgebnis.name) && Objects.equals(this.hashvalue, wettkampfErgebnis.hashvalue) && Objects.equals(this.uploadStatus, wettkampfErgebnis.uploadStatus) && Objects.equals(this.warningResultProviderIds, wettkampfErgebnis.warningResultProviderIds) && Objects.equals(this.teamAssignmentErrors, wettkampfErgebnis.teamAssignmentErrors) && Objects.equals(this.uploadObject, wettkampfErgebnis.uploadObject);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal results hash equally. Mutating a field after
        // storing the object in a hash-based collection changes its hash.
        return Objects.hash(id, internalId, name, hashvalue, uploadStatus, warningResultProviderIds, teamAssignmentErrors, uploadObject);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class WettkampfErgebnis {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    internalId: ").append(toIndentedString(internalId)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    hashvalue: ").append(toIndentedString(hashvalue)).append("\n");
        sb.append("    uploadStatus: ").append(toIndentedString(uploadStatus)).append("\n");
        sb.append("    warningResultProviderIds: ").append(toIndentedString(warningResultProviderIds)).append("\n");
        sb.append("    teamAssignmentErrors: ").append(toIndentedString(teamAssignmentErrors)).append("\n");
        sb.append("    uploadObject: ").append(toIndentedString(uploadObject)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as null rather than causing an exception.
        if (o == null) {
            return "null";
        }
        // Shifts the continuation lines of nested output, such as the Ergebnisse dump, four spaces
        // right so they sit under their field name.
        return o.toString().replace("\n", "\n    ");
    }
}
