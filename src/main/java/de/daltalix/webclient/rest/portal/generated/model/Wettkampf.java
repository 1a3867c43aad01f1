/*
 * Holds one competition's data as exchanged in JSON through Jackson, with Bean Validation
 * annotations marking which values must be present. Jackson builds an instance through the
 * annotated constructor, which takes the eight required properties. It then fills the optional
 * ones (mannschaftsart, wettkampfModus, disziplinenProTeilnehmer) through their annotated setters.
 * Callers can instead start from the no-argument constructor and chain the fluent methods, each of
 * which assigns one field and returns the same instance. The nested enum maps mode strings to
 * constants in both directions, and equals, hashCode and toString all cover the same eleven
 * fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Wettkampf in der Veranstaltung mit den Daten der aktuellen Austragungsebene
 */

@ApiModel(description = "Wettkampf in der Veranstaltung mit den Daten der aktuellen Austragungsebene")
@JsonTypeName("Wettkampf")

public class Wettkampf {

    private Long id;
    private String kuerzel;
    private String name;
    private Mannschaftsart mannschaftsart;
    private TeilnehmerLimits teilnehmende;
    private TeilnehmerLimits teilnehmendeMaedchen;
    private TeilnehmerLimits teilnehmendeJungen;

    /**
     * Austragungs- und Auswertungssmodus des Wettkampfs zur Steuerung der Validierung der Teilnehmer(-Matrix) und Information für die PAS zur Auswertung
     */
    public enum WettkampfModusEnum {
        /**
         * Each constant carries a wire string identical to its own name, so the JSON text and the
         * Java constant read the same; String.valueOf on a literal just returns that literal. A
         * new constant needs the exact string expected in the JSON.
         */
        MANNSCHAFTSMEHRKAMPF(String.valueOf("MANNSCHAFTSMEHRKAMPF")), DREIKAMPF_LEA(String.valueOf("DREIKAMPF_LEA")), VARIABEL(String.valueOf("VARIABEL")), SONDERPROGRAMM(String.valueOf("SONDERPROGRAMM")), SWI_1000_PKT_PROGRAMM(String.valueOf("SWI_1000_PKT_PROGRAMM"));

        /**
         * Textual form used for JSON in both directions; it is set once in the constructor and
         * never changed.
         */
        private String value;

