/*
 * Base of the parameter and result mappings. It holds the mapping id and the template aggregator
 * id, and each subclass supplies the UI info key through getUIInfoKey. getUIInfoRepresentation
 * turns a mapping into at most one UI info.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValueIdPair;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A named link to a result aggregator (or discipline), read from the mapping configuration of the
 * templates and stored as a UI info of the discipline, group or age class it belongs to. The key
 * of the UI info carries the mapping's own values, the value the aggregator id.
 */
public abstract class SpecialAggMapping {

    protected static final String UIINFO_SEPARATOR_CHAR = "_";

    private String id;
    private int associatedAggregatorId;

    /**
     * Leaves the id null and the aggregator id 0.
     */
    protected SpecialAggMapping() {
    }

    protected SpecialAggMapping(String id, int associatedAggregatorId) {
        this.id = id;
        this.associatedAggregatorId = associatedAggregatorId;
    }

    public String getId() {
        return id;
    }

    public int getAssociatedAggregatorId() {
        return associatedAggregatorId;
    }

    /**
     * In the configuration the aggregator id is a node id of the template; idMap gives the id that
     * the import created for it. A node the import did not build gives no UI info.
     */
    public List<UiInfoKeyValueIdPair> getUIInfoRepresentation(Integer id, Map<Integer, Integer> idMap) {
        Integer aggId = idMap.get(associatedAggregatorId);
        if (aggId == null) {
            return Collections.emptyList();
        }
        UiInfoKeyValueIdPair result = new UiInfoKeyValueIdPair();
        UiInfoKey uiInfoKey = new UiInfoKey();
        // The UI info belongs to the id passed in, which shadows the field; the mapping's own id
        // enters only the key, through getUIInfoKey.
        uiInfoKey.setAssotiatedId(id);
        uiInfoKey.setKey(getUIInfoKey());
        result.setKey(uiInfoKey);
        // For example, aggregator 5 with idMap {5=42} gives the value "42", flagged as an id.
        result.setValue(String.valueOf(aggId));
        result.setValueAsId(true);
        // Both return paths give immutable lists.
        return Collections.singletonList(result);
    }

    protected abstract String getUIInfoKey();
}
