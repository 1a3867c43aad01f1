/*
 * Holds the tie-breaker that the heat comparators share, which orders two heat entries by the
 * discipline on their HeatInfo key.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.webclient.documents.HeatInfo;

import java.util.Map.Entry;
import java.util.Properties;

public class BaseSorter
{
	protected int compareHeatDiscipline(Entry<HeatInfo, Properties> heat1, Entry<HeatInfo, Properties> heat2)
	{
		DisciplineType disc1 = heat1.getKey().getDiscipline();
		DisciplineType disc2 = heat2.getKey().getDiscipline();
		// A heat without a discipline sorts before any heat that has one.
		if (disc1 == null)
		{
			if (disc2 == null)
				return 0;
			else
				return -1;
		} else
		{
			if (disc2 == null)
				return 1;
			else
				return -Integer.valueOf(disc1.getDisciplineId()).compareTo(Integer.valueOf(disc2.getDisciplineId()));
		}
	}
	
}
