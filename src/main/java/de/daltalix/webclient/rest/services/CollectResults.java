/*
 * Serves REST endpoints that read and write heat results of a discipline through two web-service
 * ports: dr for reads and da for writes. Both GET methods run inside a thread-bound transaction
 * that is rolled back on every path. They load discipline and participant data, fetch stored
 * attempt results keyed by athlete or sub-team, and turn each lane slot into a ParticipantResult
 * through getParticipantResult. Lanes with no stored results are padded with blank attempts from
 * generateEmptyResults. Any exception is turned into an error response by ExceptionMapper instead
 * of being thrown.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LaneHeatType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.classes.AllHeatsResults;
import de.daltalix.webclient.rest.services.classes.HeatResults;
import de.daltalix.webclient.rest.services.classes.ParticipantResult;
import de.daltalix.webclient.rest.services.classes.PrintState;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.tools.LaneHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

@Path("/competitions/{competitionId}/disciplines/{disciplineId}/results")
public class CollectResults {

    /**
     * Read port, used for discipline, schedule, participant and result lookups; set once in the
     * constructor and shared by all requests this instance serves.
     */
    private DataRetrievalPortType dr;
    /**
     * Write port, used only by setResultForLane.
     */
    private DataAquisitionPortType da;

    public CollectResults() {
        dr = WSClients.getDataRetrievalService();
        da = WSClients.getDataAquisistionService();
    }

    @GET
    @Path("/heat/{heatNo}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(implementation = HeatResults.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getHeatResults(@PathParam("competitionId") int compId, @PathParam("disciplineId") int discId,
            @PathParam("heatNo") int heatNo) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                Holder<DisciplineType> discipline = new Holder<>();
                Holder<CompetitionType> competition = new Holder<>();
                // Fills both holders; the competition holder is what the path's compId is checked
                // against below.
                dr.getDisciplineInfo(discId, null, null, discipline, competition);
                
                // The print state is read from a UI-info key derived from the heat number and
                // stays null when the stored string is null or empty.
                String printStateStr = dr.getUiInfo(UIInfoHelper.getUIInfoKeyForHeatResultPrinted(heatNo), discId);
                PrintState printState = null;
                if (printStateStr != null && !"".equals(printStateStr)) {
                    printState = PrintState.parse(printStateStr);
                }
                // Rejects a discipline that belongs to another competition; the APJRestException
                // is turned into the error response by the catch below.
                if (competition.value.getId() != compId) {
                    throw new APJRestException(KnownWebClientExceptions.DISC_NOT_FOUND_IN_COMPETITION);
                }
                
                // Holds one blank attempt per results-per-row, e.g. 3 per row gives attempts 1, 2
                // and 3; used for lanes that have no stored results.
                List<ResultType> emptyResults = generateEmptyResults(discipline.value);
                
                Holder<List<HeatParticipantsType>> heatList = new Holder<>();
                Holder<LockType> participantsListLocked = new Holder<>();
                Holder<Integer> maxParticipantsPerHeat = new Holder<>();
                Holder<Integer> listVersion = new Holder<>();
                // Passing heatNo limits the list to that heat, unlike the null passed in
                // getAllHeatResults.
                dr.getDisciplinParticipants(discId, heatNo, false, heatList, participantsListLocked,
                        maxParticipantsPerHeat, listVersion);

                Map<SubTeamIdType, Map<Integer, AssignedResultType>> resultAttemptMap = 
                        ResultHelper.getResultAttemptMap(discId, dr, (res, type) -> res);
                List<ParticipantResult> heatResults = new ArrayList<>();
                for (HeatParticipantsType heat : heatList.value) {
                    List<VersionedParticipantsType> versionedParticipants = heat.getVersionedParticipants();
                    // Lane numbers are 1-based list positions, so the participant at index 0 is in
                    // lane 1.
                    for (int lane = 1; lane <= versionedParticipants.size(); lane++) {
                        VersionedParticipantsType part = versionedParticipants.get(lane - 1);
                        // An athlete or team with id 0 marks an unoccupied lane; it becomes null
                        // so the lane still appears in the output, with no participant and blank
                        // attempts.
                        if (part.getAthlete() != null && part.getAthlete().getAthleteId() == 0) {
                            part = null;
                        } else if (part.getTeam() != null && part.getTeam().getTeam().getTeamId() == 0) {
                            part = null;
                        }
                        heatResults.add(getParticipantResult(heatNo, discipline.value, emptyResults, resultAttemptMap, 
                                lane, part));
                    }
                }
                return Response.status(Status.OK).entity(new HeatResults(
                        discipline.value.getResultTableType(), ResultHelper.getResultChoices(dr, competition.value.getId(), discipline.value.getDisciplineId()), heatResults, printState)).build();
            } finally {
                // Runs whether the body returns or throws, so the read transaction opened above is
                // always ended before the response leaves.
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(implementation = AllHeatsResults.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getAllHeatResults(@PathParam("competitionId") int compId, @PathParam("disciplineId") int scheduleItemId) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                Holder<CompetitionType> competition = new Holder<>();
                Holder<ScheduleItemType> scheduleItem = new Holder<>();
                dr.getScheduleItemInfo(scheduleItemId, false, scheduleItem, competition);
                
                if (competition.value.getId() != compId) {
                    throw new APJRestException(KnownWebClientExceptions.DISC_NOT_FOUND_IN_COMPETITION);
                }
                
                // Tracks the highest heat number seen across all disciplines; it sets how many
                // columns each lane row gets.
                int maxHeat = 0;
                ResultTableType resultTableType = null;
                List<AbstractResults.ResultChoice> resultChoices = null;
                // Keyed by lane, then heat number, to the participant and its discipline, so a
                // slot knows which discipline's attempts and blanks to use.
                Map<Integer, Map<Integer, Map.Entry<VersionedParticipantsType, DisciplineType>>> laneParticipantResultMap = new HashMap<>();
                Map<Integer, Map<SubTeamIdType, Map<Integer, AssignedResultType>>> resultAttemptMap = new HashMap<>();
                
                Map<Integer, List<ResultType>> emptyResults = new HashMap<>();
                Set<Integer> discProcessed = new HashSet<>();
                for (PlaceOfDisciplineType place : scheduleItem.value.getDisciplinePlace()) {
                    int discId = place.getDiscipline().getDisciplineId();
                    
                    // Set.add returns false for an id already seen, so a discipline listed in
                    // several places is loaded only once.
                    if (!discProcessed.add(discId)) {
                        continue;
                    }
                    
                    Holder<DisciplineType> discipline = new Holder<>();
                    // Reuses the competition holder, so each discipline is checked against compId
                    // as well as the schedule item.
                    dr.getDisciplineInfo(discId, null, null, discipline, competition);
                    if (competition.value.getId() != compId) {
                        throw new APJRestException(KnownWebClientExceptions.DISC_NOT_FOUND_IN_COMPETITION);
                    }
                    emptyResults.put(discId, generateEmptyResults(discipline.value));

                    Holder<List<HeatParticipantsType>> heatList = new Holder<>();
                    Holder<LockType> participantsListLocked = new Holder<>();
                    Holder<Integer> maxParticipantsPerHeat = new Holder<>();
                    Holder<Integer> listVersion = new Holder<>();
                    // A null heat number requests the participants of every heat of the
                    // discipline.
                    dr.getDisciplinParticipants(discId, null, false, heatList, participantsListLocked,
                            maxParticipantsPerHeat, listVersion);
                    
                    ResultTableType newResultTableType = discipline.value.getResultTableType();
                    // The first discipline sets the table type; each later one must match it
                    // through ResultHelper.compareResultTableType or the request fails with the
                    // discipline's name.
                    if (resultTableType == null) {
                        resultTableType = newResultTableType;
                    } else if (!ResultHelper.compareResultTableType(resultTableType, newResultTableType)) {
                        throw new APJRestException(KnownWebClientExceptions.DISC_RES_MISMATCH_P1, place.getDiscipline().getFullName());
                    } else if (!newResultTableType.isAllInputsComplete()) {
                        resultTableType.setAllInputsComplete(false); // If any discipline has not all inputs complete, the combination has not all inputs complete
                    }
                    List<AbstractResults.ResultChoice> newResultChoices = ResultHelper.getResultChoices(dr, compId, discipline.value.getDisciplineId());
                    if (resultChoices == null) {
                        resultChoices = newResultChoices;
                    } else if (!resultChoices.containsAll(newResultChoices) || !newResultChoices.containsAll(resultChoices)) {
                        throw new APJRestException(KnownWebClientExceptions.DISC_RESCHOICE_MISMATCH_P1, place.getDiscipline().getFullName());
                    }
                    resultAttemptMap.put(discId, ResultHelper.getResultAttemptMap(discId, dr, (res, type) -> res));
                    
                    for (HeatParticipantsType heat : heatList.value) {
                        List<VersionedParticipantsType> versionedParticipants = heat.getVersionedParticipants();
                        for (int lane = 1; lane <= versionedParticipants.size(); lane++) {
                            VersionedParticipantsType part = versionedParticipants.get(lane - 1);
                            // Unoccupied lanes, marked by id 0, are skipped entirely here; empty
                            // grid slots are filled later.
                            if ((part.getAthlete() != null && part.getAthlete().getAthleteId() == 0) ||
                                    (part.getTeam() != null && part.getTeam().getTeam().getTeamId() == 0)) {
                                continue;
                            }
                            
                            Map<Integer, Map.Entry<VersionedParticipantsType,DisciplineType>> heatMap = laneParticipantResultMap.get(lane);
                            if (heatMap == null) {
                                heatMap = new HashMap<>();
                                laneParticipantResultMap.put(lane, heatMap);
                            }
                            int heatNo = heat.getHeatNo();
                            // Map.put returns the earlier entry, so two disciplines, or two
                            // entries, putting someone in the same lane of the same heat is
                            // rejected.
                            if (heatMap.put(heatNo, Map.entry(part, discipline.value)) != null) {
                                throw new APJRestException(KnownWebClientExceptions.DUPLICATE_LANE_OCCUPATION);
                            }

                            if (heatNo > maxHeat) {
                                maxHeat = heatNo;
                            }
                        }
                    }
                }
                
                // Both stay null only when the schedule item has no discipline places.
                if (resultTableType == null || resultChoices == null) {
                    throw new APJRestException(KnownWebClientExceptions.NO_DISCS_IN_SCHEDULE);
                }

                List<List<ParticipantResult>> laneResults = new ArrayList<>();
                int maxLane = 0;
                try {
                    // Collections.max throws NoSuchElementException on an empty key set, which
                    // happens when no lane is occupied.
                    maxLane = Collections.max(laneParticipantResultMap.keySet());
                } catch (NoSuchElementException e) {
                    // no data, maxLane stays at 0
                }
                // The lane count comes from LaneHelper using the highest occupied lane and the
                // schedule item's places, so lanes past the last occupied one may still be listed.
                for (int laneNo = 1; laneNo <= LaneHelper.getMaxLane(maxLane, scheduleItem.value.getDisciplinePlace()); laneNo++) {
                    Map<Integer, Entry<VersionedParticipantsType, DisciplineType>> map = laneParticipantResultMap.get(laneNo);
                    List<ParticipantResult> participantResults = new ArrayList<>();
                    // Each lane row gets one entry per heat from 1 to maxHeat; when maxHeat is 0
                    // every row is empty.
                    for (int heatNo = 1; heatNo <= maxHeat; heatNo++) {
                        ParticipantResult participantResult = null;
                        if (map != null) {
                            Entry<VersionedParticipantsType, DisciplineType> part = map.get(heatNo);
                            if (part != null) {
                                int disciplinID = part.getValue().getDisciplineId();
                                participantResult = 
                                        getParticipantResult(heatNo, part.getValue(), emptyResults.get(disciplinID),
                                        resultAttemptMap.get(disciplinID), laneNo, part.getKey());
                            }
                        } 

                        if (participantResult == null) {
                            // A free slot gets discipline id 0, no participant, and the blank list
                            // of whichever discipline the HashMap's iterator yields first. The map
                            // is non-empty here because the check above ensures at least one
                            // discipline was processed.
                            participantResult =  new ParticipantResult(0, laneNo, heatNo, null, emptyResults.values().iterator().next());
                        }
                        participantResults.add(participantResult);
                    }
                    laneResults.add(participantResults);
                }
                
                return Response.status(Status.OK).entity(new AllHeatsResults(resultTableType, resultChoices, laneResults)).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Builds one lane slot. A null participant, or an athlete, is looked up with a null sub-team
     * index. A team uses its team id with its sub-team index when that index is set.
     */
    private ParticipantResult getParticipantResult(int heatNo, DisciplineType discipline, List<ResultType> emptyResults,
            Map<SubTeamIdType, Map<Integer, AssignedResultType>> resultAttemptMap, int laneNo,
            VersionedParticipantsType participant) {
        int id = 0;
        Integer subTeamIndex = null;
        if (participant != null) {
            if (participant.getAthlete() == null) {
                if (participant.getTeam() != null) {
                    id = participant.getTeam().getTeam().getTeamId();
                    BigInteger subTeamIdx = participant.getTeam().getSubTeamIndex();
                    if (subTeamIdx != null) {
                        subTeamIndex = subTeamIdx.intValue();
                    }
                }
            } else {
                id = participant.getAthlete().getAthleteId();
            }
        }
        // A null participant is looked up as id 0 with no sub-team index; when nothing is stored
        // the slot gets the prebuilt blank list.
        Map<Integer, AssignedResultType> result = resultAttemptMap.get(new SubTeamIdType(id, subTeamIndex));
        ParticipantResult participantResult;
        if (result == null) {
            participantResult = new ParticipantResult(discipline.getDisciplineId(), laneNo, heatNo, participant, emptyResults);
        } else {
            List<ResultType> attemptresults = new ArrayList<>();
            // Walks the attempts from 1 to results-per-row, so the output always has one entry per
            // attempt column, in order.
            for (int attempt = 1; attempt <= discipline.getResultTableType().getResultsPerRow(); attempt++) {
                AssignedResultType attemptResult = result.get(attempt);
                // A stored attempt whose result id is 1 is replaced by a fresh blank carrying the
                // same attempt number; every other stored attempt is passed through unchanged.
                if (attemptResult.getResultId().intValue() == 1) {
                    AssignedResultType emptyResult = createEmptyResult();
                    emptyResult.setAttempt(attempt);
                    attemptresults.add(emptyResult);
                } else {
                    attemptresults.add(attemptResult);
                }
            }
            participantResult = new ParticipantResult(discipline.getDisciplineId(), laneNo, heatNo, participant,
                    attemptresults);
        }
        return participantResult;
    }

    /**
     * Each call returns a new list, so lists from different disciplines do not share their
     * elements.
     */
    private List<ResultType> generateEmptyResults(DisciplineType discipline) {
        List<ResultType> emptyResults = new ArrayList<>();
        for (int attempt = 1; attempt <= discipline.getResultTableType().getResultsPerRow(); attempt++) {
            AssignedResultType emptyResult = createEmptyResult();
            emptyResult.setAttempt(attempt);
            emptyResults.add(emptyResult);
        }
        return emptyResults;
    }

    private AssignedResultType createEmptyResult() {
        return new AssignedResultType();
    }
    
    @PUT
    @Path("/heat/{heatNo}/lane/{laneNo}/attempt/{attempt}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(implementation = ResultType.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response setResultForLane(@PathParam("competitionId") int compId, @PathParam("disciplineId") int discId,
            @PathParam("heatNo") int heatNo, @PathParam("laneNo") int laneNo, @PathParam("attempt") int attempt, ResultType result) {
        try {
            // The participant is identified only by heat and lane; the other identifying arguments
            // of setResult are passed as null.
            LaneHeatType laneHeat = new LaneHeatType();
            laneHeat.setHeatNo(heatNo);
            laneHeat.setLane(laneNo);
            
            Holder<Integer> athleteTeamIDret = new Holder<>();
            Holder<Boolean> notAParticipantWarning = new Holder<>();
            Holder<Integer> resultID = new Holder<>();
            
            // The output holders are filled by the port, but their values are not used and the
            // response echoes the submitted result.
            da.setResult(discId, null, null, laneHeat, null, null, null, result, attempt,
                    athleteTeamIDret, notAParticipantWarning, resultID);
        
            return Response.status(Status.OK).entity(result).build();
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

}
