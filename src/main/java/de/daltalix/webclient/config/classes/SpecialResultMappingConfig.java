/*
 * Special mapping config fixed to SpecialResultMapping entries per template.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.services.data.results.SpecialResultMapping;

public class SpecialResultMappingConfig extends SpecialAggMappingConfig<SpecialResultMapping> {
}
