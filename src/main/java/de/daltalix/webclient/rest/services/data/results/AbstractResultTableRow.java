package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.AssignedResultType;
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

    private S abstractAthlete;
    private GeoRegion region;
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
     * Results are kept in the order they were added, per mapping id.
     */
    public void addResult(ResultTable resultTable, AssignedResultType result) {
        results.computeIfAbsent(resultTable.getId(), id -> new ArrayList<>())
                .add(new DisciplineResult(resultTable, result));
    }

    /**
     * Returns null when the row has no result for the mapping id.
     */
    public List<DisciplineResult> getResultsWithDisplayName(String mappingId) {
        return results.get(mappingId);
    }
}
