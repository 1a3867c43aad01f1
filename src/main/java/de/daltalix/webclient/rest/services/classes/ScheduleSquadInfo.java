/*
 * Holds an age class color index from the constructor plus three squad fields (order index, name
 * and shade index) that are filled later through setters. All four are boxed or reference types,
 * so each unset value reads as null. An event without a squad is therefore recognised by its null
 * squad fields.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Squad display data of a schedule event. Without a squad only the age class color index is set.
 */
public class ScheduleSquadInfo {
    private Integer ageClassColorIndex;
    private Integer squadOrderIndex;
    private String squadName;
    private Integer squadShadeIndex;

    public ScheduleSquadInfo(Integer ageClassColorIndex) {
        this.ageClassColorIndex = ageClassColorIndex;
    }

    public Integer getAgeClassColorIndex() {
        return ageClassColorIndex;
    }

    public Integer getSquadOrderIndex() {
        return squadOrderIndex;
    }

    public void setSquadOrderIndex(Integer squadOrderIndex) {
        this.squadOrderIndex = squadOrderIndex;
    }

    public String getSquadName() {
        return squadName;
    }

    public void setSquadName(String squadName) {
        this.squadName = squadName;
    }

    public Integer getSquadShadeIndex() {
        return squadShadeIndex;
    }

    public void setSquadShadeIndex(Integer squadShadeIndex) {
        this.squadShadeIndex = squadShadeIndex;
    }
}
