/*
 * Pairs a region name with its GeoEbene as a JSON model. Jackson creates it through the
 * constructor, which requires both properties in the input, and the setters can change them
 * afterwards. equals and hashCode compare both fields, so two elements with the same name on
 * different levels stay distinct.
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
 * Region einer Austragungsebene
 */
@ApiModel(description = "Region einer Austragungsebene")
@JsonTypeName("GeoElement")

public class GeoElement {

  private String name;

  private GeoEbene geoEbene;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public GeoElement(@JsonProperty(required = true, value = "name") String name, @JsonProperty(required = true, value = "geoEbene") GeoEbene geoEbene) {
    this.name = name;
    // geoEbene is bound through GeoEbene.fromValue, so an unknown level text makes deserialization
    // fail before this constructor runs.
    this.geoEbene = geoEbene;
  }

  /**
   * Get name
   * @return name
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "name")
  @NotNull
  public String getName() {
    // @NotNull is checked only where bean validation runs; the constructor and the setter store
    // null as given.
    return name;
  }

  @JsonProperty(required = true, value = "name")
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Get geoEbene
   * @return geoEbene
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty(required = true, value = "geoEbene")
  @NotNull
  public GeoEbene getGeoEbene() {
    return geoEbene;
  }

  @JsonProperty(required = true, value = "geoEbene")
  public void setGeoEbene(GeoEbene geoEbene) {
    this.geoEbene = geoEbene;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeoElement geoElement = (GeoElement) o;
    // Both fields are compared with Objects.equals, so a null field equals another null field.
    return Objects.equals(this.name, geoElement.name) &&
        Objects.equals(this.geoEbene, geoElement.geoEbene);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, keeping hash and equality consistent for use in sets and as
    // map keys.
    return Objects.hash(name, geoEbene);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeoElement {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    // The enum prints through its toString, which returns its value text.
    sb.append("    geoEbene: ").append(toIndentedString(geoEbene)).append("\n");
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
