/*
 * Jackson model of an event together with its competitions, read as the portal sends it. All
 * thirteen properties come in through the @JsonCreator constructor, each marked required, and
 * every one also has a setter for later changes. Nested objects (place, region, the two persons
 * and the competition list) are marked @Valid, so validating the event also checks them. Equality,
 * hash code and the indented text form all cover every field.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

/**
 * Veranstaltung mit ihren Wettkämpfen, wie sie das Portal ausliefert
 */
@ApiModel(description = "Veranstaltung mit ihren Wettkämpfen, wie sie das Portal ausliefert")
@JsonTypeName("Veranstaltung")

public class Veranstaltung {

  /**
   * Boxed Long, so null is possible when the object is built or changed in code; the non-negative
   * rule in the API description is not checked here.
   */
  private Long id;

  private String name;

  /**
   * LocalDate holds a calendar date with no time of day and no time zone.
   */
  private LocalDate datum;

  @Valid
  private Ort ort;

  private Long saisonId;

  private String saisonName;

  /**
   * Unlike the other ids, which are Long, the sport id is a String.
   */
  private String sportartId;

  private String sportartName;

  @Valid
  private GeoElement geoElement;

  private Integer runde;

  @Valid
  private Person leitung;

  @Valid
  private Person beauftragter;

  @Valid
  private List<@Valid Wettkampf> wettkaempfe;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Veranstaltung(@JsonProperty(required = true, value = "id") Long id, @JsonProperty(required = true, value = "name") String name, @JsonProperty(required = true, value = "datum") LocalDate datum, @JsonProperty(required = true, value = "ort") Ort ort, @JsonProperty(required = true, value = "saisonId") Long saisonId, @JsonProperty(required = true, value = "saisonName") String saisonName, @JsonProperty(required = true, value = "sportartId") String sportartId, @JsonProperty(required = true, value = "sportartName") String sportartName, @JsonProperty(required = true, value = "geoElement") GeoElement geoElement, @JsonProperty(required = true, value = "runde") Integer runde, @JsonProperty(required = true, value = "leitung") Person leitung, @JsonProperty(required = true, value = "beauftragter") Person beauftragter, @JsonProperty(required = true, value = "wettkaempfe") List<@Valid Wettkampf> wettkaempfe) {
    // Jackson calls this constructor with all thirteen properties; required = true makes it reject
    // JSON that lacks one of them, but an explicit JSON null still gets through and is only caught
    // by the @NotNull checks on the getters.
    this.id = id;
    this.name = name;
    this.datum = datum;
    this.ort = ort;
    this.saisonId = saisonId;
    this.saisonName = saisonName;
    this.sportartId = sportartId;
    this.sportartName = sportartName;
    this.geoElement = geoElement;
    this.runde = runde;
    this.leitung = leitung;
    this.beauftragter = beauftragter;
    // The list is stored by reference, so the caller's list and this object share their elements
    // and their order.
    this.wettkaempfe = wettkaempfe;
  }

  /**
   * keine negativen erlaubt
   * @return id
   */
  @ApiModelProperty(required = true, value = "keine negativen erlaubt")
  @JsonProperty(required = true, value = "id")
  @NotNull
  public Long getId() {
    // Validation constraints sit on the getters, so a validator reads each property through its
    // getter.
    return id;
  }

  @JsonProperty(required = true, value = "id")
  public void setId(Long id) {
    // Setters accept null without a check; the required and @NotNull rules only take effect during
    // deserialization or explicit validation.
    this.id = id;
  }

  /**
   * Get name
   * @return name
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "name")
  @NotNull
  public String getName() {
    return name;
  }

  @JsonProperty(required = true, value = "name")
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Datum der Veranstaltung
   * @return datum
   */
  @ApiModelProperty(required = true, value = "Datum der Veranstaltung")
  @JsonProperty(required = true, value = "datum")
  @NotNull
  public LocalDate getDatum() {
    return datum;
  }

  @JsonProperty(required = true, value = "datum")
  public void setDatum(LocalDate datum) {
    this.datum = datum;
  }

  /**
   * Get ort
   * @return ort
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "ort")
  @NotNull @Valid
  public Ort getOrt() {
    return ort;
  }

  @JsonProperty(required = true, value = "ort")
  public void setOrt(Ort ort) {
    this.ort = ort;
  }

  /**
   * keine negativen erlaubt
   * @return saisonId
   */
  @ApiModelProperty(required = true, value = "keine negativen erlaubt")
  @JsonProperty(required = true, value = "saisonId")
  @NotNull
  public Long getSaisonId() {
    return saisonId;
  }

  @JsonProperty(required = true, value = "saisonId")
  public void setSaisonId(Long saisonId) {
    this.saisonId = saisonId;
  }

