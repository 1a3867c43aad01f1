/*
 * Builds a view of one competition for REST responses. The constructor reads the UI info key/value
 * pairs for schedule mode, draft state and maximum heat count. It then turns all pairs into a
 * metadata map and uses the sport id found in that map to copy feature flags from the discipline
 * and sports configuration. Getters expose these values: getMeta gives typed access to single
 * metadata entries, and isShowHeats combines the heat setting with the heat count. The REQUIRED
 * schema markers declare which serialized values the API description treats as always present.
 */
package de.daltalix.webclient.rest.services.data;

import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.rest.services.Disciplines.PartStructureType;
import de.daltalix.webclient.rest.services.classes.SpecialMetaKeysEnum;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionInfo {
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private CompetitionType competition;
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private ScheduleTypeEnum scheduleType;
    /**
     * Keyed by metadata id and filled once in the constructor; getMeta, getMetaData and
     * enrichWithConfigData all read from it.
     */
    private Map<String, MetaData<?>> metaData;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean participantDraftState;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasBibs;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasDisciplineSettings;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasPlacesSettings;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    String placesSettingsTitle;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasTeamoverviewlists;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    PartStructureType participantListMode;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasHeats;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasGroups;

    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasSupervisorLists;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean suppressPrintJumpQuery;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean manualParticipantListEditAllowed;
    private @Schema(requiredMode = RequiredMode.REQUIRED)
    boolean hasHeatsSetting;
    /**
     * Null unless a Comp_MaxHeats pair was present; isShowHeats treats null the same as a count of
     * one or less.
     */
    private Integer maxHeats;

    public SpecialMetaKeysEnum SpecialMetaKeys;

    /**
     * Keys are matched ignoring case. When ScheduleMode or Comp_MaxHeats appears more than once,
     * the later pair wins. Without any ScheduleMode pair, the schedule stays PLACES_AND_TIME.
     */
    public CompetitionInfo(CompetitionType competition, List<UiInfoKeyValuePair> uiinfos) {
        this.competition = competition;
        this.scheduleType = ScheduleTypeEnum.PLACES_AND_TIME;
        participantDraftState = false;
        maxHeats = null;
        for (UiInfoKeyValuePair uiInfo : uiinfos) {
            String key = uiInfo.getKey().getKey();
            if ("ScheduleMode".equalsIgnoreCase(key)) {
                this.scheduleType = ScheduleTypeEnum.fromUIInfoValue(uiInfo.getValue());
            } else if ("Participants_Draft_State".equalsIgnoreCase(key)) {
                // Only the presence of the key counts; its value is never read.
                participantDraftState = true;
            } else if ("Comp_MaxHeats".equalsIgnoreCase(key)) {
                // A value that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException, which aborts construction.
                maxHeats = Integer.valueOf(uiInfo.getValue());
            }
        }
        // metaData must be assigned before enrichWithConfigData runs, because that method reads
        // sportartId through getMeta, which dereferences this map.
        this.metaData = CompetitionImportLogic.uiInfosToMetadata(uiinfos);
        enrichWithConfigData();
    }

    /**
     * Copies per-sport feature flags from configuration. If no sportartId entry with a String
     * value exists, every boolean flag stays false and placesSettingsTitle and participantListMode
     * stay null. hasBibs comes from the discipline configurations with the other three filters
     * left null. Each remaining flag is a separate lookup in the sports configuration for the same
     * sport id.
     */
    private void enrichWithConfigData() {
        var sportartMeta = getMeta("sportartId", String.class);
        if (sportartMeta != null) {
            var sportartId = sportartMeta.getValue();
            var disciplineConfigurations = ConfigProvider.getDisciplineConfigurations();
            this.hasBibs = disciplineConfigurations.getMatchingDisciplineSettings(sportartId, null, null, null,
                    d -> d.getDisciplineLogic().getHasBibs());

            this.hasDisciplineSettings = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasDisciplineSettings());
            this.hasPlacesSettings = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasPlacesSettings());
            this.placesSettingsTitle = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.getPlacesSettingsTitle());
            this.hasTeamoverviewlists = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasTeamoverviewlists());
            this.participantListMode = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.getParticipantListMode());
            this.hasHeats = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasHeats());
            this.hasGroups = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasGroups());
            this.hasSupervisorLists = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasSupervisorLists());
            this.suppressPrintJumpQuery = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(
                    sportartId, s -> s.isSuppressPrintJumpQuery());
            this.manualParticipantListEditAllowed = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(
                    sportartId, s -> s.isManualParticipantListEditAllowed());
            this.hasHeatsSetting = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId,
                    s -> s.isHasHeatSettings());
        }
    }

    public ScheduleTypeEnum getScheduleType() {
        return scheduleType;
    }

    public CompetitionType getCompetition() {
        return competition;
    }

    /**
     * Returns the entry only when it exists, its value is non-null, and that value's runtime class
     * is clazz or a subtype; otherwise it returns null. For example, an entry holding an Integer
     * is returned for Number.class but gives null for String.class. The cast is unchecked because
     * the map stores MetaData<?>.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> MetaData<T> getMeta(String id, Class<T> clazz) {

        MetaData<?> data = this.metaData.get(id);
        if (data == null) {
            return null;
        }
        var value = data.getValue();
        if (value == null) {
            return null;
        }
        if (clazz.isAssignableFrom(value.getClass())) {
            return (MetaData<T>) data;
        }
        return null;
    }

    /**
     * Copies the values into a new list on every call and sorts it by MetaData's natural ordering,
     * so changing the list leaves the map untouched.
     */
    public List<MetaData> getMetaData() {
        List<MetaData> list = new ArrayList<>(this.metaData.values());
        Collections.sort(list);
        return list;
    }

    /**
     * False when the flag is absent, null or not a Boolean; true only for Boolean.TRUE.
     */
    public boolean hasFilterPerRegion() {
        var meta = getMeta("regionFilterActive", Boolean.class);
        if (meta == null) {
            return false;
        }
        return Boolean.TRUE.equals(meta.getValue());
    }

    public boolean isParticipantDraftState() {
        return participantDraftState;
    }

    /**
     * Builds a new map on every call, linking each of the two special keys to its fixed key
     * string.
     */
    public @Schema(requiredMode = RequiredMode.REQUIRED)
    Map<SpecialMetaKeysEnum, String> getSpecialKeys() {
        var keyMap = new HashMap<SpecialMetaKeysEnum, String>();
        keyMap.put(SpecialMetaKeysEnum.SPORTART_NAME, "sportartName");
        keyMap.put(SpecialMetaKeysEnum.JTFO_EVENT_ID, "JTFOEventId");
        return keyMap;
    }

    public boolean isHasBibs() {
        return hasBibs;
    }

    public boolean isHasDisciplineSettings() {
        return hasDisciplineSettings;
    }

    public boolean isHasPlacesSettings() {
        return hasPlacesSettings;
    }

    public String getPlacesSettingsTitle() {
        return placesSettingsTitle;
    }

    public boolean isHasTeamoverviewlists() {
        return hasTeamoverviewlists;
    }

    public PartStructureType getParticipantListMode() {
        return participantListMode;
    }

    public boolean isHasHeats() {
        return hasHeats;
    }

    public boolean isHasGroups() {
        return hasGroups;
    }

    public boolean isHasSupervisorLists() {
        return hasSupervisorLists;
    }

    public boolean isSuppressPrintJumpQuery() {
        return suppressPrintJumpQuery;
    }

    public boolean isManualParticipantListEditAllowed() {
        return manualParticipantListEditAllowed;
    }

    public boolean isHasHeatsSetting() {
        return hasHeatsSetting;
    }

    public Integer getMaxHeats() {
        return maxHeats;
    }
    
    /**
     * True only when the sport's configuration enables heat settings and more than one heat is
     * allowed. A Comp_MaxHeats of 2 shows heats; 1 or a missing value does not.
     */
    public @Schema(requiredMode = RequiredMode.REQUIRED) boolean isShowHeats() {
        Integer maxHeat = this.maxHeats;
        return this.isHasHeatsSetting() && maxHeat != null && maxHeat > 1;

    }


}
