/*
 * Holds one lane's entry of a heat: discipline id, lane and heat numbers, the participant and the
 * list of ResultType values, all fixed by the constructor with no setters. The three ints are
 * primitives, so a free lane uses discipline id 0 rather than null. participant is the only field
 * the schema lets be absent.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.ResultType;
import de.daltalix.daltalix.junior.VersionedParticipantsType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * The attempts of one participant in one lane of one heat. A free lane has a null participant and
 * discipline id 0.
 */
public class ParticipantResult {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int disciplineId;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int laneNo;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int heatNo;
    private VersionedParticipantsType participant;
    /**
     * Marked required even for a free lane, but the constructor stores whatever it receives as is,
     * so both an empty list and null pass through.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<ResultType> results;

    public ParticipantResult(int disciplineId, int laneNo, int heatNo, VersionedParticipantsType participant, List<ResultType> results) {
        this.disciplineId = disciplineId;
        this.laneNo = laneNo;
        this.heatNo = heatNo;
        this.participant = participant;
        this.results = results;
    }

    public int getDisciplineId() {
        return disciplineId;
    }

    public int getLaneNo() {
        return laneNo;
    }

    public int getHeatNo() {
        return heatNo;
    }

    public VersionedParticipantsType getParticipant() {
        return participant;
    }

    public List<ResultType> getResults() {
        return results;
    }
}
