/*
 * Resolves display names for squads and collects per-squad heat number and delayed-start flags
 * from the UI info store. The competition overload reads the squad ids through getSquads and
 * passes them to the list overload. That overload asks for both keys for every squad in one
 * getUiInfos call and folds the answers into one AdditionalSquadInfo per squad.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for common functions related to {@link SquadType} objects.
 */
public class SquadHelper {

	private SquadHelper() {
		// keine Instanziierung
	}

	/**
	 * Returns the custom name when it is set and not empty, otherwise the order index as text, so
	 * a squad with index 4 is shown as "4". A null squad gives null.
	 */
	public static String getSquadName(final SquadInfoDataType si) {
		if (si == null) {
			return null;
		}
		return (si.getCustomName() == null || si.getCustomName().isEmpty()) ? String.valueOf(si.getOrderIndex())
				: si.getCustomName();
	}

	public static Map<Integer, AdditionalSquadInfo> getAdditionalSquadInfos(final DataRetrievalPortType dr,
			final Integer compId) throws ApException {
		Holder<List<SquadType>> squads = new Holder<>();
		Holder<List<DuplicateSquadCustomNamesType>> duplicateNames = new Holder<>();
		dr.getSquads(compId, null, null, squads, duplicateNames);
		return getAdditionalSquadInfos(dr, squads.value.stream().map(s -> s.getSquadId()).toList());
	}

	/**
	 * The resulting map holds an entry for every requested id, including squads for which no UI
	 * info came back.
	 */
	public static Map<Integer, AdditionalSquadInfo> getAdditionalSquadInfos(final DataRetrievalPortType dr,
			final List<Integer> squadIds)
			throws ApException {
		List<UiInfoKey> uiInfoKeys = new ArrayList<>();
		for (final Integer squadId : squadIds) {
			UiInfoKey key = new UiInfoKey();
			key.setAssotiatedId(squadId);
			key.setKey("Squad_Heat");
			uiInfoKeys.add(key);

			key = new UiInfoKey();
			key.setAssotiatedId(squadId);
			key.setKey("Squad_DelayedStart");
			uiInfoKeys.add(key);
		}

		List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(uiInfoKeys);
		Map<Integer, AdditionalSquadInfo> additionalInfoMap = new HashMap<>();
		for (final UiInfoKeyValuePair uiInfo : uiInfos) {
			final int squadId = uiInfo.getKey().getAssotiatedId();
			// Both keys of a squad share one entry, which is created on whichever pair arrives
			// first.
			AdditionalSquadInfo additionalInfo = additionalInfoMap.computeIfAbsent(squadId, integer -> new AdditionalSquadInfo(squadId));

			final String key = uiInfo.getKey().getKey();
			final String value = uiInfo.getValue();
			if ("Squad_Heat".equals(key)) {
				if (value != null && !"".equals(value)) {
					// An empty or missing value leaves the heat number unset. A non-numeric value
					// makes Integer.valueOf throw NumberFormatException.
					additionalInfo.setHeatNumber(Integer.valueOf(value));
				}
			} else if ("Squad_DelayedStart".equals(key)) {
				// Set to true only when the value equals "true" ignoring case. A null or any other
				// value gives false.
				additionalInfo.setDelayedStart(Boolean.TRUE.toString().equalsIgnoreCase(value));
			}
		}

		// Ensure that there is a AdditionalSquadInfo for every Squad
		for (final Integer squadId : squadIds) {
			additionalInfoMap.computeIfAbsent(squadId, integer -> new AdditionalSquadInfo(squadId));
		}

		return additionalInfoMap;
	}

}
