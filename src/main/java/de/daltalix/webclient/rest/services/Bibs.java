/*
 * Serves REST endpoints under a competition's bibs path that read bib information, clear every
 * athlete's bib, generate consecutive bibs (optionally in fixed-size blocks per team) and import
 * bibs from an uploaded CSV. Each endpoint starts a transaction for the current thread through
 * WSClients and then works through the three ports held in the fields. The writing endpoints
 * commit only when all their work has succeeded and roll back otherwise. The three endpoints that
 * change bibs pass ignorePrinted and the Password header to PasswordHelper before touching any
 * data. An exception that escapes the inner transaction block is turned into an error response by
 * ExceptionMapper.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignmentWarningType;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.CSVImportErrors;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.LineError;
import de.daltalix.webclient.rest.messages.WebClientMessages;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.BibGenerationParameters;
import de.daltalix.webclient.rest.services.classes.BibInfo;
import de.daltalix.webclient.rest.services.common.BibHelper;
import de.daltalix.webclient.rest.services.common.PasswordHelper;
import de.daltalix.webclient.rest.services.common.ProgressNotificationHelper;
import de.daltalix.webclient.rest.services.helper.BibSortComparator;
import de.daltalix.webclient.rest.services.helper.CsvHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Path("/competitions/{competitionId}/bibs")
public class Bibs {

    /**
     * Port clients fetched from WSClients when the resource instance is created and shared by its
     * endpoints; in this class dr is only read from, da only writes bibs and cm only receives
     * progress updates.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
    private DataAquisitionPortType da = WSClients.getDataAquisistionService();
    private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();

    @GET
    @Path("/infos")
    @Produces({"application/json"})
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/json", schema = @Schema(implementation = BibInfo.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getBibInfos(@PathParam("competitionId") int compId) throws ApException {
        try {
            // Only a read happens here, so the transaction is always ended by the rollback in the
            // finally block, whether the lookup succeeds or throws.
            WSClients.startTransactionForCurrentThread(true);
            try {
                BibInfo bibInfo = BibHelper.getBibInfo(dr, compId);

                return Response.status(Response.Status.OK).entity(bibInfo).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();

            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }


    @DELETE
    @Consumes({"application/json"})
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response removeBibs(@PathParam("competitionId") Integer compId,
                               @QueryParam("forceRemoveResults") Boolean forceRemoveResults,
                               @QueryParam("ignorePrinted") Boolean ignorePrinted,
                               @HeaderParam("Password") String password,
                               @HeaderParam("statusCallbackClientId") String statusCallbackClientId,
                               @HeaderParam("statusCallbackReference") String statusCallbackReference
    ) {
        try {
            // The callback client id and reference are passed when the transaction starts;
            // progress is then reported through cm while athletes are processed.
            WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
            try {
                // Checked before anything is read or changed, so a rejected password leaves every
                // bib as it was.
                PasswordHelper.checkPasswordIfPrinted(dr, compId, Boolean.TRUE.equals(ignorePrinted), password);

                // Copied into a new list; generateBibs uses the same call and needs a list it can
                // edit.
                List<AthleteType> athletes = new ArrayList<>(dr.getAthletes(compId, null, null, null,null, null, null));
                if(athletes.isEmpty()) {
                    // A competition without athletes is reported as an error instead of answering
                    // 204 after doing nothing.
                    throw new APJRestException(KnownWebClientExceptions.NO_ATHLETES);
                }

                // The step count athletes.size()+1 covers one step per athlete plus this loading
                // step, e.g. 41 for 40 athletes; the calls in the loop pass null instead of a
                // count.
                ProgressNotificationHelper.updateProgressInformation(cm, 1.0, (double)(athletes.size()+1), WebClientMessages.LOAD_PARTICIPANTS_PROGRESS);

                if(!athletes.isEmpty()) {
                    for(AthleteType athlete: athletes) {
                        // A null bib clears the athlete's bib; forceRemoveResults is passed on
                        // unchanged and may be null when the query parameter is absent.
                        da.setBibToAthlete(athlete.getAthleteId(), null, true, true, forceRemoveResults);
                        ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.REMOVE_BIBS_PROGRESS);
                    }
                }

                // Committed only after every athlete was cleared, so a failure on any athlete
                // leaves all bibs unchanged.
                WSClients.commitTransactionForCurrentThread();

                return Response.status(Response.Status.NO_CONTENT).build();
            } catch(Exception e) {
                // Rolled back here and rethrown so the outer catch still builds the error
                // response.
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }

        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    @POST
    @Consumes({"application/json"})
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response generateBibs(@PathParam("competitionId") Integer compId,
                                 @QueryParam("forceRemoveResults") Boolean forceRemoveResults,
                                 @QueryParam("ignorePrinted") Boolean ignorePrinted,
                                 BibGenerationParameters bibGenerationParameters,
                                 @HeaderParam("Password") String password,
                                 @HeaderParam("statusCallbackClientId") String statusCallbackClientId,
                                 @HeaderParam("statusCallbackReference") String statusCallbackReference
    ) {
        try {
            WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
            try {
                PasswordHelper.checkPasswordIfPrinted(dr, compId, Boolean.TRUE.equals(ignorePrinted), password);

                List<AthleteType> athletes = new ArrayList<>(dr.getAthletes(compId, null, null, null,null, null, null));
                if(athletes.isEmpty()) {
                    throw new APJRestException(KnownWebClientExceptions.NO_ATHLETES);
                }

                ProgressNotificationHelper.updateProgressInformation(cm, 1.0, (double)(athletes.size()+1), WebClientMessages.LOAD_BIBS_PROGRESS);

                // The start bib is the first number handed out and the base of every team block;
                // values below 1 are rejected before any bib is written.
                int curBib = bibGenerationParameters.getStartBib();
                if(curBib<1) {
                    throw new APJRestException(KnownWebClientExceptions.BIB_RANGE_UNDERSHOOT);
                }

                // Null means plain consecutive numbering over all athletes with no team blocks.
                Integer fixedTeamRange = bibGenerationParameters.getFixedTeamRange();

                if(fixedTeamRange != null) {
                    // for teams with more athletes than the range size:
                    // if at most <fixedTeamRange> athletes have registrations, remove the bibs of the team's athletes
                    // and take the registered athletes instead; otherwise collect a warning
                    List<TeamAssignmentWarningsType> warnings = new ArrayList<>();
                    List<TeamType> teams = dr.getTeams(compId, null,null,null );
                    // The progress count is sent again to add one step per team to the total.
                    ProgressNotificationHelper.updateProgressInformation(cm, 1.0, (double)(athletes.size()+teams.size()+1), WebClientMessages.LOAD_BIBS_PROGRESS);

                    for(TeamType team: teams) {
                        // Teams with no more athletes than the block size fit their block and need
                        // no change.
                        if(team.getNoOfAthletes() > fixedTeamRange) {
                            List<AthleteType> athletesWithRegistrations = dr.getAthletesWithRegistrations(team.getTeamId());
                            // More registered athletes than the block size cannot fit; a warning
                            // is recorded and checking goes on, so the response lists every such
                            // team.
                            if(athletesWithRegistrations.size() > fixedTeamRange) {
                                TeamAssignmentWarningsType teamAssignmentWarningsType = new TeamAssignmentWarningsType();
                                teamAssignmentWarningsType.setTeam(team);
                                AssignmentWarningType warning = new AssignmentWarningType();
                                warning.setWarningType(AssignmentWarningTypeType.TOO_MANY_REGISTERED_STARTERS_IN_TEAM);
                                teamAssignmentWarningsType.getWarnings().add(warning);
                                warnings.add(teamAssignmentWarningsType);
                            } else {
                                // Drops this team's athletes from the list and clears their bibs;
                                // removing through the iterator avoids a
                                // ConcurrentModificationException while looping.
                                for(Iterator<AthleteType> iterator = athletes.iterator(); iterator.hasNext();) {
                                    AthleteType ath = iterator.next();
                                    if(Objects.equals(team.getTeamId(), getTeamId(ath))) {
                                        da.setBibToAthlete(ath.getAthleteId(), null, true, true, forceRemoveResults);
                                        iterator.remove();
                                    }
                                }

                                // The registered athletes take the team's place, so only they
                                // receive bibs from the team's block.
                                athletes.addAll(athletesWithRegistrations);
                            }
                        }
                        ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.CHECK_TEAMS_PROGRESS);
                    }

                    if(!warnings.isEmpty()) {
                        // Thrown only after all teams were checked; caught below and answered with
                        // status 412.
                        throw new TeamAssignmentWarningsValidationException(warnings);
                    }

                }

                // The numbering below treats each run of consecutive athletes with the same team
                // id as one group, so it relies on this ordering keeping a team's athletes
                // together.
                athletes.sort(new BibSortComparator());
                if(!athletes.isEmpty()) {
                    // lastTeamId holds the team of the group being numbered; teamCount counts
                    // blocks used so far, including blocks passed over by an overlong group.
                    Integer lastTeamId = 0;
                    Integer teamCount = 0;
                    for (AthleteType athlete : athletes) {
                        Integer teamId = getTeamId(athlete);
                        if(fixedTeamRange != null) {
                            if (!Objects.equals(lastTeamId, teamId)) {
                                // Block n starts at startBib + n * fixedTeamRange, e.g. startBib 1
                                // and range 10 give blocks starting at 1, 11, 21.
                                int blockStart = bibGenerationParameters.getStartBib() + teamCount * fixedTeamRange;
                                // A group that ran past its block moves the next block to the
                                // first block boundary after its last bib.
                                while (fixedTeamRange > 0 && blockStart < curBib) {
                                    teamCount++;
                                    blockStart += fixedTeamRange;
                                }
                                // Example with startBib 1 and range 10: a team of 3 gets 1-3; a
                                // team-less group of 12 gets 11-22; for the next team blockStart
                                // 21 is below 23, so it moves to 31 and teamCount ends at 4.
                                curBib = blockStart;
                                teamCount++;
                                lastTeamId = teamId;
                            }
                        }
                        // Within a group the bibs simply count up from the block start.
                        da.setBibToAthlete(athlete.getAthleteId(), curBib, true, true, forceRemoveResults);
                        curBib++;
                        ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.ASSIGN_PARTICIPANTS_PROGRESS);
                    }
                }

                // Commits the clearing done during the team check together with the new bibs.
                WSClients.commitTransactionForCurrentThread();

                return Response.status(Response.Status.NO_CONTENT).build();
            } catch(Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                // The warnings are answered with 412 after the rollback, which also undoes bibs
                // cleared during the team check.
                if(e instanceof TeamAssignmentWarningsValidationException) {
                    return Response.status(Response.Status.PRECONDITION_FAILED).entity(((TeamAssignmentWarningsValidationException) e).getWarnings()).build();
                }
                // Any other exception goes to the outer catch and ExceptionMapper.
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Returns null for athletes without a team; such athletes match no team and, in block mode,
     * form their own group.
     */
    private Integer getTeamId(AthleteType ath) {
        Integer teamId = null;
        if(ath.getTeam() != null) {
            teamId = ath.getTeam().getTeamId();
        }
        return teamId;
    }

    @PUT
    @Consumes({"text/csv"})
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(responseCode = "400", description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CSVImportErrors.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response uploadBibs(@PathParam("competitionId") Integer compId,
                               @QueryParam("skipLinesWithError") Boolean skipLinesWithError,
                               @QueryParam("forceRemoveResults") Boolean forceRemoveResults,
                               @QueryParam("ignorePrinted") Boolean ignorePrinted,
                               @HeaderParam("Password") String password,
                               InputStream csvStream) {
        try {
            // An absent flag means strict mode: any line error rolls the whole import back.
            if(skipLinesWithError==null) {
                skipLinesWithError = false;
            }

            // Collects the line counts and line errors; it becomes the 400 response body when
            // errors are not skipped.
            final CSVImportErrors importError = new CSVImportErrors();

            // No callback headers are taken here, so this import sends no progress updates.
            WSClients.startTransactionForCurrentThread(false);

            try {
                PasswordHelper.checkPasswordIfPrinted(dr, compId, Boolean.TRUE.equals(ignorePrinted), password);

                // remove all existing bibs
                Map<Integer, AthleteType> idAthleteMap = new HashMap<>();
                List<AthleteType> athletes = dr.getAthletes(compId, null, null, null,null, null, null);
                // Every existing bib is cleared first in the same transaction, so a rolled-back
                // import restores the old bibs.
                for(AthleteType athlete : athletes) {
                    // Athletes are looked up by barcode; if two share a barcode, the later one
                    // replaces the earlier in the map.
                    idAthleteMap.put(athlete.getBarcode(), athlete); // ID==barcode von AP
                    da.setBibToAthlete(athlete.getAthleteId(), null, true,true, forceRemoveResults);
                }

                int lineNo = 1; // line 1 is the header
                // Read CSV and set Bibs
                List<String> mandatoryColumns = Arrays.asList("ID", "Startnummer");

                // Each row arrives as a map from column name to value; only the ID and Startnummer
                // columns are used.
                for(Map<String, String> csvLine : CsvHelper.scanCSV(csvStream, mandatoryColumns, importError)) {

                    lineNo++;

                    importError.incLinesOverall();
                    String id = csvLine.get("ID");
                    String bib = csvLine.get("Startnummer");
                    // A missing value in either mandatory column is reported as
                    // EMPTY_REQUIRED_FIELD for that column.
                    if(id!=null) {
                        if(bib!=null) {
                            AthleteType athleteType = null;
                            try {
                                // The ID is trimmed before parsing; an ID that no athlete's
                                // barcode matches leaves athleteType null.
                                athleteType = idAthleteMap.get(Integer.valueOf(id.trim()));
                            } catch(NumberFormatException e) {
                                importError.addLineError(new LineError(KnownWebClientExceptions.INVALID_NUMBER, lineNo, "ID", csvLine));
                            }
                            if(athleteType != null) {
                                // A bib made only of spaces is reported as EMPTY_BIB and the rest
                                // of the line is skipped.
                                if("".equals(bib.trim())) {
                                    importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_BIB, lineNo, "Startnummer", csvLine));
                                    continue;
                                }
                                try {
                                    // Trimmed text such as " 42 " becomes 42; unlike the clearing
                                    // calls, all three flags are false here, so forceRemoveResults
                                    // does not apply to the new bibs.
                                    da.setBibToAthlete(athleteType.getAthleteId(), Integer.valueOf(bib.trim()), false, false, false);
                                    importError.incLinesOk();
                                } catch(NumberFormatException e) {
                                    importError.addLineError(new LineError(KnownWebClientExceptions.INVALID_NUMBER, lineNo, "Startnummer", csvLine));
                                }
                            } else {
                                importError.addLineError(new LineError(KnownWebClientExceptions.ATHLETE_NOT_FOUND_FOR_ID, lineNo, "ID", csvLine));
                            }


                        } else {
                            importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, "Startnummer", csvLine));
                        }
                    } else {
                        importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, "ID", csvLine));
                    }
                }

                // In skip mode the import commits despite errors; athletes whose lines failed keep
                // no bib, since all bibs were cleared above.
                if( skipLinesWithError || importError.getLineErrors().isEmpty()) {
                    WSClients.commitTransactionForCurrentThread();
                } else {
                    WSClients.rollbackTransactionForCurrentThread();
                    // The 400 body carries the line counts and every line error, and the rollback
                    // also undoes the clearing of bibs.
                    return Response.status(Response.Status.BAD_REQUEST).entity(importError).build();
                }

            } catch(Exception e) {
                // Any other failure rolls back the clearing and partial assignment before
                // ExceptionMapper builds the response.
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }

            // Reached only after the commit above.
            return Response.status(Response.Status.NO_CONTENT).build();

        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }
}
