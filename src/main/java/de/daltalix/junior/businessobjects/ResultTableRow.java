/*
 * Holds one line of a result table. The results list is fixed at construction, while the
 * participant's identity is filled in afterwards through the setters. getRankedResults identifies
 * a participant by athlete ID, team IDs and sub-team index together, so all rows of one
 * participant share a rank.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The results of one participant: an athlete (with the team it belongs to) or a team, where a
 * team with several starters in a discipline is told apart by its sub-team index.
 */
public class ResultTableRow {

    private final List<Result> results;
    private ID athleteID;
    /**
     * Filled only by addAssociatedTeamIds, which appends, so calling it twice keeps repeated IDs.
     */
    private final List<ID> teamIds = new ArrayList<>();
    private Integer subTeamIndex;

    public ResultTableRow(List<Result> results) {
        this.results = results;
    }

    public List<Result> getResults() {
        return results;
    }

    public ID getAthleteID() {
        return athleteID;
    }

    public void setAssociatedAthleteId(ID athleteID) {
        this.athleteID = athleteID;
    }

    public List<ID> getTeamIds() {
        return teamIds;
    }

    public void addAssociatedTeamIds(Collection<ID> ids) {
        teamIds.addAll(ids);
    }

    public Integer getSubTeamIndex() {
        return subTeamIndex;
    }

    public void setSubTeamIndex(Integer subTeamIndex) {
        this.subTeamIndex = subTeamIndex;
    }
}
