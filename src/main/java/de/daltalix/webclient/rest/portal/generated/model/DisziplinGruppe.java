package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Gruppe von Disziplinen mit gemeinsamen Einstellungen für Starter und inWertung. Besteht meist aus nur einer Disziplin, kann aber z.B. im Dreikampf Wurfdisziplinen gruppieren
 */
@ApiModel(description = "Gruppe von Disziplinen mit gemeinsamen Einstellungen für Starter und inWertung. Besteht meist aus nur einer Disziplin, kann aber z.B. im Dreikampf Wurfdisziplinen gruppieren")
@JsonTypeName("DisziplinGruppe")

public class DisziplinGruppe {

  @Valid
  private List<@Valid Disziplin> disziplinen;

  private Integer starter;

  private Integer inWertung;

  private String anmerkung;

  private Boolean startErwuenscht;

  /**
   * Default constructor
   */
  public DisziplinGruppe() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public DisziplinGruppe(@JsonProperty(required = true, value = "disziplinen") List<@Valid Disziplin> disziplinen, @JsonProperty(required = true, value = "startErwuenscht") Boolean startErwuenscht) {
    // Stores the list reference as given. Changes made to it elsewhere are visible here, and the
    // reverse holds too.
    this.disziplinen = disziplinen;
    this.startErwuenscht = startErwuenscht;
  }

  public DisziplinGruppe disziplinen(List<@Valid Disziplin> disziplinen) {
    this.disziplinen = disziplinen;
    return this;
  }

  /**
   * Get disziplinen
   * @return disziplinen
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "disziplinen")
  @NotNull @Valid
  public List<@Valid Disziplin> getDisziplinen() {
    return disziplinen;
  }

  @JsonProperty(required = true, value = "disziplinen")
  public void setDisziplinen(List<@Valid Disziplin> disziplinen) {
    this.disziplinen = disziplinen;
  }

  /**
   * Creates the list on first use, so adding works after the default constructor. A null item is
   * added as is.
   */
  public DisziplinGruppe addDisziplinenItem(Disziplin disziplinenItem) {
    if (this.disziplinen == null) {
      this.disziplinen = new ArrayList<>();
    }

    this.disziplinen.add(disziplinenItem);
    return this;
  }

  /**
   * List.remove removes only the first element that is equal under Disziplin.equals, which
   * compares all its fields. A null item or a missing list is ignored without error.
   */
  public DisziplinGruppe removeDisziplinenItem(Disziplin disziplinenItem) {
    if (disziplinenItem != null && this.disziplinen != null) {
      this.disziplinen.remove(disziplinenItem);
    }

    return this;
  }

  /**
   * null is a valid value and is distinct from zero. See the getter description for its meaning.
   */
  public DisziplinGruppe starter(Integer starter) {
    this.starter = starter;
    return this;
  }

  /**
   * Anzahl der maximalen Starter pro Mannschaft in dieser Disziplin (je nach Gruppengröße starten je Starter ein oder mehrere Teilnehmer). Dieses Feld ist optional. Wenn vom Landesbeauftragten nicht festgelegt, so wird dieses Feld nicht ausgeliefert (Anzahl Starter ist dann nicht begrenzt).
   * @return starter
   */
  @ApiModelProperty(value = "Anzahl der maximalen Starter pro Mannschaft in dieser Disziplin (je nach Gruppengröße starten je Starter ein oder mehrere Teilnehmer). Dieses Feld ist optional. Wenn vom Landesbeauftragten nicht festgelegt, so wird dieses Feld nicht ausgeliefert (Anzahl Starter ist dann nicht begrenzt).")
  @JsonProperty("starter")
  public Integer getStarter() {
    return starter;
  }

  @JsonProperty("starter")
  public void setStarter(Integer starter) {
    this.starter = starter;
  }

  public DisziplinGruppe inWertung(Integer inWertung) {
    this.inWertung = inWertung;
    return this;
  }

  /**
   * Anzahl der Starter, die gewertet werden. Bei Wettkämpfen mit Mannschaftsart GEM (gemischt) und gruppenGroesse&#x3D;1 sind nur gerade Zahlen erlaubt, da MAENNLICH/WEIBLICH dann 50/50 gewertet werden.
   * @return inWertung
   */
  @ApiModelProperty(value = "Anzahl der Starter, die gewertet werden. Bei Wettkämpfen mit Mannschaftsart GEM (gemischt) und gruppenGroesse=1 sind nur gerade Zahlen erlaubt, da MAENNLICH/WEIBLICH dann 50/50 gewertet werden.")
  @JsonProperty("inWertung")
  public Integer getInWertung() {
    return inWertung;
  }

  @JsonProperty("inWertung")
  public void setInWertung(Integer inWertung) {
    this.inWertung = inWertung;
  }

  public DisziplinGruppe anmerkung(String anmerkung) {
    this.anmerkung = anmerkung;
    return this;
  }

  /**
   * Anmerkung zur Disziplin, wie z.B. Kugelgewichte
   * @return anmerkung
   */
  @ApiModelProperty(value = "Anmerkung zur Disziplin, wie z.B. Kugelgewichte")
  @JsonProperty("anmerkung")
  public String getAnmerkung() {
    return anmerkung;
  }

  @JsonProperty("anmerkung")
  public void setAnmerkung(String anmerkung) {
    this.anmerkung = anmerkung;
  }

  public DisziplinGruppe startErwuenscht(Boolean startErwuenscht) {
    this.startErwuenscht = startErwuenscht;
    return this;
  }

  /**
   * In dieser Disziplingruppe wird eine Teilnahme für jeden Starter erwünscht
   * @return startErwuenscht
   */
  @ApiModelProperty(required = true, value = "In dieser Disziplingruppe wird eine Teilnahme für jeden Starter erwünscht")
  @JsonProperty(required = true, value = "startErwuenscht")
  @NotNull
  public Boolean getStartErwuenscht() {
    return startErwuenscht;
  }

  @JsonProperty(required = true, value = "startErwuenscht")
  public void setStartErwuenscht(Boolean startErwuenscht) {
    this.startErwuenscht = startErwuenscht;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DisziplinGruppe disziplinGruppe = (DisziplinGruppe) o;
    // List.equals compares in order. The same disciplines in a different order make two groups
    // unequal.
    return Objects.equals(disziplinen, disziplinGruppe.disziplinen) &&
        Objects.equals(starter, disziplinGruppe.starter) &&
        Objects.equals(inWertung, disziplinGruppe.inWertung) &&
        Objects.equals(anmerkung, disziplinGruppe.anmerkung) &&
        Objects.equals(startErwuenscht, disziplinGruppe.startErwuenscht);
  }

  @Override
  public int hashCode() {
    // The hash covers the mutable list. Adding a discipline changes the hash of a group already
    // stored in a set.
    return Objects.hash(disziplinen, starter, inWertung, anmerkung, startErwuenscht);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DisziplinGruppe {\n");
    
    sb.append("    disziplinen: ").append(toIndentedString(disziplinen)).append("\n");
    sb.append("    starter: ").append(toIndentedString(starter)).append("\n");
    sb.append("    inWertung: ").append(toIndentedString(inWertung)).append("\n");
    sb.append("    anmerkung: ").append(toIndentedString(anmerkung)).append("\n");
    sb.append("    startErwuenscht: ").append(toIndentedString(startErwuenscht)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Prints null as "null" and indents nested lines by four spaces.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
