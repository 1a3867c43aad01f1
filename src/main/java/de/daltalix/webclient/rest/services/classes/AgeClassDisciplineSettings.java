/*
 * Response holder for the discipline settings: one entry per age class plus an optional merged
 * entry. Both are set once in the constructor and only read after that.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Discipline settings per age class, plus the disciplines merged across age classes (null when
 * they cannot be merged).
 */
public class AgeClassDisciplineSettings {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<AgeClassDisciplines<DisciplineSettings>> ageClassDisciplines;
    /**
     * Not marked required in the OpenAPI schema, matching its null case.
     */
    private AgeClassDisciplines<DisciplineSettings> aggregatedDisciplines;

    /**
     * Both arguments are stored by reference; neither is copied or checked.
     */
    public AgeClassDisciplineSettings(List<AgeClassDisciplines<DisciplineSettings>> ageClassDisciplines, AgeClassDisciplines<DisciplineSettings> aggregatedDisciplines) {
        this.ageClassDisciplines = ageClassDisciplines;
        this.aggregatedDisciplines = aggregatedDisciplines;
    }

    public List<AgeClassDisciplines<DisciplineSettings>> getAgeClassDisciplines() {
        return ageClassDisciplines;
    }

    public AgeClassDisciplines<DisciplineSettings> getAggregatedDisciplines() {
        return aggregatedDisciplines;
    }
}
