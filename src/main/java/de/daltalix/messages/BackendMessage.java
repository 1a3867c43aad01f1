/*
 * Holds each backend message as a set of format templates, one per language, and returns the
 * template for a requested language. Templates are stored in the order of the Languages constants
 * and picked by ordinal. The P1, P2 or P3 suffix of each constant matches the number of %s
 * placeholders in its templates.
 */
package de.daltalix.messages;

import de.daltalix.exceptions.Languages;

public enum BackendMessage {

  // language support
  SIMPLE_AGECLASS_PROGRESS_P1("%s", "%s", "%s"),
  SIMPLE_AGECLASS_TEAM_PROGRESS_P2("%s%s", "%s%s", "%s%s"),
  SIMPLE_AGECLASS_DISCIPLINE_PROGRESS_P2("%s%s", "%s%s", "%s%s"),

  AGECLASS_SCHEDULE_PROGRESS_PARTICIPANT_LISTS_P2("%sparticipant lists %s",
      "%sWettkampflisten %s",
      "%sWettkampflisten %s"),

  SIMPLE_COMP_PROGRESS_P1("%s", "%s", "%s"),


  COMP_REMOVE_PROGRESS_COLLECT_P1("%s - collecting disciplines",
      "%s - Disziplinen sammeln",
      "%s - Disziplinen sammeln"),
  COMP_REMOVE_PROGRESS_TEAMS_P1("%s - teams",
      "%s - Teams",
      "%s - Mannschaften"),
  COMP_REMOVE_PROGRESS_TEAM_P2("%s - %s",
      "%s - %s",
      "%s - %s"),
  COMP_REMOVE_PROGRESS_PARTICIPANTS_P1("%s - participants",
      "%s - Athlet*innen",
      "%s - Teilnehmende"),
  COMP_REMOVE_PROGRESS_SQUADS_P1("%s - squads",
      "%s - Riegen",
      "%s - Riegen"),
  COMP_REMOVE_PROGRESS_CLUBS_P1("%s - clubs",
      "%s - Vereine",
      "%s - Schulen"),
  COMP_REMOVE_PROGRESS_DISCIPLINES_P1("%s - disciplines",
      "%s - Disziplinen",
      "%s - Disziplinen"),
  COMP_REMOVE_PROGRESS_DISCIPLIN_P3("%s - %s%s",
      "%s - %s%s",
      "%s - %s%s"),
  COMP_REMOVE_PROGRESS_AGECLASSES_P1("%s - age classes",
      "%s - Altersklassen",
      "%s - Wettkämpfe"),
  COMP_REMOVE_PROGRESS_PLACES_P1("%s - discipline places",
      "%s - Wettkampfanlagen",
      "%s - Wettkampfanlagen");


  /**
   * Indexed by Languages.ordinal(); entry 0 also serves as the fallback for languages without
   * their own template.
   */
  private String[] languageMsgs;

  BackendMessage(String... languageMsgs) {
    this.languageMsgs = languageMsgs;
  }

  public String getRawMsg(Languages language) {
    if (languageMsgs.length == 0) {
      return "";
    }

    // Example: a language with ordinal 1 gets the second template, while an ordinal of 3 or more
    // exceeds the three templates given here and returns the first.
    int langIndex = language.ordinal();
    if (langIndex >= languageMsgs.length) {
      return languageMsgs[0];
    }
    return languageMsgs[langIndex];
  }

}
