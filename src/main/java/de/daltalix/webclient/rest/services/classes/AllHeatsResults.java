/*
 * Result view for all heats at once: on top of the inherited table type and choices, it holds a
 * grid of participant results.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.ResultTableType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Lane-by-heat grid: each inner list is one lane and holds heats 1 to n in order.
 */
public class AllHeatsResults extends AbstractResults {
    /**
     * Indexed lane first, then heat: laneResults.get(2).get(0) is the result in the third lane of
     * heat 1.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<List<ParticipantResult>> laneResults;

    public AllHeatsResults(ResultTableType resultTableType, List<ResultChoice> resultChoices, List<List<ParticipantResult>> laneResults) {
        super(resultTableType, resultChoices);
        this.laneResults = laneResults;
    }

    public List<List<ParticipantResult>> getLaneResults() {
        return laneResults;
    }
}
