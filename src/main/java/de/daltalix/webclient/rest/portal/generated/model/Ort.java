/*
 * Models an event location for the portal JSON as two required texts, postal code and place name.
 * Jackson builds it through the constructor, which needs both properties present; equals, hashCode
 * and toString use both fields.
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
 * Ort der Veranstaltung
 */
@ApiModel(description = "Ort der Veranstaltung")
@JsonTypeName("Ort")

public class Ort {

  /**
   * Kept as a String rather than a number, so leading zeros of a postal code survive.
   */
  private String plz;

  private String name;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public Ort(@JsonProperty(required = true, value = "plz") String plz, @JsonProperty(required = true, value = "name") String name) {
    this.plz = plz;
    this.name = name;
  }

  /**
   * Get plz
   * @return plz
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "plz")
  @NotNull
  public String getPlz() {
    // @NotNull on the getter is checked only where bean validation runs; the constructor and the
    // setter store null as given.
    return plz;
  }

  @JsonProperty(required = true, value = "plz")
  public void setPlz(String plz) {
    this.plz = plz;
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Ort ort = (Ort) o;
    // Both fields must match, so a location with the same name but another postal code is a
    // different Ort.
    return Objects.equals(this.plz, ort.plz) &&
        Objects.equals(this.name, ort.name);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields as equals, so an Ort works as a set element or a map key.
    return Objects.hash(plz, name);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Ort {\n");
    
    sb.append("    plz: ").append(toIndentedString(plz)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
