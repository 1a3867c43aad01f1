/*
 * Fixed set of upload states that Jackson writes as the stored string through @JsonValue and reads
 * back through the @JsonCreator factory fromValue.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Stand eines Wettkampfergebnisses fuer das Hochladen ins Portal
 */
public enum UploadStatus {

  /**
   * Each constant's string matches its name, and that string is what appears in JSON.
   */
  OK("OK"), WARNUNG("WARNUNG"), FEHLER("FEHLER");

  private String value;

  UploadStatus(String value) {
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
  public static UploadStatus fromValue(String value) {
    for (UploadStatus b : UploadStatus.values()) {
      // The match is exact and case-sensitive: "ok" finds nothing, and a null argument never
      // matches because equals(null) is false, so both end in the exception.
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
