/*
 * Reads competition data through the data service: the competition record together with its UI
 * infos, the "sportartId" metadata taken from them, and the schedule mode with a fallback supplied
 * by the caller.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;

import java.util.Collections;
import java.util.List;

public class CompetitionInformationHelper
{
	public static CompetitionInfo getCompetitionInfo(DataRetrievalPortType dr, int compId) throws ApException
	{
		CompetitionType competition = dr.getCompetitionInfo(compId);
		// Only the associated id is set, so the query asks for the UI infos attached to this
		// competition id.
		UiInfoKey key = new UiInfoKey();
		key.setAssotiatedId(compId);
		List<UiInfoKeyValuePair> uiInfos= dr.getUiInfos(Collections.singletonList(key));
		return new CompetitionInfo(competition, uiInfos);
	}

	public static String getSportartId(DataRetrievalPortType dr, int compId) throws ApException
	{
		CompetitionInfo competitionInfo = getCompetitionInfo(dr, compId);
		return getSportartId(competitionInfo);
	}

	public static String getSportartId(CompetitionInfo competitionInfo) throws ApException
	{
		// Stays null when the competition carries no "sportartId" entry.
		String sportartId = null;
		MetaData<String> meta = competitionInfo.getMeta("sportartId", String.class);
		if(meta != null)
		{
			sportartId = meta.getValue().toString();
		}
		return sportartId;
	}

	private CompetitionInformationHelper()
	{
	}

	public static ScheduleTypeEnum getScheduleTypeFromUIInfo(DataRetrievalPortType dr, int compId, ScheduleTypeEnum defaultValue)
	{
		ScheduleTypeEnum scheduleType = defaultValue;
		// Any exception, whether from the service call or from converting the value, is swallowed
		// and the default is returned.
		try
		{
			scheduleType = ScheduleTypeEnum.fromUIInfoValue(dr.getUiInfo("ScheduleMode", compId));
		}
		catch (Exception e)
		{
		}
		return scheduleType;
	}

}
