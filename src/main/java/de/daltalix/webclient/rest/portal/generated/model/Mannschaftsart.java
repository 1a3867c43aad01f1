/*
 * Lists the kinds of teams in a competition, serialized as each constant's value; fromValue and
 * fromString both read it back by exact match.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Art der Mannschaften eines Wettkampfs
 * GEM steht für gemischte Mannschaften.
 */
public enum Mannschaftsart {

  MAENNLICH("MAENNLICH"), WEIBLICH("WEIBLICH"), GEM("GEM");

  private String value;

  Mannschaftsart(String value) {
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
   * Like fromValue; for texts stored from toString.
   */
  public static Mannschaftsart fromString(String s) {
    // The same lookup works here because toString returns the value that fromValue matches; for
    // example, fromString(GEM.toString()) returns GEM.
    return fromValue(s);
  }

  /**
   * An unknown value throws IllegalArgumentException; this method never returns null.
   */
  @JsonCreator
  public static Mannschaftsart fromValue(String value) {
    for (Mannschaftsart b : Mannschaftsart.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    // Text in another case, such as "gem", is not matched and throws.
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
