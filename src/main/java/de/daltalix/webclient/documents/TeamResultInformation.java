/*
 * TeamInformation with an extra sort position for results; the constructor parses the external id
 * exactly as its parent does.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.rest.exceptions.APJRestException;

public class TeamResultInformation extends TeamInformation
{
  /**
   * Boxed: it stays null until setSortOrderIndex is called.
   */
  private Integer sortOrderIndex;

  public TeamResultInformation(TeamType team) throws APJRestException
  {
    super(team);
  }

  public Integer getSortOrderIndex()
  {
    return sortOrderIndex;
  }

  public void setSortOrderIndex(Integer sortOrderIndex)
  {
    this.sortOrderIndex = sortOrderIndex;
  }
}
