/*
 * Team variant of AbstractResultTable. The constructor turns every team into a SubTeamType entry
 * with a null index and no athletes, and getId keys these entries by team id. Each team result is
 * routed into one TeamResultTableRow per team and sub-team, whose athletes are looked up in the
 * relay participant map. createTeamResultTable loads the teams and tables of one age class in a
 * single call.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Result rows of teams and sub-teams, read from the team tables. A result belongs to the row of its
 * team id and sub-team index; the row's athletes come from the relay participant map under the
 * same key. Rows with equal results are ordered by team name, the whole team before its sub-teams.
 */
public class TeamResultTable extends AbstractResultTable<TeamResultTableRow, SubTeamType> {

    /**
     * Sub-team indices compare with nulls first, so the whole team (null) sorts before its
     * sub-teams 0, 1, and so on; the team id separates teams with the same name.
     */
    private static final Comparator<SubTeamType> NAME_COMPARATOR = Comparator
            .comparing((SubTeamType t) -> t.getTeam().getName())
            .thenComparing(t -> t.getTeam().getTeamId())
            .thenComparing(SubTeamType::getSubTeamIndex, Comparator.nullsFirst(Comparator.naturalOrder()));

    public TeamResultTable(List<TeamType> teams, List<ResultTable> resultTables,
            Map<SubTeamIdType, List<AthleteType>> relayParticipantMap) throws APJRestException {
        // Only whole teams become entries here; sub-team rows are made from the results in
        // addToResultRows$.
        super(teams.stream().map(team -> new SubTeamType(team, null, Collections.emptyList()))
                .collect(Collectors.toList()), resultTables, relayParticipantMap, SubTeamType::getTeam);
    }

    /**
     * Loads the team tables of the age class's special result mappings, for the teams of the age
     * class. With checkResults, missing results throw (see getResultTables).
     */
    public static TeamResultTable createTeamResultTable(DataRetrievalPortType dr, int ageClassId, int competitionId,
            boolean checkResults) throws APJRestException, ApException {
        // The tables are loaded before the teams, so a failing check in getResultTables throws
        // before any team is fetched.
        List<ResultTable> resultTables = getResultTables(dr, ageClassId, competitionId, checkResults);
        // An empty relay participant map is passed, so every row made for this table gets an empty
        // athlete list.
        return new TeamResultTable(dr.getTeams(null, ageClassId, null, null), resultTables, new HashMap<>());
    }

    @Override
    protected boolean isTeam() {
        return true;
    }

    /**
     * A team result names exactly one team. None throws RESULT_TABLE_TEAM_NOT_FOUND; several (a
     * cup table) throw CUP_RESULT_TABLE_NOT_SUPPORTED.
     */
    @Override
    protected void addToResultRows$(Map<Object, TeamResultTableRow> rows, ResultTable resultTable,
            AssignedResultType result, Map<SubTeamIdType, List<AthleteType>> relayParticipantMap)
            throws APJRestException {
        List<Integer> teamIds = result.getTeamId();
        if (teamIds.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.RESULT_TABLE_TEAM_NOT_FOUND);
        }
        if (teamIds.size() > 1) {
            throw new APJRestException(KnownWebClientExceptions.CUP_RESULT_TABLE_NOT_SUPPORTED);
        }
        BigInteger subTeamIndex = result.getSubTeamIndex();
        // The BigInteger index is reduced to an int, and a result without an index goes to the row
        // of the whole team.
        SubTeamIdType id = new SubTeamIdType(teamIds.get(0), subTeamIndex == null ? null : subTeamIndex.intValue());
        rows.computeIfAbsent(id, key -> {
            // A key missing from the relay map gives an empty, immutable athlete list instead of
            // null.
            List<AthleteType> athletes = relayParticipantMap.get(id);
            return new TeamResultTableRow(id, athletes == null ? Collections.emptyList() : athletes);
        }).addResult(resultTable, result);
    }

    @Override
    protected Object getId(SubTeamType team) {
        // Keyed by team id only, since the entries here are whole teams with a null index.
        return team.getTeam().getTeamId();
    }

    @Override
    protected Comparator<SubTeamType> getComperator() {
        return NAME_COMPARATOR;
    }
}
