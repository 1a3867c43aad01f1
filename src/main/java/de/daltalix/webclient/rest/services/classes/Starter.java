/*
 * Mutable request bean that names who starts: an athlete or team id, plus an optional sub-team
 * index for relays.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request body naming an athlete, or a team and optionally its sub-team (relay) index.
 */
public class Starter {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int athleteOrTeamId;
    /**
     * Being an Integer, unlike the required id, it can be left out of the request and then stays
     * null.
     */
    private Integer subTeamIndex;

    public int getAthleteOrTeamId() {
        return athleteOrTeamId;
    }

    public void setAthleteOrTeamId(int athleteOrTeamId) {
        this.athleteOrTeamId = athleteOrTeamId;
    }

    public Integer getSubTeamIndex() {
        return subTeamIndex;
    }

    public void setSubTeamIndex(Integer subTeamIndex) {
        this.subTeamIndex = subTeamIndex;
    }
}
