/*
 * Plain Jackson-mapped value object holding the ids of the participants that form one starter.
 * Jackson builds it through the @JsonCreator constructor, which requires the "teilnehmer"
 * property, and the setter can replace the list later. Equality, hash code and text form all come
 * from that single list, so two starters with the same ids in the same order are equal.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

/**
 * Starter einer Mannschaft in einer Disziplin: ein einzelner Teilnehmer oder eine Staffel
 */
@ApiModel(description = "Starter einer Mannschaft in einer Disziplin: ein einzelner Teilnehmer oder eine Staffel")
@JsonTypeName("Starter")

public class Starter {

  private List<Long> teilnehmer;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Starter(@JsonProperty(required = true, value = "teilnehmer") List<Long> teilnehmer) {
    // The list is kept by reference, not copied, so later changes made through the caller's list
    // also change equals, hashCode and toString here.
    this.teilnehmer = teilnehmer;
  }

  /**
   * Ids der Teilnehmer, die diesen Starter bilden
   * @return teilnehmer
   */
  @ApiModelProperty(required = true, value = "Ids der Teilnehmer, die diesen Starter bilden")
  @JsonProperty(required = true, value = "teilnehmer")
  @NotNull
  public List<Long> getTeilnehmer() {
    // @NotNull sits on the getter, so bean validation reads the property through it; a JSON null
    // can still get past the required flag and is only caught when the object is validated.
    return teilnehmer;
  }

  @JsonProperty(required = true, value = "teilnehmer")
  public void setTeilnehmer(List<Long> teilnehmer) {
    this.teilnehmer = teilnehmer;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Starter starter = (Starter) o;
    // Objects.equals treats two null lists as equal; list equality needs the same ids in the same
    // order, so [3, 7] and [7, 3] differ.
    return Objects.equals(this.teilnehmer, starter.teilnehmer);
  }

  @Override
  public int hashCode() {
    return Objects.hash(teilnehmer);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Starter {\n");
    
    sb.append("    teilnehmer: ").append(toIndentedString(teilnehmer)).append("\n");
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
    // Only line breaks are replaced, so the first line stays flush after its label and each later
    // line of a nested object's toString gains four spaces.
    return o.toString().replace("\n", "\n    ");
  }
}