  /**
   * Get saisonName
   * @return saisonName
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "saisonName")
  @NotNull
  public String getSaisonName() {
    return saisonName;
  }

  @JsonProperty(required = true, value = "saisonName")
  public void setSaisonName(String saisonName) {
    this.saisonName = saisonName;
  }

  /**
   * Get sportartId
   * @return sportartId
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "sportartId")
  @NotNull
  public String getSportartId() {
    return sportartId;
  }

  @JsonProperty(required = true, value = "sportartId")
  public void setSportartId(String sportartId) {
    this.sportartId = sportartId;
  }

  /**
   * Get sportartName
   * @return sportartName
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "sportartName")
  @NotNull
  public String getSportartName() {
    return sportartName;
  }

  @JsonProperty(required = true, value = "sportartName")
  public void setSportartName(String sportartName) {
    this.sportartName = sportartName;
  }

  /**
   * Austragungsebene und -region der Veranstaltung
   * @return geoElement
   */
  @ApiModelProperty(required = true, value = "Austragungsebene und -region der Veranstaltung")
  @JsonProperty(required = true, value = "geoElement")
  @NotNull @Valid
  public GeoElement getGeoElement() {
    // @NotNull and @Valid together mean the region must be present and must itself pass its own
    // constraints.
    return geoElement;
  }

  @JsonProperty(required = true, value = "geoElement")
  public void setGeoElement(GeoElement geoElement) {
    this.geoElement = geoElement;
  }

  /**
   * Rundenebene der Veranstaltung
   * @return runde
   */
  @ApiModelProperty(required = true, value = "Rundenebene der Veranstaltung")
  @JsonProperty(required = true, value = "runde")
  @NotNull
  public Integer getRunde() {
    return runde;
  }

  @JsonProperty(required = true, value = "runde")
  public void setRunde(Integer runde) {
    this.runde = runde;
  }

  /**
   * Get leitung
   * @return leitung
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "leitung")
  @NotNull @Valid
  public Person getLeitung() {
    return leitung;
  }

  @JsonProperty(required = true, value = "leitung")
  public void setLeitung(Person leitung) {
    this.leitung = leitung;
  }

  /**
   * Get beauftragter
   * @return beauftragter
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "beauftragter")
  @NotNull @Valid
  public Person getBeauftragter() {
    return beauftragter;
  }

  @JsonProperty(required = true, value = "beauftragter")
  public void setBeauftragter(Person beauftragter) {
    this.beauftragter = beauftragter;
  }

  /**
   * Get wettkaempfe
   * @return wettkaempfe
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "wettkaempfe")
  @NotNull @Valid
  public List<@Valid Wettkampf> getWettkaempfe() {
    // Returns the stored list itself, so adding or removing competitions through it changes this
    // event, including its equals and hashCode.
    return wettkaempfe;
  }

  @JsonProperty(required = true, value = "wettkaempfe")
  public void setWettkaempfe(List<@Valid Wettkampf> wettkaempfe) {
    this.wettkaempfe = wettkaempfe;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Veranstaltung veranstaltung = (Veranstaltung) o;
    // Nested objects are compared with their own equals, and the competition list must match
    // element by element in the same order.
    return Objects.equals(this.id, veranstaltung.id) &&
        Objects.equals(this.name, veranstaltung.name) &&
        Objects.equals(this.datum, veranstaltung.datum) &&
        Objects.equals(this.ort, veranstaltung.ort) &&
        Objects.equals(this.saisonId, veranstaltung.saisonId) &&
        Objects.equals(this.saisonName, veranstaltung.saisonName) &&
        Objects.equals(this.sportartId, veranstaltung.sportartId) &&
        Objects.equals(this.sportartName, veranstaltung.sportartName) &&
        Objects.equals(this.geoElement, veranstaltung.geoElement) &&
        Objects.equals(this.runde, veranstaltung.runde) &&
        Objects.equals(this.leitung, veranstaltung.leitung) &&
        Objects.equals(this.beauftragter, veranstaltung.beauftragter) &&
        Objects.equals(this.wettkaempfe, veranstaltung.wettkaempfe);
  }

  @Override
  public int hashCode() {
    // Uses the same thirteen fields as equals, so a change to any field after the event has been
    // put into a HashSet or used as a HashMap key changes its hash and makes it hard to find
    // again.
    return Objects.hash(id, name, datum, ort, saisonId, saisonName, sportartId, sportartName, geoElement, runde, leitung, beauftragter, wettkaempfe);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Veranstaltung {\n");
    
    // Each value goes through toIndentedString, so multi-line output from Ort, Person or the
    // competition list lines up under its label.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    datum: ").append(toIndentedString(datum)).append("\n");
    sb.append("    ort: ").append(toIndentedString(ort)).append("\n");
    sb.append("    saisonId: ").append(toIndentedString(saisonId)).append("\n");
    sb.append("    saisonName: ").append(toIndentedString(saisonName)).append("\n");
    sb.append("    sportartId: ").append(toIndentedString(sportartId)).append("\n");
    sb.append("    sportartName: ").append(toIndentedString(sportartName)).append("\n");
    sb.append("    geoElement: ").append(toIndentedString(geoElement)).append("\n");
    sb.append("    runde: ").append(toIndentedString(runde)).append("\n");
    sb.append("    leitung: ").append(toIndentedString(leitung)).append("\n");
    sb.append("    beauftragter: ").append(toIndentedString(beauftragter)).append("\n");
    sb.append("    wettkaempfe: ").append(toIndentedString(wettkaempfe)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // The first line is left as is because it follows the field label on the same line.
    return o.toString().replace("\n", "\n    ");
  }
}
