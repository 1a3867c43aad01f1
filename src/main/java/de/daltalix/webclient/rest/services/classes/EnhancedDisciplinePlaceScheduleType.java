/*
 * Top level of a three-tier tree: a discipline place, its schedule items, and under each item its
 * places of discipline. The place is fixed at construction, and items are added by calling
 * getScheduleItems() and adding to the returned list.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A discipline place with its schedule items; the item list starts empty.
 */
public class EnhancedDisciplinePlaceScheduleType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplinePlaceLightType disciplinePlace;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<EnhancedScheduleItemType> scheduleItems = new ArrayList<>();

    public EnhancedDisciplinePlaceScheduleType(DisciplinePlaceLightType disciplinePlace) {
        this.disciplinePlace = disciplinePlace;
    }

    public DisciplinePlaceLightType getDisciplinePlace() {
        return disciplinePlace;
    }

    /**
     * Returns the live list, not a copy; with no setter, this is the only way to fill it.
     */
    public List<EnhancedScheduleItemType> getScheduleItems() {
        return scheduleItems;
    }
}
