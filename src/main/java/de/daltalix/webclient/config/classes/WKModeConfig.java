/*
 * Config holder of mode display names: the outer key is a sport id, the inner key a portal
 * competition mode.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

import java.util.Map;

/**
 * Display names of the competition modes, per sport id.
 */
public class WKModeConfig {
    private Map<String, Map<Wettkampf.WettkampfModusEnum, String>> nameMapping;

    public Map<String, Map<Wettkampf.WettkampfModusEnum, String>> getNameMapping() {
        return nameMapping;
    }
}
