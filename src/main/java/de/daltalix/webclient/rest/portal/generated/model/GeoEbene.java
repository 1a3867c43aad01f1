/*
 * Lists the levels at which an event is held, serialized as the constant's value text and read
 * back by exact match in fromValue.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Austragungsebene einer Veranstaltung
 */
public enum GeoEbene {

  KREIS("KREIS"), BEZIRK("BEZIRK"), LAND("LAND"), BUND("BUND");

  private String value;

  GeoEbene(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * An unknown value throws IllegalArgumentException; this method never returns null.
   */
  @JsonCreator
  public static GeoEbene fromValue(String value) {
    for (GeoEbene b : GeoEbene.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    // The message quotes the rejected text; for example, lower-case input gives Unexpected value
    // 'kreis'.
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
