/*
 * Wraps the squad info of one starter; HeatInfo maps lane numbers to instances of this type.
 */
package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.SquadInfoDataType;

public class StarterInfo
{
  private SquadInfoDataType squadInfo;

  public StarterInfo(SquadInfoDataType squadInfo)
  {
    this.squadInfo = squadInfo;
  }

  public SquadInfoDataType getSquadInfo()
  {
    return squadInfo;
  }
}
