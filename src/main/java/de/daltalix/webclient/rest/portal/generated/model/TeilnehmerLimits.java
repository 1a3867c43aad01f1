/*
 * Mutable Jackson bean for an optional lower and upper participant count, filled through the
 * default constructor and the two setters. Equality, hash code and text form cover both bounds.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Mindest- und Höchstzahl von Teilnehmern; ohne Wert keine Grenze
 */
@ApiModel(description = "Mindest- und Höchstzahl von Teilnehmern; ohne Wert keine Grenze")
@JsonTypeName("TeilnehmerLimits")

public class TeilnehmerLimits {

  /**
   * Boxed Integer so that a missing bound can stay null, which the class description reads as no
   * limit in that direction.
   */
  private Integer min;

  /**
   * Set independently of min; nothing in this class compares the two bounds.
   */
  private Integer max;

  /**
   * Default constructor
   */
  public TeilnehmerLimits() {
    // With no @JsonCreator, Jackson uses this no-argument constructor and then the setters; both
    // bounds start out null.
    super();
  }

  /**
   * Get min
   * @return min
   */
  @ApiModelProperty(value = "")
  @JsonProperty(value = "min")
  public Integer getMin() {
    return min;
  }

  @JsonProperty(value = "min")
  public void setMin(Integer min) {
    this.min = min;
  }

  /**
   * Get max
   * @return max
   */
  @ApiModelProperty(value = "")
  @JsonProperty(value = "max")
  public Integer getMax() {
    return max;
  }

  @JsonProperty(value = "max")
  public void setMax(Integer max) {
    this.max = max;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TeilnehmerLimits teilnehmerLimits = (TeilnehmerLimits) o;
    // Nulls compare equal to nulls, so {min 2, max null} equals another {min 2, max null} but not
    // {min 2, max 0}.
    return Objects.equals(this.min, teilnehmerLimits.min) &&
        Objects.equals(this.max, teilnehmerLimits.max);
  }

  @Override
  public int hashCode() {
    return Objects.hash(min, max);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TeilnehmerLimits {\n");
    
    // A bound that is not set prints as the word null, not as an empty value.
    sb.append("    min: ").append(toIndentedString(min)).append("\n");
    sb.append("    max: ").append(toIndentedString(max)).append("\n");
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
