/*
 * Holds the default discipline settings and a list of filtered overrides, and picks the first one
 * that fits a discipline.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;

import java.util.List;
import java.util.function.Function;

public class DisciplineConfigurations {
    private DisciplineConfigType defaultSettings;
    private List<DisciplineConfigurationSettings> settings;

    public List<DisciplineConfigurationSettings> getSettings() {
        return settings;
    }

    public DisciplineConfigType getDefaultSettings() {
        return defaultSettings;
    }

    /**
     * The search runs over the settings list of the shared instance from ConfigProvider, not over
     * this instance's own list, while the fallback uses this instance's defaults. The first
     * matching entry whose mapped value is not null wins. An entry whose mapping throws
     * NullPointerException, for example because its logic block is missing, is skipped. For
     * example, mapping to getDisciplineLogic().getHasBibs() passes over entries where hasBibs is
     * null and continues to later entries.
     */
    public <T> T getMatchingDisciplineSettings(String sportartId, String disziplinTyp, Wettkampf.WettkampfModusEnum wettkampfModus, Mannschaftsart mannschaftsart, Function<DisciplineConfigType, T> subSettingMapping) {
        DisciplineConfigurations configurations = ConfigProvider.getDisciplineConfigurations();
        for (DisciplineConfigurationSettings setting : configurations.getSettings()) {
            if (setting.isForDiscipline(sportartId, disziplinTyp, wettkampfModus, mannschaftsart)) {
                T foundSettings = null;
                try {
                    foundSettings = subSettingMapping.apply(setting.getSettings());
                } catch (NullPointerException e) {
                    //Default/Group setting might be missing, just ignore
                    continue;
                }

                if (foundSettings != null) {
                    return foundSettings;
                }
            }
        }
        // This fallback mapping is not guarded, so a NullPointerException from the defaults
        // reaches the caller, and a null result is returned as is.
        return subSettingMapping.apply(getDefaultSettings());
    }
}
