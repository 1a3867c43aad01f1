/*
 * Extends AbstractResults with one heat's per-lane results and its print state. The result table
 * type and choices go to the superclass constructor, and the rest is kept here. All fields are
 * fixed at construction.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.ResultTableType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Results of one heat, one entry per lane, with the heat's print state (null when never printed).
 */
public class HeatResults extends AbstractResults {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<ParticipantResult> results;
    private PrintState printState;

    public HeatResults(ResultTableType resultTableType, List<ResultChoice> resultChoices, List<ParticipantResult> results, PrintState printState) {
        super(resultTableType, resultChoices);
        this.results = results;
        this.printState = printState;
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public List<ParticipantResult> getResults() {
        return results;
    }

    public PrintState getPrintState() {
        return printState;
    }
}
