/*
 * Models one discipline for Jackson, with id, short code, type, display name, optional group size
 * and optional result format. Jackson builds it through the @JsonCreator constructor, which marks
 * the four core properties as required, and fills the optional ones through their annotated
 * setters. Code can instead start from the no-arg constructor and chain the fluent methods; each
 * one sets a single field and returns the same instance. equals, hashCode and toString all cover
 * the same six fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Beschreibung der Disziplin
 */
@ApiModel(description = "Beschreibung der Disziplin")
@JsonTypeName("Disziplin")

public class Disziplin {

  private Long id;

  private String kuerzel;

  private String disziplinTyp;

  private String name;

  /**
   * Not a creator parameter, so it stays null unless it is set after construction.
   */
  private Integer gruppenGroesse;

  /**
   * Optional like gruppenGroesse; null when it is not set.
   */
  private FieldFormat ergebnisFormat;

  /**
   * Default constructor
   */
  public Disziplin() {
    // Leaves every field null. Required fields must then be filled through setters or fluent
    // methods before validation can pass.
    super();
  }

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Disziplin(@JsonProperty(required = true, value = "id") Long id, @JsonProperty(required = true, value = "kuerzel") String kuerzel, @JsonProperty(required = true, value = "disziplinTyp") String disziplinTyp, @JsonProperty(required = true, value = "name") String name) {
    this.id = id;
    this.kuerzel = kuerzel;
    this.disziplinTyp = disziplinTyp;
    this.name = name;
  }

  /**
   * Does the same assignment as setId but returns this, so calls such as new
   * Disziplin().id(1L).name(n) can be chained.
   */
  public Disziplin id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * keine negativen erlaubt
   * @return id
   */
  @ApiModelProperty(required = true, value = "keine negativen erlaubt")
  @JsonProperty(required = true, value = "id")
  @NotNull
  public Long getId() {
    return id;
  }

  @JsonProperty(required = true, value = "id")
  public void setId(Long id) {
    this.id = id;
  }

  public Disziplin kuerzel(String kuerzel) {
    this.kuerzel = kuerzel;
    return this;
  }

  /**
   * Kuerzel der Disziplin, wird als Schlüssel in Schlüssel-Wertepaaren verwendet und definiert eindeutig die Disziplinauswertung in einem Wettkampf
   * @return kuerzel
   */
  @ApiModelProperty(required = true, value = "Kuerzel der Disziplin, wird als Schlüssel in Schlüssel-Wertepaaren verwendet und definiert eindeutig die Disziplinauswertung in einem Wettkampf")
  @JsonProperty(required = true, value = "kuerzel")
  @NotNull
  public String getKuerzel() {
    return kuerzel;
  }

  @JsonProperty(required = true, value = "kuerzel")
  public void setKuerzel(String kuerzel) {
    this.kuerzel = kuerzel;
  }

  public Disziplin disziplinTyp(String disziplinTyp) {
    this.disziplinTyp = disziplinTyp;
    return this;
  }

  /**
   * Typ der Disziplin
   * @return disziplinTyp
   */
  @ApiModelProperty(required = true, value = "Typ der Disziplin")
  @JsonProperty(required = true, value = "disziplinTyp")
  @NotNull
  public String getDisziplinTyp() {
    return disziplinTyp;
  }

  @JsonProperty(required = true, value = "disziplinTyp")
  public void setDisziplinTyp(String disziplinTyp) {
    this.disziplinTyp = disziplinTyp;
  }

  public Disziplin name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Anzeigename der Disziplin
   * @return name
   */
  @ApiModelProperty(required = true, value = "Anzeigename der Disziplin")
  @JsonProperty(required = true, value = "name")
  @NotNull
  public String getName() {
    return name;
  }

  @JsonProperty(required = true, value = "name")
  public void setName(String name) {
    this.name = name;
  }

  public Disziplin gruppenGroesse(Integer gruppenGroesse) {
    this.gruppenGroesse = gruppenGroesse;
    return this;
  }

  /**
   * Anzahl der Teilnehmer, die gemeinsam einen Starter bilden (also z.B. in einer Staffel antreten). Dieses Feld ist optional und wird nicht ausgeliefert für Disziplinen von einem \"Sonder-Typ\" (zum Beispiel Gerätebahn C). Bei Wettkämpfen mit Mannschaftsart GEM (gemischt) ist nur eins oder gerade Zahlen erlaubt, da MAENNLICH/WEIBLICH dann 50/50 verteilt werden.
   * @return gruppenGroesse
   */
  @ApiModelProperty(value = "Anzahl der Teilnehmer, die gemeinsam einen Starter bilden (also z.B. in einer Staffel antreten). Dieses Feld ist optional und wird nicht ausgeliefert für Disziplinen von einem \"Sonder-Typ\" (zum Beispiel Gerätebahn C). Bei Wettkämpfen mit Mannschaftsart GEM (gemischt) ist nur eins oder gerade Zahlen erlaubt, da MAENNLICH/WEIBLICH dann 50/50 verteilt werden.")
  @JsonProperty("gruppenGroesse")
  public Integer getGruppenGroesse() {
    return gruppenGroesse;
  }

  @JsonProperty("gruppenGroesse")
  public void setGruppenGroesse(Integer gruppenGroesse) {
    this.gruppenGroesse = gruppenGroesse;
  }

  public Disziplin ergebnisFormat(FieldFormat ergebnisFormat) {
    this.ergebnisFormat = ergebnisFormat;
    return this;
  }

  /**
   * Get ergebnisFormat
   * @return ergebnisFormat
   */
  @ApiModelProperty(value = "")
  @JsonProperty("ergebnisFormat")
  public FieldFormat getErgebnisFormat() {
    return ergebnisFormat;
  }

  @JsonProperty("ergebnisFormat")
  public void setErgebnisFormat(FieldFormat ergebnisFormat) {
    this.ergebnisFormat = ergebnisFormat;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because the check compares getClass, a subclass instance is never equal to a Disziplin, even
    // with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Disziplin disziplin = (Disziplin) o;
    // Compares all six fields null-safely, so two instances whose fields are all null are equal.
    return Objects.equals(id, disziplin.id) &&
        Objects.equals(kuerzel, disziplin.kuerzel) &&
        Objects.equals(disziplinTyp, disziplin.disziplinTyp) &&
        Objects.equals(name, disziplin.name) &&
        Objects.equals(gruppenGroesse, disziplin.gruppenGroesse) &&
        Objects.equals(ergebnisFormat, disziplin.ergebnisFormat);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, so equal instances produce the same hash.
    return Objects.hash(id, kuerzel, disziplinTyp, name, gruppenGroesse, ergebnisFormat);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Disziplin {\n");
    
    // Each value passes through toIndentedString, so a multi-line nested value such as
    // ergebnisFormat lines up under its label.
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    kuerzel: ").append(toIndentedString(kuerzel)).append("\n");
    sb.append("    disziplinTyp: ").append(toIndentedString(disziplinTyp)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    gruppenGroesse: ").append(toIndentedString(gruppenGroesse)).append("\n");
    sb.append("    ergebnisFormat: ").append(toIndentedString(ergebnisFormat)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Prints null as the text "null" instead of calling toString on a null reference.
    if (o == null) {
      return "null";
    }
    // Example: "a\nb" becomes "a\n    b". The first line stays unindented because the caller has
    // already placed it after the label.
    return o.toString().replace("\n", "\n    ");
  }
}
