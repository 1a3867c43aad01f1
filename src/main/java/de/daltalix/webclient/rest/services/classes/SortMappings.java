/*
 * Groups five maps from an id to its sort position, one each for age classes, disciplines, WKA
 * types, WKAs and squads. There are no setters: each getter returns the live map, and callers fill
 * it with put, e.g. getDisciplineIdSortMapping().put(12, 1) ranks discipline 12 first. Every map
 * starts empty, so looking up an id that was never added returns null.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Sort position (from 1) by id for age classes, disciplines, WKA types, WKAs (discipline places)
 * and squads. The maps start empty and are filled by the caller.
 */
public class SortMappings {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> ageClassIdSortMapping = new HashMap<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> disciplineIdSortMapping = new HashMap<>();
    /**
     * The only map keyed by String rather than Integer, so WKA types are looked up by a string
     * key.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<String, Integer> wkaTypeSortMapping = new HashMap<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> wkaSortMapping = new HashMap<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, Integer> squadIdSortMapping = new HashMap<>();

    public Map<Integer, Integer> getAgeClassIdSortMapping() {
        return ageClassIdSortMapping;
    }

    public Map<Integer, Integer> getDisciplineIdSortMapping() {
        return disciplineIdSortMapping;
    }

    public Map<String, Integer> getWkaTypeSortMapping() {
        return wkaTypeSortMapping;
    }

    public Map<Integer, Integer> getWkaSortMapping() {
        return wkaSortMapping;
    }

    public Map<Integer, Integer> getSquadIdSortMapping() {
        return squadIdSortMapping;
    }
}
