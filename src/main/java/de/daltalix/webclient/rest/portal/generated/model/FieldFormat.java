/*
 * Lists the input formats of a result field. Each constant carries its own name as its JSON value,
 * so serialization writes that value and fromValue maps text back by an exact, case-sensitive
 * match.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Eingabeformat eines Ergebnisfeldes
 */
public enum FieldFormat {

  DD_DD__SECONDS_HUNDRETH("DD_DD__SECONDS_HUNDRETH"), DD_DD_DD__MINUTES_SECONDS_HUNDRETH("DD_DD_DD__MINUTES_SECONDS_HUNDRETH"), D_DD__METRES_CENTIMETRES("D_DD__METRES_CENTIMETRES"), DD_DD__METRES_CENTIMETRES("DD_DD__METRES_CENTIMETRES"), TYPE_DEFAULT("TYPE_DEFAULT");

  private String value;

  FieldFormat(String value) {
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
  public static FieldFormat fromValue(String value) {
    for (FieldFormat b : FieldFormat.values()) {
      // Comparing b.value with the argument means a null value matches nothing and ends in the
      // IllegalArgumentException.
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
