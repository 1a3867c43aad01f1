/*
 * Reads UI info entries for a set of associated ids into a map keyed by id and key name, and
 * builds the key name under which a printed heat result is stored.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.services.classes.InfoKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UIInfoHelper {

	private static final String UIINFO_PRINTED_HEAT_RESULT_PREFIX = "PRINTED_HEAT_RESULTS_";

	private UIInfoHelper() {
	}

	/**
	 * Each request key carries only the associated id, so every entry stored for those ids is
	 * returned. An empty id set skips the remote call and yields an empty map.
	 */
	public static Map<InfoKey, String> loadAllUIInfos(final DataRetrievalPortType dr, final Set<Integer> affectedIds)
			throws ApException {
		Map<InfoKey, String> uiInfos = new HashMap<>();

		List<UiInfoKey> keys = new ArrayList<>();
		for (final Integer id : affectedIds) {
			UiInfoKey key = new UiInfoKey();
			key.setAssotiatedId(id);
			keys.add(key);
		}
		if (!keys.isEmpty()) {
			for (UiInfoKeyValuePair uiInfoPair : dr.getUiInfos(keys)) {
				uiInfos.put(
						new InfoKey(uiInfoPair.getKey().getAssotiatedId(), uiInfoPair.getKey().getKey()),
						uiInfoPair.getValue());
			}
		}
		return uiInfos;
	}

	/**
	 * Heat 3, for example, gives "PRINTED_HEAT_RESULTS_3".
	 */
	public static String getUIInfoKeyForHeatResultPrinted(final int heatNo) {
		return UIInfoHelper.UIINFO_PRINTED_HEAT_RESULT_PREFIX + heatNo;
	}
}
