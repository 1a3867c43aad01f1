/*
 * Bundles the results of all competitions of one event for the portal: the event id, an optional
 * portal id and a list of WettkampfErgebnis entries. Unlike the other models, it has only a
 * no-argument constructor, so all fields start as null and must be filled by setters. Jackson also
 * uses the setters when reading. The @Valid marks make bean validation descend into each list
 * entry.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

/**
 * Ergebnisse aller Wettkämpfe einer Veranstaltung für das Portal
 */
@ApiModel(description = "Ergebnisse aller Wettkämpfe einer Veranstaltung für das Portal")
@JsonTypeName("Results")

public class Results {

  /**
   * Required in the schema, yet null until setCompId is called.
   */
  private Long compId;

  /**
   * Optional, so it may stay null in the output.
   */
  private Long extCompId;

  @Valid
  private List<@Valid WettkampfErgebnis> wettkaempfe;

  /**
   * Default constructor
   */
  public Results() {
    super();
  }

  /**
   * APJ id der Veranstaltung
   * @return compId
   */
  @ApiModelProperty(required = true, value = "APJ id der Veranstaltung")
  @JsonProperty(required = true, value = "compId")
  @NotNull
  public Long getCompId() {
    return compId;
  }

  @JsonProperty(required = true, value = "compId")
  public void setCompId(Long compId) {
    this.compId = compId;
  }

  /**
   * Portal-Id der Veranstaltung
   * @return extCompId
   */
  @ApiModelProperty(value = "Portal-Id der Veranstaltung")
  @JsonProperty(value = "extCompId")
  public Long getExtCompId() {
    return extCompId;
  }

  @JsonProperty(value = "extCompId")
  public void setExtCompId(Long extCompId) {
    this.extCompId = extCompId;
  }

  /**
   * Get wettkaempfe
   * @return wettkaempfe
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "wettkaempfe")
  @NotNull @Valid
  public List<@Valid WettkampfErgebnis> getWettkaempfe() {
    // Returns the stored list itself, so changes made to it change this object.
    return wettkaempfe;
  }

  @JsonProperty(required = true, value = "wettkaempfe")
  public void setWettkaempfe(List<@Valid WettkampfErgebnis> wettkaempfe) {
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
    Results results = (Results) o;
    // The list compares element by element through List.equals, so order matters.
    return Objects.equals(this.compId, results.compId) &&
        Objects.equals(this.extCompId, results.extCompId) &&
        Objects.equals(this.wettkaempfe, results.wettkaempfe);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals; the list's hash depends on its elements and their order.
    return Objects.hash(compId, extCompId, wettkaempfe);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Results {\n");
    
    sb.append("    compId: ").append(toIndentedString(compId)).append("\n");
    sb.append("    extCompId: ").append(toIndentedString(extCompId)).append("\n");
    // The list prints through its own toString, and toIndentedString indents any multi-line
    // element text.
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
    return o.toString().replace("\n", "\n    ");
  }
}
