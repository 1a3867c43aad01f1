/*
 * Exposes REST endpoints under a competition's participants path that read and change participant
 * data through four web-service ports: data retrieval, competition management, data acquisition
 * and discipline setup. Two DELETE endpoints compact heat numbers and positions across a list of
 * disciplines. A JSON endpoint hands a JTFO payload to the competition service and then restores
 * squad membership by external team ID. A CSV endpoint replaces previously CSV-imported athletes
 * line by line, and a GET export writes athletes or a blank team form with the same column labels
 * the CSV import reads. Each endpoint works inside a thread-bound transaction opened through
 * WSClients, and the write paths commit only on success and roll back on any exception, which
 * ExceptionMapper turns into the response.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteInfoDataType;
import de.daltalix.daltalix.junior.AthleteNameType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.OverridePolicyType;
import de.daltalix.daltalix.junior.ParticipantsImportStreamFormatType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.PosAssignmentsType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.StarterInformationType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.junior.competitionmanagement.CompetitionManagementServiceSkeleton;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.CSVImportErrors;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.LineError;
import de.daltalix.webclient.rest.messages.WebClientMessages;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.BibHelper;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.DisciplinePlaceHelper;
import de.daltalix.webclient.rest.services.common.FileOperationHelper;
import de.daltalix.webclient.rest.services.common.PasswordHelper;
import de.daltalix.webclient.rest.services.common.ProgressNotificationHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.helper.BibSortComparator;
import de.daltalix.webclient.rest.services.helper.CsvHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.servlet.ServletContext;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;

/**
 * The {competitionId} path segment binds to each endpoint's compId parameter, but the heat and
 * position gap endpoints work only from the discipline IDs in the request body.
 */
@Path("competitions/{competitionId}/participants")
public class Participants {

	/**
	 * Lower-case gender words. The CSV import compares them with the trimmed, lower-cased cell,
	 * and the export writes them back, so an exported gender column is accepted on re-import
	 * alongside the short forms "w" and "m".
	 */
	private static final String FEMALE_VALUE = "weiblich";
	private static final String MALE_VALUE = "männlich";
	/**
	 * Service ports taken from WSClients when the instance is built; every endpoint calls them
	 * between starting and ending a thread-bound transaction.
	 */
	private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
	private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();
	private DataAquisitionPortType da = WSClients.getDataAquisistionService();
	private DisciplinSetupPortType ds = WSClients.getDisciplinSetupService();
	/**
	 * Column headers shared by export and import. The import looks up cells by these exact
	 * strings, so renaming one stops files exported earlier from being read.
	 */
	public static final String ID_LABEL = "ID";
	public static final String BIB_LABEL = "Startnummer";
	private static final String GIVENNAME_LABEL = "Vorname";
	private static final String SURNAME_LABEL = "Nachname";
	private static final String YOB_LABEL = "Jahrgang";
	private static final String GENDER_LABEL = "Geschlecht";
	private static final String AC_LABEL = "Wettkampf";
	private static final String TEAM_LABEL = "Mannschaft";
	private static final String ALIAS_LABEL = "Mannschaftseigenname";
	private static final String SQUAD_LABEL = "Riege";

	/**
	 * Prefix of the external system ID given to each CSV-imported athlete ("CSV_" plus the line
	 * number). The next CSV import removes every athlete whose ID starts with it, so a re-import
	 * replaces the earlier rows rather than adding to them.
	 */
	private static final String CSV_PREFIX = "CSV_";

	/**
	 * Injected by the JAX-RS runtime and handed to the competition management skeleton before the
	 * JTFO import.
	 */
	@Context
	private ServletContext servletContext;

