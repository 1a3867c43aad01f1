/*
 * Orders start-list entries by each heat's primary sort squad, using SortingHelper's squad
 * comparison. Ties are broken by scheduled time, discipline, start-list flag, start-list number
 * and heat number. The discipline place is never consulted, so the heats of one squad line up
 * chronologically across all places.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.webclient.documents.HeatInfo;
import de.daltalix.webclient.documents.StartListInfo;
import de.daltalix.webclient.rest.services.common.SortingHelper;

import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Properties;

public class SquadSorter extends BaseSorter implements Comparator<Entry<StartListInfo, Entry<HeatInfo, Properties>>>
{
	@Override
	public int compare(Entry<StartListInfo, Entry<HeatInfo, Properties>> heat1, Entry<StartListInfo, Entry<HeatInfo, Properties>> heat2)
	{
		int comp = SortingHelper.compareSquads(heat1.getValue().getKey().getPrimarySortSquad(), heat2.getValue().getKey().getPrimarySortSquad());
		if (comp == 0)
		{
			// Times are compared as Dates, so within a squad an earlier heat always comes first.
			comp = heat1.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime().compareTo(heat2.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime());
			if (comp == 0)
			{
				// The base tie-breaker puts heats without a discipline first, then higher
				// discipline ids.
				comp = compareHeatDiscipline(heat1.getValue(), heat2.getValue());
				if (comp == 0)
				{
					comp = Boolean.compare(heat1.getValue().getKey().isStartList(),heat2.getValue().getKey().isStartList());
					if (comp == 0)
					{
						comp = Integer.compare(heat1.getValue().getKey().getStartListNo(),heat2.getValue().getKey().getStartListNo());
						if (comp == 0)
						{
							comp = Integer.compare(heat1.getValue().getKey().getHeatNo(),heat2.getValue().getKey().getHeatNo());
						}
					}
				}
			}
		}			
		return comp;
	}
}
