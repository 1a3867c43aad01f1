/*
 * Links one parameter slot of a result aggregator to another aggregator and converts that link to
 * and from a UI-info key/value pair. The key has the form prefix, index and id joined by
 * underscores, and the value is the aggregator id as a string. createFromUIInfo keeps only the
 * prefixed entries and parses each one through the two-string constructor, and
 * getUIInfoRepresentation writes the same format back. resolve reads the aggregator's parameter
 * list through the port and resolves the entry at the stored index.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValueIdPair;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SpecialParameterId {
    private int aggId;
    private int index;
    private String specialParameterId;

    private static String PREFIX = "InternalSpecialParameter";
    private final static String UIINFO_SEPARATOR_CHAR = "_";

    /**
     * aggId stays 0 here until setAggId is called, so resolve and getUIInfoRepresentation would
     * use aggregator 0.
     */
    public SpecialParameterId(int index, String specialParameterId) {
        this.index = index;
        this.specialParameterId = specialParameterId;
    }

    public SpecialParameterId(String uiInfoKey, String uiInfoValue) throws APJRestException {
        // The limit of 3 keeps underscores inside the id, e.g.
        // "InternalSpecialParameter_2_max_len" gives index 2 and id "max_len". Pattern.quote makes
        // split treat the separator literally.
        String[] split = uiInfoKey.split(Pattern.quote(UIINFO_SEPARATOR_CHAR), 3);
        if (split.length < 3) {
            throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_PARAMETER_MAPPING);
        }

        try {
            index = Integer.valueOf(split[1]);
        } catch (NumberFormatException e) {
            throw new APJRestException(KnownWebClientExceptions.INVALID_SPECIAL_PARAMETER_MAPPING);
        }

        // The first part is not compared with PREFIX here; createFromUIInfo does that filtering.
        specialParameterId = split[2];
        aggId = Integer.valueOf(uiInfoValue);
    }

    public int getAggId() {
        return aggId;
    }

    public void setAggId(int aggId) {
        this.aggId = aggId;
    }

    public int getIndex() {
        return index;
    }

    public String getSpecialParameterId() {
        return specialParameterId;
    }

    public UiInfoKeyValueIdPair getUIInfoRepresentation(int id) {
        UiInfoKeyValueIdPair result = new UiInfoKeyValueIdPair();
        UiInfoKey uiInfoKey = new UiInfoKey();
        uiInfoKey.setAssotiatedId(id);
        // For index 2, id "speed" and aggId 17 this yields key "InternalSpecialParameter_2_speed"
        // and value "17", flagged as an id.
        uiInfoKey.setKey(PREFIX + UIINFO_SEPARATOR_CHAR + getIndex() + UIINFO_SEPARATOR_CHAR + getSpecialParameterId());
        result.setKey(uiInfoKey);
        result.setValue(String.valueOf(getAggId()));
        result.setValueAsId(true);
        return result;
    }

    public static List<SpecialParameterId> createFromUIInfo(List<UiInfoKeyValuePair> uiInfos) throws APJRestException {
        List<SpecialParameterId> result = new ArrayList<>();
        for (UiInfoKeyValuePair uiInfo : uiInfos) {
            String key = uiInfo.getKey().getKey();
            // The check includes the separator, so a key that only begins with the prefix text and
            // has no underscore right after it is skipped.
            if (key.startsWith(PREFIX + UIINFO_SEPARATOR_CHAR)) {
                result.add(new SpecialParameterId(key, uiInfo.getValue()));
            }
        }
        return result;
    }

    public Double resolve(DataRetrievalPortType dr) throws ApException {
        ResultAggregatorInstanceType resultAggregatorInfo = dr.getResultAggregator(getAggId());
        List<String> parameters = resultAggregatorInfo.getParameters();
        int parameterIndex = getIndex();
        // The index must lie within the aggregator's parameter list, or List.get throws
        // IndexOutOfBoundsException.
        return DisciplineSettingsLogic.resolveParameter(parameters.get(parameterIndex));
    }
}
