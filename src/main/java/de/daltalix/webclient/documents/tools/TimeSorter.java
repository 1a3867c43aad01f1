/*
 * Orders schedule entries chronologically by the time of their schedule item, converted through a
 * GregorianCalendar to a Date. Entries at the same instant compare equal.
 */
package de.daltalix.webclient.documents.tools;

import de.daltalix.webclient.documents.ScheduleInfo;

import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Properties;

public class TimeSorter implements Comparator<Entry<ScheduleInfo, Properties>>
{
	@Override
	public int compare(Entry<ScheduleInfo, Properties> c1, Entry<ScheduleInfo, Properties> c2)
	{
		return c1.getKey().getScheduleItem().getTime().toGregorianCalendar().getTime().compareTo(c2.getKey().getScheduleItem().getTime().toGregorianCalendar().getTime());
	}
}
