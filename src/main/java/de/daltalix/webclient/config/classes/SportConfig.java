/*
 * Per-sport settings on top of BaseSportsConfig, with getters only. Every flag is a Boolean
 * wrapper, including those behind the is-prefixed getters, so a flag missing from the source stays
 * null. Unboxing it in an if or a boolean expression then throws NullPointerException, so callers
 * must check for null or compare with Boolean.TRUE.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.Disciplines;

public class SportConfig extends BaseSportsConfig {
    /**
     * Null when absent, which is not the same as false.
     */
    private Boolean disabled;
    /**
     * The constant name, e.g. SQUAD_ORDER, differs from its UI-info string "SquadOrderOnly".
     * ScheduleTypeEnum.fromUIInfoValue maps only the UI-info string.
     */
    private ScheduleTypeEnum scheduleType;
    private Wettkampf.WettkampfModusEnum defaultWkMode;
    private Boolean hasDisciplineSettings;
    private Boolean hasPlacesSettings;
    /**
     * The title and the three label strings below are null when the source omits them.
     */
    private String placesSettingsTitle;
    private Boolean hasTeamoverviewlists;
    /**
     * Uses the participant-structure type declared in Disciplines.
     */
    private Disciplines.PartStructureType participantListMode;
    private Boolean hasHeats;
    private Boolean hasGroups;
    private Boolean hasSupervisorLists;
    private Boolean suppressPrintJumpQuery;
    private Boolean manualParticipantListEditAllowed;
    private Boolean hasHeatSettings;
    private String startDisciplineLabel;
    private String placeLabel;
    private String delayedStartLabel;

    public Boolean getDisabled() {
        return disabled;
    }

    public ScheduleTypeEnum getScheduleType() {
        return scheduleType;
    }

    public Wettkampf.WettkampfModusEnum getDefaultWkMode() {
        return defaultWkMode;
    }

    public Boolean isHasDisciplineSettings() {
        return hasDisciplineSettings;
    }
    
    public Boolean isHasPlacesSettings() {
        return hasPlacesSettings;
    }

    public String getPlacesSettingsTitle() {
        return placesSettingsTitle;
    }

    public Boolean isHasTeamoverviewlists() {
        return hasTeamoverviewlists;
    }

    public Disciplines.PartStructureType getParticipantListMode() {
        return participantListMode;
    }

    public Boolean isHasHeats() {
        return hasHeats;
    }

    public Boolean isHasGroups() {
        return hasGroups;
    }

    public Boolean isHasSupervisorLists() {
        return hasSupervisorLists;
    }

    public Boolean isSuppressPrintJumpQuery() {
        return suppressPrintJumpQuery;
    }

    public Boolean isManualParticipantListEditAllowed() {
        return manualParticipantListEditAllowed;
    }

    public Boolean isHasHeatSettings() {
        return hasHeatSettings;
    }

    public String getStartDisciplineLabel() {
        return startDisciplineLabel;
    }

    public String getPlaceLabel() {
        return placeLabel;
    }

    public String getDelayedStartLabel() {
        return delayedStartLabel;
    }
}
