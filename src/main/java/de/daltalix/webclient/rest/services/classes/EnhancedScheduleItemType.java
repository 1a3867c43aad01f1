/*
 * Middle tier of the schedule tree: one schedule item id holding a growable list of places of
 * discipline. It is built by constructing with the id and then adding to getDisciplinePlaces().
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule item by id with its discipline places; the place list starts empty.
 */
public class EnhancedScheduleItemType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int scheduleItemId;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<EnhancedPlaceOfDisciplineType> disciplinePlaces = new ArrayList<>();

    public EnhancedScheduleItemType(int scheduleItemId) {
        this.scheduleItemId = scheduleItemId;
    }

    public int getScheduleItemId() {
        return scheduleItemId;
    }

    /**
     * Live list with no setter; entries added here appear directly in this item.
     */
    public List<EnhancedPlaceOfDisciplineType> getDisciplinePlaces() {
        return disciplinePlaces;
    }
}
