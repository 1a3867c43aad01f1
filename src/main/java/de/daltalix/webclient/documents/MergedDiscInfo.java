/*
 * Adds no fields or behaviour to DisciplineInfo; StartListInfo takes this type for its discipline
 * info.
 */
package de.daltalix.webclient.documents;

import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

public class MergedDiscInfo extends DisciplineInfo
{
  public MergedDiscInfo(ListType listType, String disciplineType, boolean isTeam, Integer participantsPerStarter, Wettkampf.WettkampfModusEnum wkMode,
                        Mannschaftsart teamType)
  {
    // Passes every argument unchanged to DisciplineInfo.
    super(listType, disciplineType, isTeam, participantsPerStarter, wkMode, teamType);
  }
}
