/*
 * Holds the result rows for one kind of participant and orders them for display. getResultTables
 * loads the team result tables named by an age class's result mappings. The constructor lets a
 * subclass turn matching table entries into rows keyed by participant id, then links each row to
 * its participant. sort orders the rows by the first result under a chosen mapping. When rows are
 * grouped by region and more than one region occurs, rerankResult regroups the rows per region and
 * renumbers RANK results within each region. Subclasses supply the team flag, row creation, the
 * participant id and the tie-break comparator.
 */
package de.daltalix.webclient.rest.services.data.results;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.ResultProviderContext;
import de.daltalix.webclient.rest.services.common.ClubHelper;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;

public abstract class AbstractResultTable<T extends AbstractResultTableRow<S>, S> {

    /**
     * One row per participant id, filled only by addToResultRows$ during construction, so the
     * subclass decides whether entries with the same id merge into one row.
     */
    private Map<Object, T> rows;
    /**
     * Table type per mapping id for every table passed to the constructor, including tables that
     * add no rows.
     */
    private Map<String, ResultTableType> resultTableTypes;
    /**
     * Maps a participant to its team for the region lookup in sort; a null team leaves the row
     * without a region.
     */
    private Function<S, TeamType> abstractAthleteToTeam;

    /**
     * The age class id selects which UI infos the result mappings are read from. Only team
     * mappings get their table fetched, but the aggregator id of every mapping is collected. As a
     * result, the empty-list error fires only when there are no mappings at all. With checkResults
     * set, any missing result for those aggregators throws the warnings error carrying all
     * collected ids, and no tables are returned.
     */
    protected static List<ResultTable> getResultTables(DataRetrievalPortType dr, int ageClassId, Integer competitionId,
            boolean checkResults) throws APJRestException, ApException {
        UiInfoKey key = new UiInfoKey();
        key.setAssotiatedId(ageClassId);
        List<SpecialResultMapping> specialResultMappings = SpecialResultMapping
                .createFromUIInfo(dr.getUiInfos(Collections.singletonList(key)));
        List<ResultTable> resultTables = new ArrayList<>();
        List<Integer> resProvIDs = new ArrayList<>();
        for (SpecialResultMapping specialResultMapping : specialResultMappings) {
            if (specialResultMapping.isTeam()) {
                Holder<ResultTableType> resultTableType = new Holder<>();
                Holder<List<AssignedResultType>> results = new Holder<>();
                // The port call fills both holders, and their values go straight into the new
                // ResultTable.
                dr.getResultTable(specialResultMapping.getAssociatedAggregatorId(), resultTableType, results);
                ResultTable resultTable = new ResultTable(specialResultMapping.getId(),
                        specialResultMapping.getAssociatedAggregatorId(), specialResultMapping.getDisplayName(),
                        specialResultMapping.getOrderIndex(), resultTableType.value, results.value);
                resultTables.add(resultTable);
            }
            resProvIDs.add(specialResultMapping.getAssociatedAggregatorId());
        }
        if (resProvIDs.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.RESULT_TABLE_NOT_AGGS);
        }
        if (checkResults) {
            if (dr.getMissingResults(resProvIDs, null).size() > 0) {
                throw generateErrorWithIds(resProvIDs);
            }
        }
        return resultTables;
    }

    /**
     * Wraps the result provider ids in a context so the error can list them. The exception is
     * returned rather than thrown, so callers must throw it themselves.
     */
    @SuppressWarnings("unchecked")
    protected static APJRestException generateErrorWithIds(List<Integer> resProvIDs) {
        ResultProviderContext context = new ResultProviderContext(resProvIDs);
        return new APJRestException(KnownWebClientExceptions.RESULT_TABLE_WARNINGS, context);
    }

    /**
     * Every entry of each table whose team flag matches isTeam and that has at least one result
     * per row is handed to addToResultRows$. isTeam, getId and addToResultRows$ run inside this
     * constructor, before any subclass field initializers, so their implementations must not
     * depend on those fields.
     */
    public AbstractResultTable(List<S> abstractAthletes, List<ResultTable> resultTables,
            Map<SubTeamIdType, List<AthleteType>> relayParticipantMap, Function<S, TeamType> abstractAthleteToTeam)
            throws APJRestException {
        this.abstractAthleteToTeam = abstractAthleteToTeam;
        rows = new HashMap<Object, T>();
        resultTableTypes = new HashMap<String, ResultTableType>();

        for (ResultTable resultTable : resultTables) {
            resultTableTypes.put(resultTable.getId(), resultTable.getResultTableType());
            // Tables with the wrong team flag or zero results per row are still registered in
            // resultTableTypes above, but they add no rows.
            if ((resultTable.getResultTableType().isTeam() != this.isTeam())
                    || (resultTable.getResultTableType().getResultsPerRow() < 1)) {
                continue;
            }
            for (AssignedResultType result : resultTable.getResultTable()) {
                addToResultRows$(rows, resultTable, result, relayParticipantMap);
            }

            // The id map is rebuilt after each processed table, and every row, including rows from
            // earlier tables, is linked again. If participants share an id, the last one wins.
            Map<Object, S> abstractAthleteMap = new HashMap<Object, S>();
            for (S abstractAthlete : abstractAthletes) {
                abstractAthleteMap.put(getId(abstractAthlete), abstractAthlete);
            }
            for (Entry<Object, T> entry : rows.entrySet()) {
                entry.getValue().setAbstractAthleteFromMap(abstractAthleteMap);
            }
        }
    }

    protected abstract boolean isTeam();

    protected abstract void addToResultRows$(Map<Object, T> rows, ResultTable resultTable, AssignedResultType result,
            Map<SubTeamIdType, List<AthleteType>> relayParticipantMap) throws APJRestException;

    protected abstract Object getId(S abstractAthlete);

    protected abstract Comparator<S> getComperator();

    public ResultTableType getResultTableType(String mappingId) {
        return resultTableTypes.get(mappingId);
    }

    /**
     * Sort without regions: because groupByRegion is false, the holder is set to false and no
     * reranking happens.
     */
    public List<T> sort(String mappingIdToSort) throws ApException {
        return sort(mappingIdToSort, false, null, new Holder<>());
    }

    /**
     * When grouping, first collects the billing club of each row's team so that one ClubHelper
     * call can map club ids to regions and report through moreThanOneRegion whether several
     * regions occur. Rows then get their region and are ordered by the first result under
     * mappingIdToSort, with the subclass comparator breaking ties. They are regrouped by region
     * only if that flag is true. dr is only used when grouping.
     */
    public List<T> sort(String mappingIdToSort, boolean groupByRegion, DataRetrievalPortType dr,
            Holder<Boolean> moreThanOneRegion) throws ApException {

        List<T> result = new ArrayList<>();
        Map<Integer, GeoRegion> clubIdGeoMap;
        if (groupByRegion) {
            List<ClubShortType> clubs = new ArrayList<>();
            for (Entry<Object, T> entry : rows.entrySet()) {
                TeamType team = this.abstractAthleteToTeam.apply(entry.getValue().getAbstractAthlete());
                if (team != null) {
                    ClubShortType billingClub = team.getBillingClub();
                    if (billingClub != null) {
                        clubs.add(billingClub);
                    }
                }
            }
            clubIdGeoMap = ClubHelper.generateClubGeoRegionMap(dr, clubs, moreThanOneRegion);
        } else {
            clubIdGeoMap = new HashMap<>();
            moreThanOneRegion.value = false;
        }
        // Rows come out of a HashMap, so their order before sorting is unspecified. The stable
        // list sort fixes the order except for rows the subclass comparator also rates equal.
        for (Entry<Object, T> entry : rows.entrySet()) {
            T row = entry.getValue();
            result.add(row);
            if (groupByRegion) {
                TeamType team = this.abstractAthleteToTeam.apply(row.getAbstractAthlete());
                if (team != null) {
                    ClubShortType billingClub = team.getBillingClub();
                    if (billingClub != null) {
                        // A club id with no entry in the map passes null as the region.
                        row.setRegion(clubIdGeoMap.get(billingClub.getClubId()));
                    }
                }
            }

        }
        result.sort(new Comparator<T>() {

            @Override
            public int compare(T row0, T row1) {
                int comp = compareResult(row0.getResultsWithDisplayName(mappingIdToSort),
                        row1.getResultsWithDisplayName(mappingIdToSort));
                if (comp == 0) {
                    return getComperator().compare(row0.getAbstractAthlete(), row1.getAbstractAthlete());
                }
                return comp;
            }

            // Only the first result of each list is compared, so a non-null list must not be
            // empty. Rows without results, and rows whose result is a disqualification or info
            // entry, sort after rows with a measured result. When the types differ, a measured
            // first value goes through compareValid. When they match, distance sorts descending,
            // rank ascending, time and penalty values ascending by seconds, and info or
            // disqualified entries tie.
            private int compareResult(List<DisciplineResult> list0, List<DisciplineResult> list1) {
                if (list0 == null) {
                    return compareInvalid(list1);
                }
                AssignedResultType arg0 = list0.get(0).getResult();
                // Example: row0 with a TIME of 12.3 s against row1 with TIME_DISQ differ in type,
                // so compareValid returns -1 and row0 comes first.
                if ((list1 == null) || (arg0.getType() != list1.get(0).getResult().getType())) {
                    switch (arg0.getType()) {
                    case DISTANCE_DISQ:
                    case TIME_DISQ:
                    case INFO:
                    case INFO_STRING:
                        return compareInvalid(list1);
                    case DISTANCE:
                    case RANK:

                    case PENALTY_1:
                    case PENALTY_2:
                    case PENALTY_3:
                    case PENALTY_4:
                    case PENALTY_5:
                    case PENALTY_6:
                    case PENALTY_7:
                    case PENALTY_8:
                    case PENALTY_9:
                    case PENALTY_10:
                    case PENALTY_11:
                    case PENALTY_12:
                    case PENALTY_13:
                    case PENALTY_14:
                    case PENALTY_15:
                    case PENALTY_16:
                    case PENALTY_17:
                    case PENALTY_18:
                    case PENALTY_19:
                    case PENALTY_20:
                    case TIME:
                        return compareValid(arg0, list1);

                    }

                } else {

                    AssignedResultType arg1 = list1.get(0).getResult();
                    switch (arg0.getType()) {
                    case DISTANCE:
                        // The arguments are swapped so that the longer distance sorts first.
                        return arg1.getDistanceInMeter().compareTo(arg0.getDistanceInMeter());
                    case RANK:
                        return arg0.getRank().compareTo(arg1.getRank());

                    case PENALTY_1:
                    case PENALTY_2:
                    case PENALTY_3:
                    case PENALTY_4:
                    case PENALTY_5:
                    case PENALTY_6:
                    case PENALTY_7:
                    case PENALTY_8:
                    case PENALTY_9:
                    case PENALTY_10:
                    case PENALTY_11:
                    case PENALTY_12:
                    case PENALTY_13:
                    case PENALTY_14:
                    case PENALTY_15:
                    case PENALTY_16:
                    case PENALTY_17:
                    case PENALTY_18:
                    case PENALTY_19:
                    case PENALTY_20:
                    case TIME:
                        return arg0.getTimeInSeconds().compareTo(arg1.getTimeInSeconds());

                    case INFO:
                    case INFO_STRING:
                        // gleich
                    case DISTANCE_DISQ:
                    case TIME_DISQ:
                        return 0;
                    }
                }
                // Reached for enum constants not listed in either switch, which count as a tie.
                return 0;
            }

            // Used when row0 has no result or an invalid one. It returns 1, placing row0 after,
            // only if row1 holds a measured value; otherwise the two rows tie.
            private int compareInvalid(List<DisciplineResult> list1) {
                if (list1 == null) {
                    return 0;
                }
                AssignedResultType arg1 = list1.get(0).getResult();
                switch (arg1.getType()) {
                case DISTANCE_DISQ:
                case TIME_DISQ:
                case INFO:
                case INFO_STRING:
                    return 0;// gleich
                case DISTANCE:
                case RANK:

                case PENALTY_1:
                case PENALTY_2:
                case PENALTY_3:
                case PENALTY_4:
                case PENALTY_5:
                case PENALTY_6:
                case PENALTY_7:
                case PENALTY_8:
                case PENALTY_9:
                case PENALTY_10:
                case PENALTY_11:
                case PENALTY_12:
                case PENALTY_13:
                case PENALTY_14:
                case PENALTY_15:
                case PENALTY_16:
                case PENALTY_17:
                case PENALTY_18:
                case PENALTY_19:
                case PENALTY_20:
                case TIME:
                    return 1;
                }
                return 0;
            }

            // Used when row0 holds a measured value. Row0 goes first against a missing or invalid
            // row1, ties against DISTANCE or RANK, and against time or penalty types the seconds
            // are compared.
            private int compareValid(AssignedResultType arg0, List<DisciplineResult> list1) {
                if (list1 == null) {
                    return -1;
                }

                AssignedResultType arg1 = list1.get(0).getResult();
                switch (arg1.getType()) {
                case DISTANCE_DISQ:
                case TIME_DISQ:
                case INFO:
                case INFO_STRING:
                    return -1;
                case DISTANCE:
                case RANK:
                    return 0;
                case PENALTY_1:
                case PENALTY_2:
                case PENALTY_3:
                case PENALTY_4:
                case PENALTY_5:
                case PENALTY_6:
                case PENALTY_7:
                case PENALTY_8:
                case PENALTY_9:
                case PENALTY_10:
                case PENALTY_11:
                case PENALTY_12:
                case PENALTY_13:
                case PENALTY_14:
                case PENALTY_15:
                case PENALTY_16:
                case PENALTY_17:
                case PENALTY_18:
                case PENALTY_19:
                case PENALTY_20:
                case TIME:
                    return arg0.getTimeInSeconds().compareTo(arg1.getTimeInSeconds());

                }
                return 0;
            }

        });
        // Runs only when the region lookup reported several regions; otherwise the overall ranks
        // stay as they are.
        if (moreThanOneRegion.value) {
            rerankResult(mappingIdToSort, result);
        }
        return result;
    }

    /**
     * Per-region memory of the previous row's original rank and the region rank it received, so
     * tied rows get the same region rank.
     */
    private static class RankStatus {
        int lastOrignalRank = 0;
        int lastRegionRank = 0;
    }

    /**
     * Walks the already sorted rows and appends each one to its region's list, which keeps the
     * order within a region. A RANK result gets the row's position within its region, unless its
     * original rank equals the previous one there, in which case it repeats that region rank.
     * Example: original ranks 2, 5, 5, 9 in one region become 1, 2, 2, 4.
     */
    private void rerankResult(String mappingIdToSort, List<T> result) {
        Map<String, Entry<List<T>, RankStatus>> regionIdResults = new HashMap<>();
        for (T row : result) {
            GeoRegion geoRegion = row.getGeoRegion();
            // All rows without a region share the Z_NULL bucket.
            String id = "Z_NULL";
            if (geoRegion != null) {
                id = geoRegion.getId();
            }
            var regionListWithLastRank = regionIdResults.computeIfAbsent(id,
                    s -> Map.entry(new ArrayList<>(), new RankStatus()));
            var regionList = regionListWithLastRank.getKey();
            regionList.add(row);
            List<DisciplineResult> results = row.getResultsWithDisplayName(mappingIdToSort);
            if (results != null) {
                AssignedResultType rowresult = results.get(0).getResult();
                if (ResultValueType.RANK.equals(rowresult.getType())) {
                    Integer orginalRank = rowresult.getRank();
                    if (regionListWithLastRank.getValue().lastOrignalRank == orginalRank) {
                        rowresult.setRank(regionListWithLastRank.getValue().lastRegionRank);
                    } else {
                        rowresult.setRank(regionList.size());
                    }
                    regionListWithLastRank.getValue().lastOrignalRank = orginalRank;
                    regionListWithLastRank.getValue().lastRegionRank = rowresult.getRank();

                }
            }

        }
        // The list is refilled in place, region by region, with region ids sorted as strings.
        // Z_NULL falls into that same string order, after ids that start with a digit or a capital
        // from A to Y.
        result.clear();
        var regionIds = new ArrayList<>(regionIdResults.keySet());
        Collections.sort(regionIds);
        for (String regionId : regionIds) {
            result.addAll(regionIdResults.get(regionId).getKey());
        }

    }

}
