/*
 * Bean for one WKA type. The id, name and optional color are set through setters, while the lists
 * of places and schedule events start empty and are filled through the lists that their getters
 * return.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A WKA (place) type with its places and the schedule events held on them.
 */
public class WKAType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String id;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String name;
    /**
     * Optional, because the schema does not mark it required, so it may be null.
     */
    private String color;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<WKA> wkas = new ArrayList<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<ScheduleEvent> events = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the stored list itself, so callers add places to it directly; there is no setter,
     * and the list is never null.
     */
    public List<WKA> getWkas() {
        return wkas;
    }

    /**
     * Like getWkas, this returns the live list, which is never null.
     */
    public List<ScheduleEvent> getEvents() {
        return events;
    }
}