        WettkampfModusEnum(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Linear, case-sensitive search over all constants. "VARIABEL" yields VARIABEL, while
         * "variabel", an unknown string or null matches nothing and ends in the
         * IllegalArgumentException, since equals never reports a match for null.
         */
        public static WettkampfModusEnum fromString(String s) {
            for (WettkampfModusEnum b : WettkampfModusEnum.values()) {
                if (java.util.Objects.toString(b.value).equals(s)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected string value '" + s + "'");
        }

        /**
         * Jackson calls this when reading wettkampfModus, so a mode string that matches no
         * constant fails deserialization with the exception below instead of becoming null.
         * Matching is exact and case-sensitive, as in fromString.
         */
        @JsonCreator
        public static WettkampfModusEnum fromValue(String value) {
            for (WettkampfModusEnum b : WettkampfModusEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    private WettkampfModusEnum wettkampfModus;
    /**
     * Null is a legal value here and distinct from any number, so code reading it must handle null
     * before unboxing to int.
     */
    private Integer disziplinenProTeilnehmer;
    @Valid
    private List<@Valid DisziplinGruppe> disziplinGruppen;
    private Boolean unterbelegungMoeglich;

    /**
     * Default constructor
     */
    public Wettkampf() {
        // Leaves every field null, including the required ones; they must be set before the object
        // passes validation.
        super();
    }

    /**
     * Constructor with only required parameters
     */
    @JsonCreator
    public Wettkampf(@JsonProperty(required = true, value = "id") Long id, @JsonProperty(required = true, value = "kuerzel") String kuerzel, @JsonProperty(required = true, value = "name") String name, @JsonProperty(required = true, value = "teilnehmende") TeilnehmerLimits teilnehmende, @JsonProperty(required = true, value = "teilnehmendeMaedchen") TeilnehmerLimits teilnehmendeMaedchen, @JsonProperty(required = true, value = "teilnehmendeJungen") TeilnehmerLimits teilnehmendeJungen, @JsonProperty(required = true, value = "disziplinGruppen") List<@Valid DisziplinGruppe> disziplinGruppen, @JsonProperty(required = true, value = "unterbelegungMoeglich") Boolean unterbelegungMoeglich) {
        // Because each parameter is marked required, Jackson rejects input lacking any of these
        // eight properties rather than passing null. The list is stored as given, not copied, so
        // later addDisziplinGruppenItem calls change the caller's list.
        this.id = id;
        this.kuerzel = kuerzel;
        this.name = name;
        this.teilnehmende = teilnehmende;
        this.teilnehmendeMaedchen = teilnehmendeMaedchen;
        this.teilnehmendeJungen = teilnehmendeJungen;
        this.disziplinGruppen = disziplinGruppen;
        this.unterbelegungMoeglich = unterbelegungMoeglich;
    }

    /**
     * Fluent form of setId: assigns and returns this so calls can be chained, e.g. new
     * Wettkampf().id(1L).kuerzel("x").
     */
    public Wettkampf id(Long id) {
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

    /**
     * Setter and getter share the same JSON name and required flag, so Jackson reads and writes
     * the property under one name.
     */
    @JsonProperty(required = true, value = "id")
    public void setId(Long id) {
        this.id = id;
    }

    public Wettkampf kuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
        return this;
    }

    /**
     * ID der Wettkampfklasse, z.B. 02-01-u23
     *
     * @return kuerzel
     */
    @NotNull
    @ApiModelProperty(required = true, value = "ID der Wettkampfklasse, z.B. 02-01-u23")
    @JsonProperty(required = true, value = "kuerzel")
    public String getKuerzel() {
        return kuerzel;
    }

    @JsonProperty(required = true, value = "kuerzel")
    public void setKuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
    }

    public Wettkampf name(String name) {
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

    /**
     * Optional field; it stays null after deserialization when the property is absent from the
     * input.
     */
    public Wettkampf mannschaftsart(Mannschaftsart mannschaftsart) {
        this.mannschaftsart = mannschaftsart;
        return this;
    }

    /**
     * Get mannschaftsart
     *
     * @return mannschaftsart
     */
    @ApiModelProperty(value = "")
    @JsonProperty(value = "mannschaftsart")
    public Mannschaftsart getMannschaftsart() {
        return mannschaftsart;
    }

    @JsonProperty(value = "mannschaftsart")
    public void setMannschaftsart(Mannschaftsart mannschaftsart) {
        this.mannschaftsart = mannschaftsart;
    }

    public Wettkampf teilnehmende(TeilnehmerLimits teilnehmende) {
        this.teilnehmende = teilnehmende;
        return this;
    }

    /**
     * Get teilnehmende
     *
     * @return teilnehmende
     */
    @NotNull
    @Valid
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "teilnehmende")
    public TeilnehmerLimits getTeilnehmende() {
        return teilnehmende;
    }

    @JsonProperty(required = true, value = "teilnehmende")
    public void setTeilnehmende(TeilnehmerLimits teilnehmende) {
        this.teilnehmende = teilnehmende;
    }

    public Wettkampf teilnehmendeMaedchen(TeilnehmerLimits teilnehmendeMaedchen) {
        this.teilnehmendeMaedchen = teilnehmendeMaedchen;
        return this;
    }

    /**
     * Get teilnehmendeMaedchen
     *
     * @return teilnehmendeMaedchen
     */
    @NotNull
    @Valid
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "teilnehmendeMaedchen")
    public TeilnehmerLimits getTeilnehmendeMaedchen() {
        return teilnehmendeMaedchen;
    }

    @JsonProperty(required = true, value = "teilnehmendeMaedchen")
    public void setTeilnehmendeMaedchen(TeilnehmerLimits teilnehmendeMaedchen) {
        this.teilnehmendeMaedchen = teilnehmendeMaedchen;
    }

    public Wettkampf teilnehmendeJungen(TeilnehmerLimits teilnehmendeJungen) {
        this.teilnehmendeJungen = teilnehmendeJungen;
        return this;
    }

    /**
     * Get teilnehmendeJungen
     *
     * @return teilnehmendeJungen
     */
    @NotNull
    @Valid
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "teilnehmendeJungen")
    public TeilnehmerLimits getTeilnehmendeJungen() {
        return teilnehmendeJungen;
    }

    @JsonProperty(required = true, value = "teilnehmendeJungen")
    public void setTeilnehmendeJungen(TeilnehmerLimits teilnehmendeJungen) {
        this.teilnehmendeJungen = teilnehmendeJungen;
    }

    /**
     * Accepts null, which clears the mode.
     */
    public Wettkampf wettkampfModus(WettkampfModusEnum wettkampfModus) {
        this.wettkampfModus = wettkampfModus;
        return this;
    }

    /**
     * Austragungs- und Auswertungssmodus des Wettkampfs zur Steuerung der Validierung der Teilnehmer(-Matrix) und Information für die PAS zur Auswertung
     *
     * @return wettkampfModus
     */
    @ApiModelProperty(value = "Austragungs- und Auswertungssmodus des Wettkampfs zur Steuerung der Validierung der Teilnehmer(-Matrix) und Information für die PAS zur Auswertung")
    @JsonProperty(value = "wettkampfModus")
    public WettkampfModusEnum getWettkampfModus() {
        return wettkampfModus;
    }

    @JsonProperty(value = "wettkampfModus")
    public void setWettkampfModus(WettkampfModusEnum wettkampfModus) {
        this.wettkampfModus = wettkampfModus;
    }

    public Wettkampf disziplinenProTeilnehmer(Integer disziplinenProTeilnehmer) {
        this.disziplinenProTeilnehmer = disziplinenProTeilnehmer;
        return this;
    }

    /**
     * Maximale Anzahl der Disziplinen, in denen ein Teilnehmer starten darf: Wenn gesetzt, dann sind die Disziplinen der Veranstaltung vordefiniert und können nicht gewählt werden. Wenn nicht gesetzt (null), dann wird PAS dem Wettkampfleiter dann eine Auswahlliste präsentierten, in der er der Veranstaltung die ausgelieferten Disziplinen zuweisen kann. Siehe auch Feld \"disziplinen\"
     *
     * @return disziplinenProTeilnehmer
     */
    @ApiModelProperty(value = "Maximale Anzahl der Disziplinen, in denen ein Teilnehmer starten darf: Wenn gesetzt, dann sind die Disziplinen der Veranstaltung vordefiniert und können nicht gewählt werden. Wenn nicht gesetzt (null), dann wird PAS dem Wettkampfleiter dann eine Auswahlliste präsentierten, in der er der Veranstaltung die ausgelieferten Disziplinen zuweisen kann. Siehe auch Feld \"disziplinen\"")
    @JsonProperty(value = "disziplinenProTeilnehmer")
    public Integer getDisziplinenProTeilnehmer() {
        return disziplinenProTeilnehmer;
    }

    @JsonProperty(value = "disziplinenProTeilnehmer")
    public void setDisziplinenProTeilnehmer(Integer disziplinenProTeilnehmer) {
        this.disziplinenProTeilnehmer = disziplinenProTeilnehmer;
    }

    /**
     * Replaces the whole list reference; the previous list is dropped and the new one is stored
     * without copying.
     */
    public Wettkampf disziplinGruppen(List<@Valid DisziplinGruppe> disziplinGruppen) {
        this.disziplinGruppen = disziplinGruppen;
        return this;
    }

    public Wettkampf addDisziplinGruppenItem(DisziplinGruppe disziplinGruppenItem) {
        // Lazy creation lets adding work on a default-constructed instance. If the field already
        // holds a list supplied from outside, that list itself is modified, so it must accept
        // additions.
        if (this.disziplinGruppen == null) {
            this.disziplinGruppen = new ArrayList<>();
        }

        // Duplicates are allowed; adding the same group twice stores it twice.
        this.disziplinGruppen.add(disziplinGruppenItem);
        return this;
    }

    public Wettkampf removeDisziplinGruppenItem(DisziplinGruppe disziplinGruppenItem) {
        // A null item or a null list makes this a no-op. Otherwise List.remove drops only the
        // first element equal to the item, as decided by that element's equals.
        if (disziplinGruppenItem != null && this.disziplinGruppen != null) {
            this.disziplinGruppen.remove(disziplinGruppenItem);
        }

        return this;
    }

    /**
     * Get disziplinGruppen
     *
     * @return disziplinGruppen
     */
    @NotNull
    @Valid
    @ApiModelProperty(required = true, value = "")
    @JsonProperty(required = true, value = "disziplinGruppen")
    public List<@Valid DisziplinGruppe> getDisziplinGruppen() {
        // Returns the stored list itself, so changes made by the caller show up in this object and
        // in its equals and hashCode.
        return disziplinGruppen;
    }

    @JsonProperty(required = true, value = "disziplinGruppen")
    public void setDisziplinGruppen(List<@Valid DisziplinGruppe> disziplinGruppen) {
        this.disziplinGruppen = disziplinGruppen;
    }

    public Wettkampf unterbelegungMoeglich(Boolean unterbelegungMoeglich) {
        this.unterbelegungMoeglich = unterbelegungMoeglich;
        return this;
    }

    /**
     * Ist \"true\", wenn in der Wettkampfkonfiguration in der Austragungsebene der Veranstaltung für den Wettkampf \"AK\"(=ausser Konkurrenz) gewählt wurde - hierdurch wird Unterbelegung ermöglicht: Eine Mannschaft darf teilnehmen, obwohl sie zu wenig Teilnehmer hat, sie nimmt dann ausser Konkurrenz teil.
     *
     * @return unterbelegungMoeglich
     */
    @NotNull
    @ApiModelProperty(required = true, value = "Ist \"true\", wenn in der Wettkampfkonfiguration in der Austragungsebene der Veranstaltung für den Wettkampf \"AK\"(=ausser Konkurrenz) gewählt wurde - hierdurch wird Unterbelegung ermöglicht: Eine Mannschaft darf teilnehmen, obwohl sie zu wenig Teilnehmer hat, sie nimmt dann ausser Konkurrenz teil.")
    @JsonProperty(required = true, value = "unterbelegungMoeglich")
    public Boolean getUnterbelegungMoeglich() {
        return unterbelegungMoeglich;
    }

    @JsonProperty(required = true, value = "unterbelegungMoeglich")
    public void setUnterbelegungMoeglich(Boolean unterbelegungMoeglich) {
        this.unterbelegungMoeglich = unterbelegungMoeglich;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain Wettkampf, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Wettkampf wettkampf = (Wettkampf) o;
        // All eleven fields take part, lists by element order, so two competitions with the same
        // id but different names are not equal.
        return Objects.equals(this.id, wettkampf.id) && Objects.equals(this.kuerzel, wettkampf.kuerzel) && Objects.equals(this.name, wettkampf.name) && Objects.equals(this.mannschaftsart, wettkampf.mannschaftsart) && Objects.equals(this.teilnehmende, wettkampf.teilnehmende) && Objects.equals(this.teilnehmendeMaedchen, wettkampf.teilnehmendeMaedchen) && Objects.equals(this.teilnehmendeJungen, wettkampf.teilnehmendeJungen) && Objects.equals(this.wettkampfModus, wettkampf.wettkampfModus) && Objects.equals(this.disziplinenProTeilnehmer, wettkampf.disziplinenProTeilnehmer) && Objects.equals(this.disziplinGruppen, wettkampf.disziplinGruppen) && Objects.equals(this.unterbelegungMoeglich, wettkampf.unterbelegungMoeglich);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash equally. Every field is mutable,
        // so changing one after the object went into a hash-based collection changes its hash.
        return Objects.hash(id, kuerzel, name, mannschaftsart, teilnehmende, teilnehmendeMaedchen, teilnehmendeJungen, wettkampfModus, disziplinenProTeilnehmer, disziplinGruppen, unterbelegungMoeglich);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Builds a multi-line dump with one "field: value" line per field, with nested objects
        // indented one level further.
        sb.append("class Wettkampf {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    kuerzel: ").append(toIndentedString(kuerzel)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    mannschaftsart: ").append(toIndentedString(mannschaftsart)).append("\n");
        sb.append("    teilnehmende: ").append(toIndentedString(teilnehmende)).append("\n");
        sb.append("    teilnehmendeMaedchen: ").append(toIndentedString(teilnehmendeMaedchen)).append("\n");
        sb.append("    teilnehmendeJungen: ").append(toIndentedString(teilnehmendeJungen)).append("\n");
        sb.append("    wettkampfModus: ").append(toIndentedString(wettkampfModus)).append("\n");
        sb.append("    disziplinenProTeilnehmer: ").append(toIndentedString(disziplinenProTeilnehmer)).append("\n");
        sb.append("    disziplinGruppen: ").append(toIndentedString(disziplinGruppen)).append("\n");
        sb.append("    unterbelegungMoeglich: ").append(toIndentedString(unterbelegungMoeglich)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as the word null instead of causing an exception.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first of a nested value by four spaces. For example, "class
        // X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", which lines it up under the
        // outer field.
        return o.toString().replace("\n", "\n    ");
    }
}
