/*
 * Generic config holder mapping each template name to its list of special mappings; the subclasses
 * fix the mapping type for parameters and results.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.services.data.results.SpecialAggMapping;

import java.util.List;
import java.util.Map;

/**
 * Special mappings of the templates, keyed by template name (as CompetitionImportLogic builds the
 * names, without file extension).
 */
public class SpecialAggMappingConfig<T extends SpecialAggMapping> {
    private Map<String, List<T>> specialMappings;

    public Map<String, List<T>> getSpecialMappings() {
        return specialMappings;
    }
}
