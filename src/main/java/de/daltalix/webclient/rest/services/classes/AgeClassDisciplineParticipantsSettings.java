/*
 * Response holder for the participant distribution settings: one entry per age class plus an
 * optional merged entry. Both are set once in the constructor and only read after that.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Participant distribution settings per age class, plus the disciplines merged across age classes
 * (null when they cannot be merged).
 */
public class AgeClassDisciplineParticipantsSettings {
    /**
     * Marked required in the OpenAPI schema, but the constructor stores whatever list it receives,
     * including null.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<AgeClassDisciplines<DisciplineParticipantsSettings>> ageClassDisciplines;
    /**
     * Unlike the per-class list, this is not marked required, which matches its null case.
     */
    private AgeClassDisciplines<DisciplineParticipantsSettings> aggregatedDisciplines;

    /**
     * Both arguments are stored by reference; neither is copied or checked.
     */
    public AgeClassDisciplineParticipantsSettings(List<AgeClassDisciplines<DisciplineParticipantsSettings>> ageClassDisciplines, AgeClassDisciplines<DisciplineParticipantsSettings> aggregatedDisciplines) {
        this.ageClassDisciplines = ageClassDisciplines;
        this.aggregatedDisciplines = aggregatedDisciplines;
    }

    public List<AgeClassDisciplines<DisciplineParticipantsSettings>> getAgeClassDisciplines() {
        return ageClassDisciplines;
    }

    public AgeClassDisciplines<DisciplineParticipantsSettings> getAggregatedDisciplines() {
        return aggregatedDisciplines;
    }
}
