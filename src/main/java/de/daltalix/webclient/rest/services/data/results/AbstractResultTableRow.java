/*
 * Base of the athlete and team result rows. A table creates one row per entry, feeds each of its
 * results into addResult, and later attaches the athlete or team through
 * setAbstractAthleteFromMap; the region is set separately with setRegion. Results are grouped by
 * the id of the result table (mapping) they came from and read back per mapping id for printing.
 * Ranking columns are turned into RANK results on the way in.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.rest.exceptions.APJRestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of a result table: the results of one athlete or (sub-)team, grouped by the mapping id
 * of the table they come from. S is the athlete-like entry the row refers to.
 */
public abstract class AbstractResultTableRow<S> {

    /**
     * Null until setAbstractAthleteFromMap runs.
     */
    private S abstractAthlete;
    /**
     * Null until setRegion is called.
     */
    private GeoRegion region;
    /**
     * Keyed by ResultTable.getId; each list is created when the first result for that id arrives.
     */
    private final Map<String, List<DisciplineResult>> results = new HashMap<>();

    public S getAbstractAthlete() {
        return abstractAthlete;
    }

    protected void setAbstractAthlete(S abstractAthlete) {
        this.abstractAthlete = abstractAthlete;
    }

    /**
     * Looks up the entry of this row in the map that the table builds from its athlete list,
     * keyed as the table's getId gives. Throws when the row's entry is missing.
     */
    public abstract void setAbstractAthleteFromMap(Map<Object, S> abstractAthleteMap) throws APJRestException;

    public GeoRegion getGeoRegion() {
        return region;
    }

    public void setRegion(GeoRegion region) {
        this.region = region;
    }

    /**
     * Results are kept in the order they were added, per mapping id. The empty result that stands
     * for an attempt without result (id 1) is left out.
     */
    public void addResult(ResultTable resultTable, AssignedResultType result) {
        // Integer.valueOf(1).equals also copes with a null result id, and such a result is kept.
        if (Integer.valueOf(1).equals(result.getResultId())) {
            return;
        }
        results.computeIfAbsent(resultTable.getId(), id -> new ArrayList<>())
                .add(new DisciplineResult(resultTable, toRank(resultTable.getId(), result)));
    }

    /**
     * A ranking column ("teamRank", "disciplineRanking", ...) shows the rank that the result
     * table gave the row: a ranked result goes in as a RANK result. One without rank stays as it
     * is.
     */
    private static AssignedResultType toRank(String mappingId, AssignedResultType result) {
        // The check is case-sensitive on "Rank": "disciplineRanking" matches but "teamrank" does
        // not. Results that are already of type RANK are returned as they are.
        if (!mappingId.contains("Rank") || result.getRank() == null || ResultValueType.RANK.equals(result.getType())) {
            return result;
        }
        // A new result is built, so the table's own result is left untouched; only the rank, ids
        // and attempt are carried over. For example, a result with rank 3 in "teamRank" becomes a
        // RANK result with rank 3 and the same attempt.
        AssignedResultType rank = new AssignedResultType();
        rank.setType(ResultValueType.RANK);
        rank.setRank(result.getRank());
        rank.setResultId(result.getResultId());
        rank.setAttempt(result.getAttempt());
        rank.setAthleteId(result.getAthleteId());
        rank.getTeamId().addAll(result.getTeamId());
        rank.setSubTeamIndex(result.getSubTeamIndex());
        return rank;
    }

    /**
     * Returns null when the row has no result for the mapping id.
     */
    public List<DisciplineResult> getResultsWithDisplayName(String mappingId) {
        // Returns the row's own list, so any change to it changes the row.
        return results.get(mappingId);
    }
}
