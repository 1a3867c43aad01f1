/*
 * Row of one athlete; it knows only the athlete id until setAbstractAthleteFromMap looks the
 * athlete up.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

import java.util.Map;

/**
 * The results of one athlete, keyed by athlete id.
 */
public class AthleteResultTableRow extends AbstractResultTableRow<AthleteType> {

    private final int athleteId;

    public AthleteResultTableRow(int athleteId) {
        this.athleteId = athleteId;
    }

    @Override
    public void setAbstractAthleteFromMap(Map<Object, AthleteType> abstractAthleteMap) throws APJRestException {
        // athleteId is boxed to Integer, so the map must be keyed by Integer ids, as
        // AthleteResultTable.getId supplies them.
        AthleteType athlete = abstractAthleteMap.get(athleteId);
        if (athlete == null) {
            throw new APJRestException(KnownWebClientExceptions.RESULT_TABLE_ATHLETE_NOT_FOUND);
        }
        setAbstractAthlete(athlete);
    }
}
