/*
 * Holds one entry of a schedule order: a schedule item id and the ids of the places of discipline
 * that belong to it. Both are set through setters and are null until then.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * One entry of a new schedule order: an existing schedule item (or an unknown id for a new one)
 * and the places of discipline it holds.
 */
public class ScheduleIdItem {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer scheduleItemId;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplinePlaceMapIds;

    public Integer getScheduleItemId() {
        return scheduleItemId;
    }

    public void setScheduleItemId(Integer scheduleItemId) {
        this.scheduleItemId = scheduleItemId;
    }

    /**
     * Returned as stored, so its order is whatever order the sender used.
     */
    public List<Integer> getDisciplinePlaceMapIds() {
        return disciplinePlaceMapIds;
    }

    public void setDisciplinePlaceMapIds(List<Integer> disciplinePlaceMapIds) {
        this.disciplinePlaceMapIds = disciplinePlaceMapIds;
    }
}
