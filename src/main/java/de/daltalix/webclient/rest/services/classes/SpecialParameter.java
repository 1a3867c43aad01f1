/*
 * Builds a SpecialParameterBase from a SpecialParameterMapping and a separately given value.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;

/**
 * A special parameter read from its mapping, starting with the mapping's aggregator as its only
 * associated aggregator.
 */
public class SpecialParameter extends SpecialParameterBase {

    public SpecialParameter(SpecialParameterMapping mapping, double value) {
        // Reads the id, parameter index and aggregator id from the mapping; a null mapping throws
        // NullPointerException before the superclass stores anything.
        super(mapping.getId(), mapping.getParameterIndex(), mapping.getAssociatedAggregatorId(), value);
    }
}
