/*
 * Combines the ordered schedule items with the places of discipline available to them; both are
 * fixed at construction. The optional SortMappings stays null unless setSortMappings is called, so
 * a reader must check getSortMappings() for null before using it.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.PlaceOfDisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * The ordered schedule together with the places of discipline that items can use. Sort mappings
 * are only present when requested.
 */
public class OrderedScheduleItems {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<OrderedScheduleItem> scheduleItems;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<PlaceOfDisciplineType> disciplinePlaces;
    /**
     * Not set by the constructor and not required in the schema; when set, it is the caller's
     * SortMappings instance, not a copy.
     */
    private SortMappings sortMappings;

    public OrderedScheduleItems(List<OrderedScheduleItem> scheduleItems, List<PlaceOfDisciplineType> disciplinePlaces) {
        this.scheduleItems = scheduleItems;
        this.disciplinePlaces = disciplinePlaces;
    }

    /**
     * Returns the list given to the constructor, so its order is the order the caller supplied.
     */
    public List<OrderedScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public List<PlaceOfDisciplineType> getDisciplinePlaces() {
        return disciplinePlaces;
    }

    public SortMappings getSortMappings() {
        return sortMappings;
    }

    public void setSortMappings(SortMappings sortMappings) {
        this.sortMappings = sortMappings;
    }
}
