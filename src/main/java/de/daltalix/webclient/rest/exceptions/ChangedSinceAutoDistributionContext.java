/*
 * Groups schedule item ids by discipline name for the CHANGED_SINCE_AUTODISTRIBUTION error
 * context.
 */
package de.daltalix.webclient.rest.exceptions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Context of CHANGED_SINCE_AUTODISTRIBUTION: the disciplines changed since their last automatic
 * distribution, each with the ids of the schedule items it appears in.
 */
public class ChangedSinceAutoDistributionContext implements APJExceptionContext {

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<String, Set<Integer>> disciplines = new LinkedHashMap<>();

    /**
     * Adding the same discipline and schedule item again changes nothing.
     */
    public void addDisciplineSchedule(String discipline, Integer scheduleItemId) {
        // Example: adding ("A", 7), ("A", 3), ("A", 7) gives A -> [3, 7]; a null id throws
        // NullPointerException from the TreeSet.
        disciplines.computeIfAbsent(discipline, d -> new TreeSet<>()).add(scheduleItemId);
    }

    public Map<String, Set<Integer>> getDisciplines() {
        return disciplines;
    }
}
