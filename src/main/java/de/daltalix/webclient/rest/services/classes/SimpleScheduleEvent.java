/*
 * Holds a discipline id, a list of WKA indexes, a start, an optional end and an optional squad id,
 * each settable; ScheduleEvent builds on it. disciplineId is a primitive, so an unset value reads
 * as 0, while end and squadId read as null when not given.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A schedule event as the client creates it: a discipline on some WKAs (place indexes within one
 * WKA type) of a type, a time span and an optional squad.
 */
public class SimpleScheduleEvent {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int disciplineId;
    /**
     * Starts as an empty list, not null. setWkas swaps in the given list object, so later changes
     * to that list show up here.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> wkas = new ArrayList<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Date start;
    /**
     * Not required in the schema, unlike start, so an event can have a start without an end.
     */
    private Date end;
    private Integer squadId;

    public int getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(int disciplineId) {
        this.disciplineId = disciplineId;
    }

    public List<Integer> getWkas() {
        return wkas;
    }

    public void setWkas(List<Integer> wkas) {
        this.wkas = wkas;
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
