/*
 * Pairs a team with the numeric id parsed from its external competition system id, which is parsed
 * once when the object is built.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.rest.exceptions.APJRestException;

public class TeamInformation
{
  private TeamType team;

  private long extId;

  /**
   * An APJRestException thrown by parseJTFOId propagates out of the constructor, so no object is
   * created.
   */
  public TeamInformation(TeamType team) throws APJRestException
  {
    this.team = team;
    this.extId = CompetitionImportLogic.parseJTFOId(team.getExternalCompetitionSystemId());
  }

  public TeamType getTeam()
  {
    return team;
  }

  public long getExtId()
  {
    return extId;
  }
}
