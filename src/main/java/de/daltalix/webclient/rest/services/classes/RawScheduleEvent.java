/*
 * Describes one schedule item by the ids of its places of discipline, its start and end, and an
 * optional squad id, each set through its own setter. The required marks only describe the API
 * schema and nothing here enforces them, so the list, start and end read as null until set.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;

/**
 * A schedule item to create directly from its places of discipline, time span and optional squad.
 */
public class RawScheduleEvent {
    /**
     * Stored and returned as given, not copied.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplinePlaceIds;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Date start;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Date end;
    /**
     * Boxed Integer, so null means no squad.
     */
    private Integer squadId;

    public List<Integer> getDisciplinePlaceIds() {
        return disciplinePlaceIds;
    }

    public void setDisciplinePlaceIds(List<Integer> disciplinePlaceIds) {
        this.disciplinePlaceIds = disciplinePlaceIds;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Integer getSquadId() {
        return squadId;
    }

    public void setSquadId(Integer squadId) {
        this.squadId = squadId;
    }
}
