/*
 * Parameter variant of SpecialAggMapping. getUIInfoKey builds the key and createFromUIInfo parses
 * it back, so the two formats must stay in step. Both constructors are private, so instances are
 * made only by createFromUIInfo.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Maps a special parameter (id) to the parameter at parameterIndex of an aggregator. Stored as the
 * UI info "InternalParameterMapping_<parameterIndex>_<id>" with the aggregator id as value.
 */
public class SpecialParameterMapping extends SpecialAggMapping {

    private static final String PREFIX = "InternalParameterMapping";

    private int parameterIndex;

    private SpecialParameterMapping() {
    }

    private SpecialParameterMapping(String id, int associatedAggregatorId, int parameterIndex) {
        super(id, associatedAggregatorId);
        this.parameterIndex = parameterIndex;
    }

    public int getParameterIndex() {
        return parameterIndex;
    }

    @Override
    protected String getUIInfoKey() {
        return PREFIX + UIINFO_SEPARATOR_CHAR + parameterIndex + UIINFO_SEPARATOR_CHAR + getId();
    }

    /**
     * Reads the mappings among the UI infos; other UI infos are skipped.
     */
    public static List<SpecialParameterMapping> createFromUIInfo(List<UiInfoKeyValuePair> uiInfos)
            throws APJRestException {
        List<SpecialParameterMapping> result = new ArrayList<>();
        for (UiInfoKeyValuePair uiInfo : uiInfos) {
            String key = uiInfo.getKey().getKey();
            if (key.startsWith(PREFIX + UIINFO_SEPARATOR_CHAR)) {
                // Limit 3 keeps any further separators in the id:
                // "InternalParameterMapping_2_max_time" splits into the prefix, "2" and
                // "max_time".
                String[] split = key.split(Pattern.quote(UIINFO_SEPARATOR_CHAR), 3);
                // A key such as "InternalParameterMapping_2" has only two parts and is rejected.
                if (split.length < 3) {
                    throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_PARAMETER_MAPPING);
                }
                try {
                    // The value is the aggregator id and split[1] is the parameter index. A
                    // non-numeric or null value or index ends up in the catch.
                    result.add(new SpecialParameterMapping(split[2], Integer.parseInt(uiInfo.getValue()),
                            Integer.parseInt(split[1])));
                } catch (NumberFormatException e) {
                    throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_PARAMETER_MAPPING);
                }
            }
        }
        // The mappings keep the order of the UI infos and are not sorted.
        return result;
    }
}
