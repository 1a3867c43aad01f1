/*
 * Holds one team's result in a competition for the portal JSON: a required team id plus an
 * optional place and result text. Only the id goes through the Jackson constructor. Place and
 * result are filled by their setters when present, so either may stay null. equals, hashCode and
 * toString cover all three fields.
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
 * Ergebnis einer Mannschaft in einem Wettkampf
 */
@ApiModel(description = "Ergebnis einer Mannschaft in einem Wettkampf")
@JsonTypeName("Mannschaftsergebnis")

public class Mannschaftsergebnis {

  /**
   * A boxed Long, so an unset id reads as null rather than 0.
   */
  private Long mannschaftId;

  /**
   * Null means the team is not placed, as the schema text says; a number is its placing.
   */
  private Integer platz;

  /**
   * The overall result is kept as text, not as a number, so its format is whatever the sender
   * wrote.
   */
  private String ergebnis;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Mannschaftsergebnis(@JsonProperty(required = true, value = "mannschaftId") Long mannschaftId) {
    // platz and ergebnis start as null here.
    this.mannschaftId = mannschaftId;
  }

  /**
   * keine negativen erlaubt
   * @return mannschaftId
   */
  @ApiModelProperty(required = true, value = "keine negativen erlaubt")
  @JsonProperty(required = true, value = "mannschaftId")
  @NotNull
  public Long getMannschaftId() {
    return mannschaftId;
  }

  @JsonProperty(required = true, value = "mannschaftId")
  public void setMannschaftId(Long mannschaftId) {
    this.mannschaftId = mannschaftId;
  }

  /**
   * Platzierung; ohne Wert nicht platziert
   * @return platz
   */
  @ApiModelProperty(value = "Platzierung; ohne Wert nicht platziert")
  @JsonProperty(value = "platz")
  public Integer getPlatz() {
    return platz;
  }

  @JsonProperty(value = "platz")
  public void setPlatz(Integer platz) {
    // Passing null marks the team as not placed again.
    this.platz = platz;
  }

  /**
   * Gesamtergebnis als Text
   * @return ergebnis
   */
  @ApiModelProperty(value = "Gesamtergebnis als Text")
  @JsonProperty(value = "ergebnis")
  public String getErgebnis() {
    return ergebnis;
  }

  @JsonProperty(value = "ergebnis")
  public void setErgebnis(String ergebnis) {
    this.ergebnis = ergebnis;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Mannschaftsergebnis mannschaftsergebnis = (Mannschaftsergebnis) o;
    // Objects.equals compares the boxed values by equals, so two separately boxed ids such as
    // 1000L still match where == could fail.
    return Objects.equals(this.mannschaftId, mannschaftsergebnis.mannschaftId) &&
        Objects.equals(this.platz, mannschaftsergebnis.platz) &&
        Objects.equals(this.ergebnis, mannschaftsergebnis.ergebnis);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal results hash alike; null fields are allowed.
    return Objects.hash(mannschaftId, platz, ergebnis);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Mannschaftsergebnis {\n");
    
    sb.append("    mannschaftId: ").append(toIndentedString(mannschaftId)).append("\n");
    // A null place prints as the text null through toIndentedString.
    sb.append("    platz: ").append(toIndentedString(platz)).append("\n");
    sb.append("    ergebnis: ").append(toIndentedString(ergebnis)).append("\n");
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
