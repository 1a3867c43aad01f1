/*
 * Pairs a formatting pattern string with a flag that says whether lower values rank better, and
 * offers predefined shared units. Two units are equal only when both the pattern and the flag
 * match. hashCode XORs the hashes of the same two values, so equal units hash alike.
 */
package de.daltalix.junior.businessobjects;

import java.util.Objects;

public class ResultUnit {
  public static String UNIT_PATTERN_METER = "$(.2)m";
  public static String UNIT_PATTERN_CENTIMETER = "$(*100|.0)cm";
  public static String UNIT_PATTERN_TIME_SHORT = "$(.2)";
  public static String UNIT_PATTERN_TIME_LONG = "$(/60|.0):$(%60|.2|.-2)";
  /**
   * Built by concatenating the short and long time patterns, so editing either of them also
   * changes this pattern.
   */
  public static String UNIT_PATTERN_TIME_DYN = "$?($(/60|.0)|0|" + UNIT_PATTERN_TIME_SHORT + "|" + UNIT_PATTERN_TIME_LONG + ")";
  public static String UNIT_PATTERN_POINTS = "$(.0)$P";
  public static String UNIT_PATTERN_DECIMAL_POINTS = "$(.1)$P";
  public static String UNIT_PATTERN_HALF_DECIMAL_POINTS = "$(.2)$P";
  public static String UNIT_PATTERN_INTEGER = "$(.0)";
  /**
   * Same pattern text as INTEGER; the RANK and INTEGER units differ only in their ranking flag.
   */
  public static String UNIT_PATTERN_RANK = UNIT_PATTERN_INTEGER;
  public static String UNIT_PATTERN_AGECLASS = "$?($(a|.0)|$(|.0)|W$(.0))|M$(a|.0)";


  /**
   * RANK and TIME_LONG treat lower values as better; the other three predefined units do not.
   */
  public static ResultUnit RANK = new ResultUnit(UNIT_PATTERN_RANK, true);
  public static ResultUnit INTEGER = new ResultUnit(UNIT_PATTERN_INTEGER, false);
  public static ResultUnit POINTS = new ResultUnit(UNIT_PATTERN_POINTS, false);
  public static ResultUnit TIME_LONG = new ResultUnit(UNIT_PATTERN_TIME_LONG, true);
  public static ResultUnit AGE_CLASS = new ResultUnit(UNIT_PATTERN_AGECLASS, false);

  private String patternString;
  private Boolean lowerValuesAreBetterRank;

  public ResultUnit(String patternString, boolean lowerValuesAreBetterRank) {
    this.patternString = patternString;
    this.lowerValuesAreBetterRank = lowerValuesAreBetterRank;
  }

  /**
   * Copy constructor that takes both the pattern and the ranking flag from the given unit.
   */
  public ResultUnit(ResultUnit unit) {
    this.patternString = unit.getPatternString();
    this.lowerValuesAreBetterRank = unit.lowerValuesAreBetterRank;
  }

  public String getPatternString() {
    return patternString;
  }

  public boolean lowerValuesAreBetterRank() {
    return this.lowerValuesAreBetterRank;
  }

  @Override
  public boolean equals(Object oth) {
    if (oth instanceof ResultUnit) {
      return Objects.equals(this.patternString, ((ResultUnit) oth).getPatternString()) && Objects.equals(this.lowerValuesAreBetterRank, (((ResultUnit) oth).lowerValuesAreBetterRank()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return patternString.hashCode() ^ lowerValuesAreBetterRank.hashCode();
  }
}
