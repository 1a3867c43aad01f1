/*
 * Pairs a discipline place with one availability flag per lane, both replaceable through setters.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplinePlaceType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A discipline place with its lanes as flags: position i-1 tells whether lane i is available.
 */
public class DisciplinePlace {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplinePlaceType disciplinePlace;
    /**
     * Starts as an empty list rather than null, so reading it before setAvailableLanes gives no
     * lanes; e.g. [true, false, true] means lanes 1 and 3 are available and lane 2 is not.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Boolean> availableLanes = new ArrayList<>();

    public DisciplinePlaceType getDisciplinePlace() {
        return disciplinePlace;
    }

    public void setDisciplinePlace(DisciplinePlaceType disciplinePlace) {
        this.disciplinePlace = disciplinePlace;
    }

    public List<Boolean> getAvailableLanes() {
        return availableLanes;
    }

    /**
     * Replaces the list object itself; the earlier list is no longer referenced.
     */
    public void setAvailableLanes(List<Boolean> availableLanes) {
        this.availableLanes = availableLanes;
    }
}
