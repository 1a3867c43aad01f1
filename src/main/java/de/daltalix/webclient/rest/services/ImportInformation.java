/*
 * Carries import settings as an API model: the sports configurations, whether default sports are
 * disabled, the disabled sport ids and the discipline types usable in the wizard, with all four
 * fields marked required in its schema.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.webclient.rest.services.classes.SportsConfig;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public class ImportInformation {


    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<SportsConfig> sportsConfigs;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean defaultSportsDisabled;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<String> disabledSportIds;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<String> wizardCompatibleDisciplineTypes;

    /**
     * Stores the given lists as references without copying, so later changes to those lists show
     * through the getters.
     */
    public ImportInformation(List<SportsConfig> sportsConfigs, boolean defaultSportsDisabled, List<String> disabledSportIds, List<String> wizardCompatibleDisciplineTypes) {
        this.sportsConfigs = sportsConfigs;
        this.defaultSportsDisabled = defaultSportsDisabled;
        this.disabledSportIds = disabledSportIds;
        this.wizardCompatibleDisciplineTypes = wizardCompatibleDisciplineTypes;
    }


    public List<SportsConfig> getSportsConfigs() {
        return sportsConfigs;
    }

    public boolean isDefaultSportsDisabled() {
        return defaultSportsDisabled;
    }

    /**
     * Returns the disabledSportIds list under a getter whose name differs from the field name.
     */
    public List<String> getDisabledSports() {
        return disabledSportIds;
    }

    public List<String> getWizardCompatibleDisciplineTypes() {
        return wizardCompatibleDisciplineTypes;
    }
}
