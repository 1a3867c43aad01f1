/*
 * Request body bean pairing one distribution settings object with the ids of the disciplines it is
 * meant for.
 */
package de.daltalix.webclient.rest.classes;

import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Input of setDisciplineParticipantsSettings: distribution settings for a group of disciplines.
 */
public class DisciplineParticipantsSettingsInfo {
    /**
     * Marked required in the OpenAPI schema; the setters themselves accept null.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplineIds;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplineDistributionSettingsType settings;

    public List<Integer> getDisciplineIds() {
        return disciplineIds;
    }

    public void setDisciplineIds(List<Integer> disciplineIds) {
        this.disciplineIds = disciplineIds;
    }

    public DisciplineDistributionSettingsType getSettings() {
        return settings;
    }

    public void setSettings(DisciplineDistributionSettingsType settings) {
        this.settings = settings;
    }
}
