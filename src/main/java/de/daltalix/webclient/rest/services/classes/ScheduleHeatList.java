/*
 * Names a schedule item by id and, optionally, a list of heat numbers within it; both values can
 * be set.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Print filter: a schedule item and the heats to print of it. Null heats means all heats.
 */
public class ScheduleHeatList {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer scheId;
    private List<Integer> heats;

    /**
     * The no-argument form leaves scheId null as well, despite its required mark in the schema.
     */
    public ScheduleHeatList() {
    }

    /**
     * Leaves heats null, so a filter built from an id alone selects every heat of that item.
     */
    public ScheduleHeatList(Integer scheId) {
        this.scheId = scheId;
    }

    public Integer getScheId() {
        return scheId;
    }

    public void setScheId(Integer scheId) {
        this.scheId = scheId;
    }

    public List<Integer> getHeats() {
        return heats;
    }

    public void setHeats(List<Integer> heats) {
        this.heats = heats;
    }
}
