/*
 * Athlete variant of AbstractResultTable, supplying the athlete-specific row creation, id and sort
 * order. Each result is routed by its athlete id into one AthleteResultTableRow per athlete. getId
 * keys the athlete map with the same athlete id that the rows later look up.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Result rows of single athletes, read from the tables that are not team tables. Rows with equal
 * results are ordered by surname and given name.
 */
public class AthleteResultTable extends AbstractResultTable<AthleteResultTableRow, AthleteType> {

    /**
     * The athlete id comes last, so two athletes with the same name still get a fixed order.
     */
    private static final Comparator<AthleteType> NAME_COMPARATOR = Comparator
            .comparing((AthleteType a) -> a.getName().getSurName())
            .thenComparing(a -> a.getName().getGivenName())
            .thenComparing(AthleteType::getAthleteId);

    public AthleteResultTable(List<AthleteType> athletes, List<ResultTable> resultTables) throws APJRestException {
        // No relay participant map is passed, and addToResultRows$ in this class never reads it.
        super(athletes, resultTables, null, AthleteType::getTeam);
    }

    @Override
    protected boolean isTeam() {
        return false;
    }

    @Override
    protected void addToResultRows$(Map<Object, AthleteResultTableRow> rows, ResultTable resultTable,
            AssignedResultType result, Map<SubTeamIdType, List<AthleteType>> relayParticipantMap)
            throws APJRestException {
        Integer athleteId = result.getAthleteId();
        // A result without an athlete id is reported with the same error as an unknown athlete.
        if (athleteId == null) {
            throw new APJRestException(KnownWebClientExceptions.RESULT_TABLE_ATHLETE_NOT_FOUND);
        }
        // All results of one athlete land in the same row, and the boxed Integer key matches the
        // row's later lookup.
        rows.computeIfAbsent(athleteId, id -> new AthleteResultTableRow(athleteId)).addResult(resultTable, result);
    }

    @Override
    protected Object getId(AthleteType athlete) {
        return athlete.getAthleteId();
    }

    @Override
    protected Comparator<AthleteType> getComperator() {
        return NAME_COMPARATOR;
    }
}
