/*
 * Immutable description of a discipline as a print list needs it: list type, discipline type, team
 * flag, participants per starter, competition mode and team type. All of these are set once in the
 * constructor.
 */
package de.daltalix.webclient.documents;

import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

public class DisciplineInfo
{
  private ListType listType;

  private String disciplineType;

  private boolean isTeam;

  /**
   * Boxed, so it may be null when the caller has no value.
   */
  private Integer participantsPerStarter;

  private Wettkampf.WettkampfModusEnum wkMode;

  private Mannschaftsart teamType;

  /**
   * Stores each argument unchanged with no checks, so null values reach the getters as they are.
   */
  public DisciplineInfo(ListType listType, String disciplineType, boolean isTeam, Integer participantsPerStarter, Wettkampf.WettkampfModusEnum wkMode,
                        Mannschaftsart teamType)
  {
    this.listType = listType;
    this.disciplineType = disciplineType;
    this.isTeam = isTeam;
    this.participantsPerStarter = participantsPerStarter;
    this.wkMode = wkMode;
    this.teamType = teamType;
  }

  public ListType getListType()
  {
    return listType;
  }

  public String getDisciplineType()
  {
    return disciplineType;
  }

  public boolean isTeam()
  {
    return isTeam;
  }

  public Integer getParticipantsPerStarter()
  {
    return participantsPerStarter;
  }

  public Wettkampf.WettkampfModusEnum getWkMode()
  {
    return wkMode;
  }

  public Mannschaftsart getTeamType()
  {
    return teamType;
  }
}
