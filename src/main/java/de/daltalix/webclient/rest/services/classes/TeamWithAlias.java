/*
 * Pairs a team with an optional alias name for the API; there are no setters, so both values stay
 * as the constructor set them.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.TeamType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A team with its own name (alias), which is null when none is set.
 */
public class TeamWithAlias {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private TeamType team;
    private String aliasName;

    public TeamWithAlias(TeamType team, String aliasName) {
        this.team = team;
        this.aliasName = aliasName;
    }

    public TeamType getTeam() {
        return team;
    }

    public String getAliasName() {
        return aliasName;
    }
}
