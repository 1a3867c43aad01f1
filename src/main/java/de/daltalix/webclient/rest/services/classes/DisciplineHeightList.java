/*
 * Holds, for one discipline, a list of integer heights and a default count, both filled through
 * setters and read back through getters. No method checks the count against the list, so a reader
 * of defaultNoOfHeights must not assume it is at most heights.size().
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * The height list of a high jump style discipline and the default number of heights.
 */
public class DisciplineHeightList {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplineType discipline;
    /**
     * The list is stored and returned as given, not copied, so changes made through either
     * reference are seen by the other.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> heights;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int defaultNoOfHeights;

    public DisciplineType getDiscipline() {
        return discipline;
    }

    public void setDiscipline(DisciplineType discipline) {
        this.discipline = discipline;
    }

    public List<Integer> getHeights() {
        return heights;
    }

    public void setHeights(List<Integer> heights) {
        this.heights = heights;
    }

    public int getDefaultNoOfHeights() {
        return defaultNoOfHeights;
    }

    public void setDefaultNoOfHeights(int defaultNoOfHeights) {
        this.defaultNoOfHeights = defaultNoOfHeights;
    }
}
