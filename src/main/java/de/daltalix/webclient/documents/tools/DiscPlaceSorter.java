/*
 * Orders entries that pair a StartListInfo with a heat entry, going mainly by where each heat
 * takes place. The keys, in order, are the place type id, the index within that type, the
 * start-list flag, the start-list number, the scheduled time, the discipline (using the base
 * tie-breaker) and the heat number. Each later key is read only when all earlier keys tie, and the
 * StartListInfo key is never read.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.webclient.documents.HeatInfo;
import de.daltalix.webclient.documents.StartListInfo;

import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Properties;

public class DiscPlaceSorter extends BaseSorter implements Comparator<Entry<StartListInfo, Entry<HeatInfo, Properties>>>
{
	@Override
	public int compare(Entry<StartListInfo, Entry<HeatInfo, Properties>> heat1, Entry<StartListInfo, Entry<HeatInfo, Properties>> heat2)
	{
		// Every heat must have a discipline place, or the comparison fails with a
		// NullPointerException.
		DisciplinePlaceLightType disciplinePlace1 = heat1.getValue().getKey().getDisciplinePlace();
		DisciplinePlaceLightType disciplinePlace2 = heat2.getValue().getKey().getDisciplinePlace();
		int comp = disciplinePlace1.getTypeId().compareTo(disciplinePlace2.getTypeId());
		if (comp == 0)
		{
			comp = disciplinePlace1.getIndexInType().compareTo(disciplinePlace2.getIndexInType());
			if (comp == 0)
			{
				// Boolean.compare puts heats whose start-list flag is false ahead of those flagged
				// true.
				comp = Boolean.compare(heat1.getValue().getKey().isStartList(), heat2.getValue().getKey().isStartList());
				if (comp == 0)
				{
					comp = Integer.compare(heat1.getValue().getKey().getStartListNo(), heat2.getValue().getKey().getStartListNo());
					if (comp == 0)
					{
						// Schedule times are turned into Dates and compared chronologically, so
						// they only split heats that share a place and list number.
						comp = heat1.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime()
								.compareTo(heat2.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime());
						if (comp == 0)
						{
							comp = compareHeatDiscipline(heat1.getValue(), heat2.getValue());
							if (comp == 0)
								comp = Integer.compare(heat1.getValue().getKey().getHeatNo(), heat2.getValue().getKey().getHeatNo());
						}
					}
				}
			}
		}
		return comp;
	}

}
