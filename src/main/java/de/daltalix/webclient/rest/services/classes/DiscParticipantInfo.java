/*
 * Immutable pair of counts, teams and starters, set once in the constructor and then only read.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Number of teams and of starters of a discipline, or of one squad within it.
 */
public class DiscParticipantInfo {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int noOfTeams;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int noOfStarters;

    /**
     * Neither count is checked, so negative values are stored as given.
     */
    public DiscParticipantInfo(int noOfTeams, int noOfStarters) {
        this.noOfTeams = noOfTeams;
        this.noOfStarters = noOfStarters;
    }

    public int getNoOfTeams() {
        return noOfTeams;
    }

    public int getNoOfStarters() {
        return noOfStarters;
    }
}
