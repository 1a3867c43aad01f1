/*
 * Entry type of TeamResultTable, whose constructor wraps each whole team with a null index and an
 * empty athlete list. The athlete list is stored as passed, without a copy, and there are no
 * setters.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.TeamType;

import java.util.List;

/**
 * A team, or one of its sub-teams when subTeamIndex is set, with the athletes starting for it.
 */
public class SubTeamType {

    private final TeamType team;
    private final Integer subTeamIndex;
    private final List<AthleteType> athletes;

    public SubTeamType(TeamType team, Integer subTeamIndex, List<AthleteType> athletes) {
        this.team = team;
        this.subTeamIndex = subTeamIndex;
        this.athletes = athletes;
    }

    public TeamType getTeam() {
        return team;
    }

    public Integer getSubTeamIndex() {
        return subTeamIndex;
    }

    public List<AthleteType> getAthletes() {
        return athletes;
    }
}
