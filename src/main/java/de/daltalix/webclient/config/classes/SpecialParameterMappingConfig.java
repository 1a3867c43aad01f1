/*
 * Special mapping config fixed to SpecialParameterMapping entries, keyed by template name.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;

public class SpecialParameterMappingConfig extends SpecialAggMappingConfig<SpecialParameterMapping> {
}
