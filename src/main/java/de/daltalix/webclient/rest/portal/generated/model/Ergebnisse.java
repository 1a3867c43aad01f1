/*
 * Wraps the list of team results for a competition as a Jackson model. The @JsonCreator
 * constructor marks the list as required. The list can be replaced whole through ergebnisse or
 * setErgebnisse, or changed in place through addErgebnisseItem and removeErgebnisseItem, which
 * work on the stored list reference.
 */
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
 * Alle Ergebnisse der Mannschaften zu einem Wettkampf
 */
@ApiModel(description = "Alle Ergebnisse der Mannschaften zu einem Wettkampf")
@JsonTypeName("Ergebnisse")

public class Ergebnisse {

  @Valid
  private List<@Valid Mannschaftsergebnis> ergebnisse;

  /**
   * Default constructor
   */
  public Ergebnisse() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Ergebnisse(@JsonProperty(required = true, value = "ergebnisse") List<@Valid Mannschaftsergebnis> ergebnisse) {
    this.ergebnisse = ergebnisse;
  }

  public Ergebnisse ergebnisse(List<@Valid Mannschaftsergebnis> ergebnisse) {
    this.ergebnisse = ergebnisse;
    return this;
  }

  /**
   * Get ergebnisse
   * @return ergebnisse
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "ergebnisse")
  @NotNull @Valid
  public List<@Valid Mannschaftsergebnis> getErgebnisse() {
    return ergebnisse;
  }

  @JsonProperty(required = true, value = "ergebnisse")
  public void setErgebnisse(List<@Valid Mannschaftsergebnis> ergebnisse) {
    this.ergebnisse = ergebnisse;
  }

  public Ergebnisse addErgebnisseItem(Mannschaftsergebnis ergebnisseItem) {
    // Creates the list lazily, so adding still works after the no-arg constructor has left it
    // null.
    if (this.ergebnisse == null) {
      this.ergebnisse = new ArrayList<>();
    }

    // Adds to the stored list. If that list came from the caller and cannot be modified, such as
    // one from List.of, add throws UnsupportedOperationException.
    this.ergebnisse.add(ergebnisseItem);
    return this;
  }

  public Ergebnisse removeErgebnisseItem(Mannschaftsergebnis ergebnisseItem) {
    // A null item or a missing list makes this a no-op. Otherwise List.remove drops the first
    // element that Mannschaftsergebnis.equals matches.
    if (ergebnisseItem != null && this.ergebnisse != null) {
      this.ergebnisse.remove(ergebnisseItem);
    }

    return this;
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The local variable shadows the field, so the comparison below reads the field as
    // this.ergebnisse.
    Ergebnisse ergebnisse = (Ergebnisse) o;
    return Objects.equals(this.ergebnisse, ergebnisse.ergebnisse);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ergebnisse);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Ergebnisse {\n");
    
    sb.append("    ergebnisse: ").append(toIndentedString(ergebnisse)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
