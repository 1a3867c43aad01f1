/*
 * Builds the team entry of one result table row. The row keeps a sub-team id and the starting
 * athletes. setAbstractAthleteFromMap finds the team in the map under the id's getId key. It then
 * passes setAbstractAthlete a new SubTeamType made from that team, the id's sub-team index and the
 * athletes.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.List;
import java.util.Map;

/**
 * The results of one team, or of one of its sub-teams when the id carries a sub-team index. The
 * athlete map holds the teams by team id; the row's entry is the team with the row's sub-team
 * index and starting athletes.
 */
public class TeamResultTableRow extends AbstractResultTableRow<SubTeamType> {

    private final SubTeamIdType id;
    private final List<AthleteType> athletes;

    public TeamResultTableRow(SubTeamIdType id, List<AthleteType> athletes) {
        this.id = id;
        this.athletes = athletes;
    }

    @Override
    public void setAbstractAthleteFromMap(Map<Object, SubTeamType> abstractAthleteMap) throws APJRestException {
        // The lookup uses only getId, not the sub-team index. If the key is absent, the whole row
        // fails instead of being left without a team.
        SubTeamType team = abstractAthleteMap.get(id.getId());
        if (team == null) {
            throw new APJRestException(KnownWebClientExceptions.RESULT_TABLE_TEAM_NOT_FOUND);
        }
        // A new object is built instead of reusing the map entry, so rows for different sub-teams
        // of one team each keep their own index and athlete list.
        setAbstractAthlete(new SubTeamType(team.getTeam(), id.getSubTeamIndex(), athletes));
    }
}
