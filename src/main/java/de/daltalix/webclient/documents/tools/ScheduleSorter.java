/*
 * Orders the same start-list entries as a timetable. Heats are first grouped by place type id and
 * then ordered by scheduled time. Only heats at the same moment are split further, by place index,
 * discipline, start-list flag, start-list number and heat number.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.webclient.documents.HeatInfo;
import de.daltalix.webclient.documents.StartListInfo;

import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Properties;

public class ScheduleSorter extends BaseSorter implements Comparator<Entry<StartListInfo, Entry<HeatInfo, Properties>>>
{
	@Override
	public int compare(Entry<StartListInfo, Entry<HeatInfo, Properties>> heat1, Entry<StartListInfo, Entry<HeatInfo, Properties>> heat2)
	{
		DisciplinePlaceLightType disciplinePlace1 = heat1.getValue().getKey().getDisciplinePlace();
		DisciplinePlaceLightType disciplinePlace2 = heat2.getValue().getKey().getDisciplinePlace();
		int comp = disciplinePlace1.getTypeId().compareTo(disciplinePlace2.getTypeId());
		if (comp == 0)
		{
			// Time ranks above the place index here, so places of one type interleave: a 9:00 heat
			// at index 2 sorts before a 9:30 heat at index 1.
			comp = heat1.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime().compareTo(heat2.getValue().getKey().getScheduleItem().getTime().toGregorianCalendar().getTime());
			if (comp == 0)
			{
				comp = disciplinePlace1.getIndexInType().compareTo(disciplinePlace2.getIndexInType());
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
								// Heat number is the last key, so two heats that match on every
								// other key are told apart here.
								comp = Integer.compare(heat1.getValue().getKey().getHeatNo(),heat2.getValue().getKey().getHeatNo());
							}
						}
					}
				}
			}
		}			
		return comp;
	}
}