	/**
	 * Renumbers heats so the heats used by any of the given disciplines become 1..n without holes.
	 * All disciplines are shifted by the same amount, so heats that belong together across
	 * disciplines stay aligned. Example: occupied heats {2, 5} become 1 and 2. A null body returns
	 * 204 without opening a transaction; an empty list commits without changes.
	 */
	@DELETE
	@Path("/heat/gaps")
	@ApiResponses({
		@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))) })
	public Response closeHeatGaps(@PathParam("competitionId") int compId, List<Integer> disciplineIds) {
		try {

			if (disciplineIds == null) {
				return Response.noContent().build();
			}

			WSClients.startTransactionForCurrentThread(false);

			try {

				// Union of heat numbers across all disciplines: a heat counts as occupied if any
				// discipline's list contains that heat number.
				Set<Integer> occupiedHeats = new HashSet<>();
				int maxHeat = 0;

				for (Integer discId : disciplineIds) {
					Holder<List<HeatParticipantsType>> heatList = new Holder<List<HeatParticipantsType>>();
					Holder<LockType> participantsListLocked = new Holder<LockType>();
					Holder<Integer> maxParticipantsPerHeat = new Holder<Integer>();
					Holder<Integer> listVersion = new Holder<Integer>();
					dr.getDisciplinParticipants(discId.intValue(), null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);

					for (HeatParticipantsType heat : heatList.value) {
						int heatNo = heat.getHeatNo();
						occupiedHeats.add(heatNo);
						if (heatNo > maxHeat) {
							maxHeat = heatNo;
						}
					}
				}

				// Walks heat numbers upwards while the set still holds the original numbers; each
				// heat moved down is removed so it isn't found again. Trace with {1, 3, 4}: 1 is
				// kept, 2 is free so 3 moves to 2, 3 is now free so 4 moves to 3, 4 finds nothing
				// further and the loop stops.
				int shiftOffset = 0;
				for (int heatNo = 1; heatNo <= maxHeat; heatNo++) {
					// remove doubles as the membership test and drops a heat that stays where it
					// is.
					if (!occupiedHeats.remove(heatNo)) {
						Integer nextHeat = findNextItem(heatNo + 1, maxHeat, occupiedHeats);
						if (nextHeat == null) {
							// no more heats to shift, done.
							break;
						} else {
							// Distance from the free number to the next occupied heat; shiftHeat
							// moves nextHeat to nextHeat minus this offset, which is exactly
							// heatNo.
							shiftOffset = nextHeat.intValue() - heatNo;
							shiftHeat(disciplineIds, nextHeat, shiftOffset);
							occupiedHeats.remove(nextHeat);
						}
					}
				}

				// Reached only when every shift succeeded; any exception rolls back all shifts
				// made so far and is rethrown to the outer handler.
				WSClients.commitTransactionForCurrentThread();
			} catch (Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}

			return Response.noContent().build();
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}

	/**
	 * Moves one heat number from heatNo to heatNo - shiftOffset, calling the service for every
	 * listed discipline whether or not that discipline uses the heat.
	 */
	private void shiftHeat(List<Integer> disciplineIds, Integer heatNo, int shiftOffset) throws ApException {
		for (Integer discId : disciplineIds) {
			ds.shiftHeat(discId.intValue(), BigInteger.valueOf(heatNo.intValue()), BigInteger.valueOf(heatNo.intValue() - shiftOffset));
		}
	}

	/**
	 * Moves the participant at 0-based index pos of heat heatNo to a new position in every
	 * discipline of the map. The map holds the lists read before any shifting, so pos always
	 * refers to the original index. The position sent is 1-based: for pos 3 and shiftOffset 2 it
	 * is 3 + 1 - 2 = 2, i.e. index 1. Lists shorter than pos + 1 are skipped.
	 */
	private void shiftPosition(Map<Integer, List<HeatParticipantsType>> disciplineIdParticipantMap, Integer heatNo, Integer pos, int shiftOffset)
			throws ApException {
		for (Entry<Integer, List<HeatParticipantsType>> discParts : disciplineIdParticipantMap.entrySet()) {
			for (HeatParticipantsType heatParticipantsType : discParts.getValue()) {
				if (heatParticipantsType.getHeatNo() == heatNo.intValue() && pos.intValue() < heatParticipantsType.getVersionedParticipants().size()) {
					VersionedParticipantsType part = heatParticipantsType.getVersionedParticipants().get(pos.intValue());

					// An athlete or team with ID 0 marks an empty slot and is skipped; a slot with
					// neither keeps id at 0 and sends nothing.
					int id = 0;
					BigInteger subTeamIndex = null;

					AthleteType athlete = part.getAthlete();
					if (athlete != null) {
						if (athlete.getAthleteId() == 0) {
							// empty position, nothing to set
							continue;
						}
						id = athlete.getAthleteId();
					}
					TeamWithAthletesType team = part.getTeam();
					if (team != null) {
						if (team.getTeam().getTeamId() == 0) {
							// empty position, nothing to set
							continue;
						}
						id = team.getTeam().getTeamId();
						// Team entries also carry their sub-team index for the position
						// assignment; athlete entries leave it null.
						subTeamIndex = team.getSubTeamIndex();
					}

					if (id != 0) {
						PosAssignmentsType assignment = new PosAssignmentsType();
						assignment.setAthleteOrTeamID(id);
						assignment.setPositionIndex(pos.intValue() + 1 - shiftOffset);
						assignment.setSubTeamIndex(subTeamIndex);
						ds.setPosition(discParts.getKey().intValue(), Collections.singletonList(assignment), false);
					}
				}
			}
		}
	}

	/**
	 * Returns the smallest value in set within startNo..max inclusive, or null if there is none;
	 * e.g. startNo 3, max 6 and set {5, 6} give 5.
	 */
	private static Integer findNextItem(int startNo, int max, Set<Integer> set) {
		for (int item = startNo; item <= max; item++) {
			if (set.contains(item)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Closes empty positions inside each heat without renumbering heats. A position counts as
	 * taken if any of the given disciplines has a non-empty participant at that index, and each
	 * free index receives the next taken one. A null body returns 204 without a transaction.
	 */
	@DELETE
	@Path("/position/gaps")
	@ApiResponses({
		@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))) })
	public Response closePositionGaps(@PathParam("competitionId") int compId, List<Integer> disciplineIds) {
		try {

			if (disciplineIds == null) {
				return Response.noContent().build();
			}

			WSClients.startTransactionForCurrentThread(false);

			try {

				// Per heat number, these hold the indexes taken in any discipline and the longest
				// list length seen for that heat.
				Map<Integer, Set<Integer>> heatOccupiedPositionsMap = new HashMap<>();
				Map<Integer, Integer> heatMaxPosition = new HashMap<>();
				// Keeps the lists as first read. shiftPosition resolves original indexes against
				// them, so they must not be refreshed between shifts.
				Map<Integer, List<HeatParticipantsType>> disciplineIdParticipantMap = new HashMap<>();

				int maxHeat = 0;

				for (Integer discId : disciplineIds) {
					Holder<List<HeatParticipantsType>> heatList = new Holder<List<HeatParticipantsType>>();
					Holder<LockType> participantsListLocked = new Holder<LockType>();
					Holder<Integer> maxParticipantsPerHeat = new Holder<Integer>();
					Holder<Integer> listVersion = new Holder<Integer>();
					dr.getDisciplinParticipants(discId.intValue(), null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);
					disciplineIdParticipantMap.put(discId, heatList.value);

					for (HeatParticipantsType heat : heatList.value) {
						int heatNo = heat.getHeatNo();

						if (heatNo > maxHeat) {
							maxHeat = heatNo;
						}
						// Keyed by heat number only, so with several disciplines the longest
						// list sets the length.
						heatMaxPosition.merge(heatNo, heat.getVersionedParticipants().size(), Math::max);

						// index is the 0-based slot in the heat's list and counts empty slots too,
						// so it matches the index shiftPosition reads.
						int index = 0;
						for (VersionedParticipantsType part : heat.getVersionedParticipants()) {

							if (!isEmpty(part)) {
								Set<Integer> occupiedPositions = heatOccupiedPositionsMap.get(heatNo);

								if (occupiedPositions == null) {
									occupiedPositions = new HashSet<>();
									heatOccupiedPositionsMap.put(heatNo, occupiedPositions);
								}

								occupiedPositions.add(index);
							}

							index++;
						}
					}
				}

				int shiftOffset = 0;
				for (int heatNo = 1; heatNo <= maxHeat; heatNo++) {
					// Heats with no taken position, including heat numbers absent from the map,
					// are skipped entirely.
					Set<Integer> occupiedPositions = heatOccupiedPositionsMap.remove(heatNo);
					if (occupiedPositions != null) {
						Integer maxPos = heatMaxPosition.get(heatNo);
						// Runs up to maxPos inclusive; index maxPos lies past every list and is
						// never taken. Trace for taken {0, 2, 3} in a list of 4: 0 stays, 1 is
						// free so 2 moves to 1, 2 is now free so 3 moves to 2, 3 finds nothing and
						// the loop stops.
						for (int pos = 0; pos <= maxPos.intValue(); pos++) {
							if (!occupiedPositions.remove(pos)) {
								Integer nextPos = findNextItem(pos + 1, maxPos, occupiedPositions);
								if (nextPos == null) {
									// no more positions to shift, done.
									break;
								} else {
									shiftOffset = nextPos.intValue() - pos;
									shiftPosition(disciplineIdParticipantMap, heatNo, nextPos, shiftOffset);
									occupiedPositions.remove(nextPos);
								}
							}
						}
					}
				}

				WSClients.commitTransactionForCurrentThread();
			} catch (Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}

			return Response.noContent().build();
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}

	/**
	 * An entry is empty when its athlete or team has ID 0, or when it has neither; the athlete is
	 * checked first.
	 */
	private static boolean isEmpty(VersionedParticipantsType part) {
		AthleteType athlete = part.getAthlete();
		if (athlete != null) {
			return athlete.getAthleteId() == 0;
		}
		TeamWithAthletesType team = part.getTeam();
		if (team != null) {
			return team.getTeam().getTeamId() == 0;
		}

		return true;
	}

	/**
	 * Imports a JTFO 1.0 payload and keeps teams in the squads they were in before. Squad
	 * membership is saved first, keyed by each team's external competition system ID, because it
	 * is matched by that ID against the teams read after the import. Each imported team is then
	 * put back at its old position in its old squad, remaining teams get a squad per age class,
	 * schedule items using matrix squad assignment are auto-distributed, and the registration
	 * warnings return with 200.
	 */
	@POST
	@Path("/jtfoimport")
	@Consumes({
		MediaType.APPLICATION_JSON })
	@ApiResponses({
		@ApiResponse(responseCode = "200", description = "Warning", content = @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = TeamAssignmentWarningsType.class)))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))) })
	public Response importJTFOParticipants(@PathParam("competitionId") int compId, @QueryParam("overridePolicy") OverridePolicyType overridePolicy,
			@HeaderParam("Password") String password, @HeaderParam("statusCallbackClientId") String statusCallbackClientId,
			@HeaderParam("statusCallbackReference") String statusCallbackReference, InputStream stream) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);

			try {
				// Must run before the import: besides building the map, it empties each saved
				// squad's team list so the loop below can refill it with the team IDs read after
				// the import.
				Map<String, Entry<SquadType, Integer>> teamIdSquadPositionMap = getTeamSquadMap(compId); // save squad - team assignments

				PasswordHelper.checkPasswordIfPrinted(dr, compId, true, password);

				ProgressNotificationHelper.updateProgressInformation(cm, null, 1.0, WebClientMessages.LOADING_IMPORT_DATA_PROGRESS);

				// import competition, teams, squads and participants
				try {
					((CompetitionManagementServiceSkeleton) cm).setServletContext(servletContext);
					// The whole body is read into memory and decoded as UTF-8 before it is passed
					// on as one string.
					cm.importParticipants(compId, ParticipantsImportStreamFormatType.JTFO_1_0, new String(stream.readAllBytes(), Charset.forName("UTF-8")), overridePolicy);
				} catch (IOException e) {
					throw new APJRestException(KnownWebClientExceptions.IMPORT_IO_ERROR, e);
				}

				Set<Integer> affectedTeamIds = new HashSet<>();
				Set<TeamType> teamsWithoutSquad = new HashSet<>();
				Set<SquadType> squadToFill = new HashSet<>();

				// put squads again into saved field based on team-id to assign the right squad
				for (TeamType team : dr.getTeams(compId, null, null, null)) {
					affectedTeamIds.add(team.getTeamId());

					// Teams whose external ID was in no squad before are collected for
					// addUnassignedTeamsToSquad.
					Entry<SquadType, Integer> squadPosition = teamIdSquadPositionMap.get(team.getExternalCompetitionSystemId());
					if (squadPosition == null) {
						teamsWithoutSquad.add(team);
					} else {
						// A fresh TeamType carries only the ID and the saved 0-based index in
						// barcode, which the sort below uses.
						TeamType teamType = new TeamType();
						teamType.setTeamId(team.getTeamId());
						teamType.setBarcode(squadPosition.getValue()); // remembers the former position within the squad
						squadPosition.getKey().getAssignedTeams().add(teamType);

						squadToFill.add(squadPosition.getKey());
					}
				}

				Set<Integer> ageClassIdsWithTeamsInSquad = new HashSet<>();

				// Splits a quarter of the progress range into equal steps: one per squad plus a
				// fixed share for the later stages. With 4 squads each step is 0.25 / 16 =
				// 0.015625.
				double squadProgressStep = 0.25 / (squadToFill.size() + 12); // Teams without squad consume assumed 6 steps

				// set squads with their teams to the webservice
				for (SquadType squad : squadToFill) {
					ageClassIdsWithTeamsInSquad.add(squad.getAgeClass().getAgeClassId());
					// Restores the old order before the ID list is sent. Squads here come only
					// from the saved map, so every team in them has the index set.
					Collections.sort(squad.getAssignedTeams(), (a, b) -> a.getBarcode().compareTo(b.getBarcode()));
					ProgressNotificationHelper.updateProgressInformation(cm, squadProgressStep, null, WebClientMessages.SQUAD_PROGRESS_P1, String.valueOf(squad.getOrderIndex()));
					da.modifySquad(squad.getSquadId(), squad, squad.getAgeClass().getAgeClassId(), squad.getAssignedTeams().stream().map(t -> t.getTeamId()).collect(Collectors.toList()),
							false, false, false, false, false);
				}

				ProgressNotificationHelper.updateProgressInformation(cm, squadProgressStep, null, WebClientMessages.TEAM_WITHOUT_SQUAD_PROGRESS);
				// add now teams without squad // sets assignedTeams
				addUnassignedTeamsToSquad(compId, teamsWithoutSquad, ageClassIdsWithTeamsInSquad, squadProgressStep * 6);

				ProgressNotificationHelper.updateProgressInformation(cm, squadProgressStep, null, WebClientMessages.UPDATE_PARTICIPANTLISTS_PROGRESS);
				// Takes each schedule item once if at least one of its discipline places uses
				// matrix squad assignment; the set removes duplicates across schedules.
				Set<Integer> scheduleItemIds = new HashSet<>();
				for (DisciplinePlaceScheduleType dps : dr.getDisciplinePlaceSchedules(compId, null)) {
					for (ScheduleItemType si : dps.getScheduleItems()) {
						for (PlaceOfDisciplineType place : si.getDisciplinePlace()) {
							if (SquadAssignmentType.SCHEDULE_MATRIX.equals(place.getDiscipline().getSquadAssignment())) {
								scheduleItemIds.add(si.getScheduleItemId());
								// at least one of the disciplines of the schedule item uses squad information --> run auto distribution for this discipline place schedule,filtered by schedule item
								break;
							}
						}
					}
				}

				ProgressNotificationHelper.updateProgressInformation(cm, squadProgressStep * 2, null, WebClientMessages.UPDATE_PARTICIPANTLISTS_PROGRESS);
				// Runs after all squads are set, so the distribution sees both the restored and
				// the newly created squads.
				ds.autoDistributeDisciplineList(new ArrayList<>(scheduleItemIds), true);

				String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

				ProgressNotificationHelper.updateProgressInformation(cm, squadProgressStep, null, WebClientMessages.VALIDATE_REGISTRATIONS_PROGRESS);
				// Validates every team of the competition, not only those from the payload, then
				// removes the basic warnings for this sport before they are returned.
				List<TeamAssignmentWarningsType> warnings = dr.validateTeamDisciplineParticipations(new ArrayList<>(affectedTeamIds));

				ParticipantWarningHelper.filterBasicWarnings(warnings, sportartId);

				WSClients.commitTransactionForCurrentThread();
				return Response.ok(warnings).build();
			} catch (Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}

	/**
	 * Replaces earlier CSV-imported athletes with the rows of an uploaded CSV. Each row must name
	 * age class, team, given name, surname, year of birth and gender. A valid row adds an athlete
	 * to an existing team, may set the team alias and squad, and may register the athlete in the
	 * age class's squad disciplines. Problems are gathered per line in CSVImportErrors.
	 */
	@PUT
	@Consumes({
		"text/csv" })
	@Path("/fileimport")
	@ApiResponses({
		@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(responseCode = "400", description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = CSVImportErrors.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))) })
	public Response importParticipants(@PathParam("competitionId") Integer compId, @QueryParam("skipLinesWithError") Boolean skipLinesWithError,
			@QueryParam("forceRemoveResults") Boolean forceRemoveResults, @QueryParam("ignorePrinted") Boolean ignorePrinted,
			@HeaderParam("Password") String password, @HeaderParam("statusCallbackClientId") String statusCallbackClientId,
			@HeaderParam("statusCallbackReference") String statusCallbackReference, InputStream csvStream) {
		try {
			if (skipLinesWithError == null) {
				skipLinesWithError = false; // Default = fail on any error
			}

			if (forceRemoveResults == null) {
				forceRemoveResults = false; // Default = don't delete received results
			}

			CSVImportErrors importError = new CSVImportErrors();

			String optionalAlias;
			String optionalSquad;

			WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);

			try {

				ProgressNotificationHelper.updateProgressInformation(cm, null, 1.0, WebClientMessages.REMOVE_EXISTING_PARTICIPANTS_PROGRESS);
				Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);

				Set<Integer> allAffectedDiscIds = new HashSet<>();

				// Runs first and inside the transaction, so old CSV athletes are gone before team
				// registrations are read below, and a rollback restores them.
				removeOldCSVAthletes$(compId, ageClassIdsWithSquadDisciplines, allAffectedDiscIds, forceRemoveResults);

				// Comes after the removal; if the password check throws, the catch block rolls the
				// removal back.
				PasswordHelper.checkPasswordIfPrinted(dr, compId, Boolean.TRUE.equals(ignorePrinted), password);

				// Maps age class name to team name to team. Rows are matched by these names, and a
				// later team with the same name in one age class replaces the earlier one.
				Map<String, Map<String, TeamType>> ageClassTeamNameMap = new HashMap<>();

				for (TeamType team : dr.getTeams(compId, null, null, null)) {
					AgeClassType ageClass = team.getAgeClass();
					if (ageClass != null) {
						Map<String, TeamType> teamMap = ageClassTeamNameMap.computeIfAbsent(ageClass.getName(), (s) -> {
							return new HashMap<>();
						});

						teamMap.put(team.getName(), team);
					}
				}

				Holder<List<SquadType>> squads = new Holder<List<SquadType>>();
				Holder<List<DuplicateSquadCustomNamesType>> duplicateNames = new Holder<>();
				dr.getSquads(compId, null, null, squads, duplicateNames);

				// A squad is found by its custom name or, if it has none, by its order index as
				// text, e.g. "3". For order-index keys the first squad wins, while custom names
				// always overwrite, so a custom name "3" met later replaces an order-index entry.
				Map<String, SquadType> squadNameMap = new HashMap<>();
				for (SquadType squad : squads.value) {
					String customName = squad.getCustomName();
					if (isSet(customName)) {
						squadNameMap.put(customName, squad);
					} else {
						String key = String.valueOf(squad.getOrderIndex());
						if (!squadNameMap.containsKey(key)) {
							squadNameMap.put(key, squad);
						}
					}
				}

				// store here existing athlete registrations of team disciplines
				Map<Integer, Map<Integer, List<Integer>>> disciplineIdTeamIdAthleteIdsMap = new HashMap<>();
				// Reads only team disciplines. The lists are copied into mutable ArrayLists
				// because the loop below appends each new athlete and resends the whole list.
				for (List<DisciplineType> discs : ageClassIdsWithSquadDisciplines.values()) {
					for (DisciplineType disc : discs) {
						if (disc.getResultTableType().isTeam()) {
							Holder<List<HeatParticipantsType>> heatList = new Holder<List<HeatParticipantsType>>();
							Holder<LockType> participantsListLocked = new Holder<LockType>();
							Holder<Integer> maxParticipantsPerHeat = new Holder<Integer>();
							Holder<Integer> listVersion = new Holder<Integer>();
							int disciplineId = disc.getDisciplineId();
							dr.getDisciplinParticipants(disciplineId, null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);

							Map<Integer, List<Integer>> teamIdRegistrationMap = disciplineIdTeamIdAthleteIdsMap.computeIfAbsent(disciplineId, (i) -> {
								return new HashMap<>();
							});

							for (HeatParticipantsType heat : heatList.value) {
								for (VersionedParticipantsType part : heat.getVersionedParticipants()) {
									teamIdRegistrationMap.put(part.getTeam().getTeam().getTeamId(), new ArrayList<>(part.getTeam().getAthletes().stream().map(a -> a.getAthleteId()).toList()));
								}
							}
						}
					}
				}

				int lineNo = 1;

				List<String> mandatoryColumns = Arrays.asList(new String[] { AC_LABEL, TEAM_LABEL, GIVENNAME_LABEL, SURNAME_LABEL, YOB_LABEL, GENDER_LABEL });
				List<Map<String, String>> csvLines = CsvHelper.scanCSV(csvStream, mandatoryColumns, importError);
				ProgressNotificationHelper.updateProgressInformation(cm, 1.0, csvLines.size() + 1.0, WebClientMessages.IMPORTING_PARTICIPANTS_PROGRESS);

				for (Map<String, String> csvLine : csvLines) {
					lineNo++;

					importError.incLinesOverall();

					String ageClassName = csvLine.get(AC_LABEL);
					String teamName = csvLine.get(TEAM_LABEL);

					boolean fatalLineError;

					TeamType team;
					// A row that lacks the age class or team, or names one not in the competition,
					// gets a single error and adds nothing; the nested else branches at the end
					// pick which error.
					if (ageClassName != null) {
						if (teamName != null) {
							Map<String, TeamType> teamMap = ageClassTeamNameMap.get(ageClassName);
							if (teamMap != null) {
								team = teamMap.get(teamName);
								if (team != null) {
									int teamId = team.getTeamId();

									int ageClassId = team.getAgeClass().getAgeClassId();
									List<DisciplineType> disciplines = ageClassIdsWithSquadDisciplines.get(ageClassId);

									// Alias and squad are applied before the athlete fields are
									// checked. They stay in effect for a row whose athlete is
									// later rejected if the import is committed with
									// skipLinesWithError.
									optionalAlias = csvLine.get(ALIAS_LABEL);
									if (isSet(optionalAlias)) {
										cm.setUiInfo("Team_Alias", optionalAlias, teamId, false);
									}

									optionalSquad = csvLine.get(SQUAD_LABEL);
									if (isSet(optionalSquad)) {

										SquadType squad = squadNameMap.get(optionalSquad.trim());
										if (squad != null) {
											// Copies the current team IDs and adds this team only
											// if missing, so repeating the squad on many rows of
											// one team changes the squad once.
											List<Integer> teamIdList = new ArrayList<>(squad.getAssignedTeams().stream().map(t -> t.getTeamId()).collect(Collectors.toList()));
											if (!teamIdList.contains(teamId)) {
												teamIdList.add(teamId);

												AgeClassType squadAgeClass = squad.getAgeClass();
												// The squad is changed only when it belongs to the
												// team's age class. Otherwise the row gets
												// SQUAD_AGECLASS_MISMATCH, but its athlete is still
												// imported.
												if ( //
												 squadAgeClass != null && //
												 (ageClassId == squadAgeClass.getAgeClassId()) //
												) {
													da.modifySquad(squad.getSquadId(), squad, ageClassId, teamIdList, true, false, false, false, false);
													// Adds the team to the cached squad so later rows
													// see it as already assigned.
													squad.getAssignedTeams().add(team);
												} else {
													importError.addLineError(new LineError(KnownWebClientExceptions.SQUAD_AGECLASS_MISMATCH, lineNo, SQUAD_LABEL, csvLine));
												}

												// Disciplines are marked as affected whenever the
												// team was newly added to the list, including on the
												// mismatch branch.
												if (disciplines != null) {
													allAffectedDiscIds.addAll(disciplines.stream().map(d -> d.getDisciplineId()).toList());
												}
											}
										} else {
											importError.addLineError(new LineError(KnownWebClientExceptions.SQUAD_NOT_FOUND, lineNo, SQUAD_LABEL, csvLine));
										}
									}

									String bib = csvLine.get(BIB_LABEL);

									AthleteInfoDataType athleteInfo = new AthleteInfoDataType();
									// Tags the athlete with this row's line number so the next CSV
									// import deletes it.
									athleteInfo.setExternalCompetitionSystemId(CSV_PREFIX + lineNo);

									// An unreadable bib records INVALID_NUMBER but doesn't stop
									// the row; the athlete is then added without a bib.
									if (isSet(bib)) {
										try {
											athleteInfo.getBib().add(Integer.valueOf(bib.trim()));
										} catch (NumberFormatException e) {
											importError.addLineError(new LineError(KnownWebClientExceptions.INVALID_NUMBER, lineNo, BIB_LABEL, csvLine));
										}
									}
									// From here on errors set fatalLineError. All checks still
									// run, so every problem on the row is reported before the row
									// is skipped.
									fatalLineError = false;

									String givenName = csvLine.get(GIVENNAME_LABEL);
									if (!isSet(givenName)) {
										importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, GIVENNAME_LABEL, csvLine));
										fatalLineError = true;
									}

									String surName = csvLine.get(SURNAME_LABEL);
									if (!isSet(surName)) {
										importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, SURNAME_LABEL, csvLine));
										fatalLineError = true;
									}

									String yob = csvLine.get(YOB_LABEL);
									if (!isSet(yob)) {
										importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, YOB_LABEL, csvLine));
										fatalLineError = true;
									} else {
										try {
											athleteInfo.setYearOfBirth(Integer.valueOf(yob.trim()));
										} catch (NumberFormatException e) {
											importError.addLineError(new LineError(KnownWebClientExceptions.INVALID_NUMBER, lineNo, YOB_LABEL, csvLine));
											fatalLineError = true;
										}
									}

									// An empty gender cell yields both EMPTY_REQUIRED_FIELD and
									// INVALID_GENDER, since gender stays null and matches neither
									// value below.
									String gender = csvLine.get(GENDER_LABEL);
									if (!isSet(gender)) {
										importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, GENDER_LABEL, csvLine));
										fatalLineError = true;
									} else {
										gender = gender.trim().toLowerCase();
									}
									// distinguish gender
									GenderType genderType = GenderType.NOT_SPECIFIED;
									// After trimming and lower-casing, "w" or the female word and
									// "m" or the male word are accepted, e.g. " W " becomes
									// female. Anything else stays NOT_SPECIFIED and is fatal.
									if ("w".equals(gender) || FEMALE_VALUE.equals(gender)) {
										genderType = GenderType.FEMALE;
									} else if ("m".equals(gender) || MALE_VALUE.equals(gender)) {
										genderType = GenderType.MALE;
									}

									if (GenderType.NOT_SPECIFIED.equals(genderType)) {
										importError.addLineError(new LineError(KnownWebClientExceptions.INVALID_GENDER, lineNo, GENDER_LABEL, csvLine));
										fatalLineError = true;
									}

									// Skipped rows also skip the progress update at the end of the
									// loop body.
									if (fatalLineError) {
										continue;
									}

									athleteInfo.setGender(genderType);

									AthleteNameType name = new AthleteNameType();
									name.setGivenName(givenName.trim());
									name.setSurName(surName.trim());
									athleteInfo.setName(name);

									// The athlete's club is the team's billing club, or null when
									// the team has none.
									Integer clubId = null;
									ClubShortType billingClub = team.getBillingClub();
									if (billingClub != null) {
										clubId = billingClub.getClubId();
									}

									AthleteType athlete = da.addAthlete(athleteInfo, teamId, compId, true, clubId);
									importError.incLinesOk();

									// Disciplines are registered only when the age class registers
									// all participants automatically and the age class has squad
									// disciplines.
									boolean autoRegisterParticipant = team.getAgeClass().isAllParticipantsAreRegisteredAutomatically();

									// register athlete also in all relevant disciplines
									if (autoRegisterParticipant && (disciplines != null)) {
										for (DisciplineType discipline : disciplines) {
											int disciplineId = discipline.getDisciplineId();
											allAffectedDiscIds.add(disciplineId);

											int athleteId = athlete.getAthleteId();
											// In a team discipline the team enters the heat list
											// once, on its first athlete. After that, the full
											// athlete list so far is sent as starter information,
											// so each new row resends all earlier IDs plus its
											// own. get(disciplineId) is never null here, because
											// both this list and that map were built from
											// ageClassIdsWithSquadDisciplines.
											if (discipline.getResultTableType().isTeam()) {
												BigInteger subTeamIndex = BigInteger.valueOf(1);

												List<Integer> athleteIds = disciplineIdTeamIdAthleteIdsMap.get(disciplineId).computeIfAbsent(Integer.valueOf(teamId), (i) -> {
													return new ArrayList<>();
												});

												if (athleteIds.isEmpty()) {
													ds.assignAthleteToHeat(teamId, subTeamIndex, disciplineId, 1, false);
												}

												athleteIds.add(athleteId);

												StarterInformationType starterInfo = new StarterInformationType();
												starterInfo.setAthleteOrTeamId(teamId);
												starterInfo.setSubTeamIndex(subTeamIndex);
												starterInfo.getAthleteIdsOfStarter().addAll(athleteIds);

												ds.setParticipantInformation(disciplineId, Collections.singletonList(starterInfo));
											} else {
												// Single disciplines register the athlete itself,
												// with no sub-team index.
												ds.assignAthleteToHeat(athleteId, null, disciplineId, 1, false);
											}
										}
									}
								} else {
									importError.addLineError(new LineError(KnownWebClientExceptions.TEAM_NOT_FOUND_IN_COMPETITION, lineNo, TEAM_LABEL, csvLine));
								}
							} else {
								importError.addLineError(new LineError(KnownWebClientExceptions.AGE_CLASS_NOT_FOUND_IN_COMPETITION, lineNo, AC_LABEL, csvLine));
							}
						} else {
							importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, TEAM_LABEL, csvLine));
						}
					} else {
						importError.addLineError(new LineError(KnownWebClientExceptions.EMPTY_REQUIRED_FIELD, lineNo, AC_LABEL, csvLine));
					}
					ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.IMPORTING_PARTICIPANTS_PROGRESS);
				}

				// With skipLinesWithError, rows that passed are kept despite errors. Without it,
				// one error anywhere rolls back the whole import, including the removal of earlier
				// CSV athletes, and 400 returns the error list.
				if (skipLinesWithError || importError.getLineErrors().isEmpty()) {
					if (!allAffectedDiscIds.isEmpty()) {
						// Marks every touched discipline as changed since the last
						// auto-distribution.
						ds.setChangedSinceAutodistribution(new ArrayList<>(allAffectedDiscIds), true);
					}

					WSClients.commitTransactionForCurrentThread();
					return Response.status(Status.NO_CONTENT).build();
				} else {
					WSClients.rollbackTransactionForCurrentThread();
					return Response.status(Status.BAD_REQUEST).entity(importError).build();
				}
			} catch (Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}

		} catch (

		Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}

	/**
	 * Removes every athlete of the competition whose external ID starts with CSV_PREFIX, passing
	 * forceRemoveResults on to the removal. Athletes with no external ID or another prefix are
	 * kept.
	 */
	private void removeOldCSVAthletes$(Integer compId, Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines, Set<Integer> allAffectedDiscIds, boolean forceRemoveResults)
			throws ApException {
		// remove old athletes that where imported by CSV
		for (AthleteType athlete : dr.getAthletes(compId, null, null, null, null, null, null)) {
			String externalCompetitionSystemId = athlete.getExternalCompetitionSystemId();
			if (externalCompetitionSystemId != null) {
				if (externalCompetitionSystemId.startsWith(CSV_PREFIX)) {
					cm.removeAthlete(athlete.getAthleteId(), true, forceRemoveResults);
				}
			}
		}
	}

	/**
	 * Null, empty and whitespace-only strings count as unset.
	 */
	private boolean isSet(String value) {
		if (value == null) {
			return false;
		}

		return !"".equals(value.trim());
	}

	/**
	 * Gives the teams left without a squad after the JTFO import one squad per age class, holding
	 * all such teams of that age class. Only age classes returned by AgeClassDisciplineCollector
	 * are handled; teams of other age classes stay without a squad. The last empty squad of the
	 * age class is reused if there is one; otherwise ScheduleHelper creates a new squad with
	 * schedule items for the age class's disciplines.
	 */
	private void addUnassignedTeamsToSquad(int compId, Set<TeamType> teamsWithoutSquad, Set<Integer> ageClassIdsWithTeamsInSquad, double overallProgressStep)
			throws ApException, DatatypeConfigurationException, APJRestException {
		Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);

		if (!teamsWithoutSquad.isEmpty()) {
			Map<Integer, List<TeamType>> ageClassIdsToFill = new HashMap<>();

			// collect all team ids per age class that have no squads
			for (TeamType team : teamsWithoutSquad) {
				Integer ageClassId = team.getAgeClass().getAgeClassId();
				List<TeamType> teams = ageClassIdsToFill.get(ageClassId);
				if (teams == null) {
					teams = new ArrayList<>();
					ageClassIdsToFill.put(ageClassId, teams);
				}
				teams.add(team);
			}

			Map<Integer, List<PlaceOfDisciplineType>> discIdPlacesMap = DisciplinePlaceHelper.getDiscIdsMapForPossiblePlaces(dr.getPossibleDisciplinePlaces(compId, null));

			if (!ageClassIdsWithSquadDisciplines.entrySet().isEmpty()) {
				// Progress is split evenly over the age classes, e.g. 0.06 over 3 classes gives
				// 0.02 each. The update is sent even for classes with no team to place.
				double progressStep = overallProgressStep / ageClassIdsWithSquadDisciplines.entrySet().size();
				for (Entry<Integer, List<DisciplineType>> ageClassIdDisciplineIdsEntry : ageClassIdsWithSquadDisciplines.entrySet()) {
					ProgressNotificationHelper.updateProgressInformation(cm, progressStep, null, WebClientMessages.TEAM_WITHOUT_SQUAD_PROGRESS);
					Integer ageClassId = ageClassIdDisciplineIdsEntry.getKey();

					List<TeamType> teams = ageClassIdsToFill.get(ageClassId);
					if (teams != null) {
						Holder<List<SquadType>> ageClassSquads = new Holder<List<SquadType>>();
						Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
						dr.getSquads(compId, ageClassId, null, ageClassSquads, duplicateSquadCustomNames);

						SquadType lastEmptySquad = null;

						// Scans all squads of the age class and keeps the last one with no teams.
						for (SquadType ageClassSquad : ageClassSquads.value) {
							List<TeamType> assignedTeamsOfSquad = ageClassSquad.getAssignedTeams();

							if (assignedTeamsOfSquad.isEmpty()) {
								// remember last empty squad, use it as fallback
								lastEmptySquad = ageClassSquad;
							}
						}

						List<Integer> teamIdsOfSquad = teams.stream().map(t -> t.getTeamId()).collect(Collectors.toList());

						if (lastEmptySquad == null) {
							ScheduleHelper.addSquadAndScheduleItems(dr, cm, da, ds, compId, ageClassId, teamIdsOfSquad, ageClassIdDisciplineIdsEntry.getValue(), discIdPlacesMap,
									new SquadInfoDataType(), Optional.empty(), false, Optional.empty());
							ageClassIdsWithTeamsInSquad.add(ageClassId);
						} else {
							da.modifySquad(lastEmptySquad.getSquadId(), lastEmptySquad, lastEmptySquad.getAgeClass().getAgeClassId(), teamIdsOfSquad, false, false, false, false, false);
							ageClassIdsWithTeamsInSquad.add(lastEmptySquad.getAgeClass().getAgeClassId());
						}
					}
				}
			}
		}
	}

	/**
	 * Reads all squads and maps each assigned team's external competition system ID to its squad
	 * and its 0-based index there. It then clears each squad's team list in these returned
	 * objects, which importJTFOParticipants refills. A team listed in two squads keeps the later
	 * one.
	 */
	private Map<String, Entry<SquadType, Integer>> getTeamSquadMap(int compId) throws ApException {
		Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
		Holder<List<SquadType>> squads = new Holder<List<SquadType>>();

		dr.getSquads(compId, null, null, squads, duplicateSquadCustomNames);
		Map<String, Entry<SquadType, Integer>> teamIdSquadMap = new HashMap<>();

		for (SquadType squad : squads.value) {
			int index = 0;
			for (TeamType team : squad.getAssignedTeams()) {
				teamIdSquadMap.put(team.getExternalCompetitionSystemId(), Map.entry(squad, index++));
			}
			squad.getAssignedTeams().clear();
		}

		return teamIdSquadMap;
	}

	/**
	 * Exports the competition's athletes ordered by BibSortComparator. With useTeams it exports a
	 * blank form instead, giving each team's age class, team, alias, club and squad once per
	 * allowed member. The columns use the import's labels, so the file can be filled in and
	 * uploaded again; the import does not read the ID and Schule columns. The transaction is
	 * read-only and is always rolled back in the finally block.
	 */
	@GET
	@ApiResponses({
		@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "text/csv")),
		@ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))) })
	public Response downloadParticipantList(@PathParam("competitionId") Integer compId, @QueryParam("useTeams") Boolean useTeams) {
		try {
			if (useTeams == null) {
				useTeams = false;
			}

			WSClients.startTransactionForCurrentThread(true);

			try {

				List<TeamType> teams = dr.getTeams(compId, null, null, null);
				Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, teams.stream().map(t -> t.getTeamId()).collect(Collectors.toSet()));

				final List<AthleteType> athletes;
				if (useTeams) {
					athletes = new ArrayList<>();

					for (TeamType team : teams) {
						AgeClassType teamAgeClass = team.getAgeClass();
						// The number of rows per team comes from the age class's maximum team
						// size; without an age class or a maximum, 10 blank rows are written.
						BigInteger maxTeamMembers = teamAgeClass == null ? null : teamAgeClass.getTeamParticipantsConstraints().getMaxValue();
						if (maxTeamMembers == null) {
							// can that be the case ? ==> use alternative max value: 10
							maxTeamMembers = BigInteger.valueOf(10);
						}
						for (int i = 0; i < maxTeamMembers.intValue(); i++) {
							AthleteType dummyAthlete = new AthleteType();
							AthleteNameType name = new AthleteNameType();
							name.setGivenName("");
							name.setSurName("");
							// Dummies carry empty names and NOT_SPECIFIED, so their gender cell is
							// written empty.
							dummyAthlete.setGender(GenderType.NOT_SPECIFIED);
							dummyAthlete.setName(name);
							dummyAthlete.setTeam(team);
							athletes.add(dummyAthlete);
						}
					}
				} else {
					athletes = dr.getAthletes(compId, null, null, null, null, null, null);
					athletes.sort(new BibSortComparator());
				}

				// The whole CSV is built in memory here. Nothing is read from the services after
				// the finally block ends the transaction, even though the stream is written later.
				StringBuffer output = new StringBuffer();
				output.append(ID_LABEL + ';' + BIB_LABEL + ';' + GIVENNAME_LABEL + ';' + SURNAME_LABEL + ';' + YOB_LABEL + ';' + GENDER_LABEL + ';' + AC_LABEL + ';' + TEAM_LABEL + ';'
						+ ALIAS_LABEL + ";Schule;" + SQUAD_LABEL + "\r\n");
				for (AthleteType athlete : athletes) {
					// Cell order must match the header above; in template mode the ID cell is left
					// empty.
					output.append(CsvHelper.getCsvEscaped(useTeams ? "" : String.valueOf(athlete.getBarcode())));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(BibHelper.concatBibs(athlete, "")));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(athlete.getName().getGivenName()));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(athlete.getName().getSurName()));
					output.append(';');
					String yob = "";
					if (athlete.getYearOfBirth() != null) {
						yob = String.valueOf(athlete.getYearOfBirth());
					}
					output.append(CsvHelper.getCsvEscaped(yob));
					output.append(';');
					String genderString = "";
					//@formatter:off
					switch (athlete.getGender()) {
					case FEMALE: genderString = FEMALE_VALUE; break;
					case MALE:   genderString = MALE_VALUE; break;
					default:     genderString = "";
					}
					//@formatter:on

					output.append(CsvHelper.getCsvEscaped(genderString));
					output.append(';');

					String teamString = "";
					String teamAliasString = null;
					String clubString = "";
					String ageClassString = "";
					String squadString = "";

					TeamType team = athlete.getTeam();
					if (team != null) {
						teamString = team.getName();
						// The alias comes from the UI infos loaded once for all teams and keyed by
						// team ID; a missing alias becomes an empty cell.
						teamAliasString = teamUiInfos.get(InfoKey.getAliasInfoKey(team.getTeamId()));

						// Lists the billing club first, then any additional clubs from the UI
						// infos, joined with " / ".
						if (team.getBillingClub() != null) {
							List<String> clubs = new ArrayList<>();
							clubs.add(team.getBillingClub().getName());

							ClubHelper.addAdditionalClubs(clubs, teamUiInfos, team);

							clubString = String.join(" / ", clubs);
						}
						if (team.getAgeClass() != null) {
							ageClassString = team.getAgeClass().getName();
						}
						// Writes the squad's custom name, else its order index, the same two keys
						// the CSV import uses to find a squad.
						if (team.getSquadInfo() != null) {
							if (team.getSquadInfo().getCustomName() != null) {
								squadString = team.getSquadInfo().getCustomName();
							} else {
								squadString = "" + team.getSquadInfo().getOrderIndex();
							}
						}
					}
					if (teamAliasString == null) {
						teamAliasString = "";
					}
					output.append(CsvHelper.getCsvEscaped(ageClassString));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(teamString));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(teamAliasString));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(clubString));
					output.append(';');
					output.append(CsvHelper.getCsvEscaped(squadString));
					output.append("\r\n");
				}

				StreamingOutput stream = new StreamingOutput() {
					@Override
					public void write(OutputStream os) throws IOException, WebApplicationException {
						try {
							// A UTF-8 byte order mark precedes the text. Errors while writing are
							// converted to WebApplicationException because write cannot return a
							// Response.
							os.write(CsvHelper.BYTE_ORDER_MARK_UTF8);
							os.write(output.toString().getBytes(CsvHelper.CHARSET));
						} catch (Exception e) {
							throw ExceptionMapper.toWebApplicationException(e);
						}
					}
				};

				// The file name is Teilnehmer for the template and Startnummern for the athlete
				// list, passed through replaceSpecialCharsForFileName.
				String name = FileOperationHelper.replaceSpecialCharsForFileName(useTeams ? "Teilnehmer" : "Startnummern");
				return Response.ok(stream).header("Content-Type", "application/csv").header("Content-Disposition", "attachment; filename=\"" + name + ".csv\"").build();
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}

		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}

}
