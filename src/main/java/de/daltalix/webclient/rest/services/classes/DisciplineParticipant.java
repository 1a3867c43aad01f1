/*
 * Bundles a participant, the id of the discipline it takes part in and an optional color index
 * into one value. All three are fixed by the constructor and there are no setters.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.VersionedParticipantsType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A participant in a lane of a heat, with its discipline and the color index of its age class.
 */
public class DisciplineParticipant {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private VersionedParticipantsType participant;
    /**
     * A primitive int, so it can never be null; colorIndex is the only field the schema leaves
     * optional.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int disciplineId;
    private Integer colorIndex;

    public DisciplineParticipant(VersionedParticipantsType participant, int disciplineId, Integer colorIndex) {
        this.participant = participant;
        this.disciplineId = disciplineId;
        this.colorIndex = colorIndex;
    }

    public VersionedParticipantsType getParticipant() {
        return participant;
    }

    public int getDisciplineId() {
        return disciplineId;
    }

    public Integer getColorIndex() {
        return colorIndex;
    }
}
