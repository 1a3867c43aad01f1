/*
 * Serves the squads of one competition over REST: it lists them with extra editable columns,
 * streams a squad overview PDF, creates or updates squads in bulk, changes one squad's order index
 * and deletes a squad. Every endpoint opens a transaction for the current thread through WSClients
 * and talks to the backend through the four port clients held in fields. The two read endpoints
 * always roll back in a finally block. The three write endpoints commit only on success and roll
 * back on any exception. Each write first calls checkPrinted. After squad changes it flags the
 * affected squad disciplines through setChangedSinceAutodistribution. Every exception is turned
 * into an error response by ExceptionMapper.handleRestException.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.SquadScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.documents.DocumentGenerator;
import de.daltalix.webclient.documents.ParticipantsListsContext;
import de.daltalix.webclient.documents.PrintContext;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.messages.WebClientMessages;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadColumn;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadColumn.SquadColumnId;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadColumn.SquadColumnType;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.EnhancedSquadType;
import de.daltalix.webclient.rest.services.classes.EnhancedSquads;
import de.daltalix.webclient.rest.services.classes.OrderIndexObject;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.DisciplinePlaceHelper;
import de.daltalix.webclient.rest.services.common.ProgressNotificationHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UniqueColorHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.helper.DisciplinePlaceSorter;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

@Path("/competitions/{competitionId}/squads")
public class Squads
{
   /**
    * UI info keys that updateSquads passes to cm.setUiInfo together with a squad id: the heat
    * number is stored under the first key and the delayed-start flag under the second.
    */
   public static final String UIINFO_SQUAD_HEAT = "Squad_Heat";
   public static final String UIINFO_SQUAD_DELAYED_START = "Squad_DelayedStart";

	/**
	 * Each resource instance gets its four port clients from WSClients when it is constructed;
	 * every endpoint below uses these fields.
	 */
	private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
	private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();
	private DataAquisitionPortType da = WSClients.getDataAquisistionService();
	private DisciplinSetupPortType ds = WSClients.getDisciplinSetupService();

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiResponses(value = {
					@ApiResponse(responseCode = HttpURLConnection.HTTP_OK + "", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = EnhancedSquads.class))),
					@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
	})
	public Response getSquads(@PathParam("competitionId") int compId, @QueryParam("ageClassId") Integer ageClassIdFilter) throws ApException
	{
		try
		{
			WSClients.startTransactionForCurrentThread(true);
			try
			{
				CompetitionInfo competitionInfo = CompetitionInformationHelper.getCompetitionInfo(dr, compId);

				Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);

				final Holder<List<SquadType>> squads = new Holder<>();
				final Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
				// Squads and duplicate custom names come back through the two holders; a null
				// ageClassIdFilter is passed on unchanged.
				dr.getSquads(compId, ageClassIdFilter, null, squads, duplicateSquadCustomNames);
				final List<DisciplinePlaceScheduleType> disciplinePlaceSchedules = dr.getDisciplinePlaceSchedules(compId, null);
				List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, disciplinePlaceSchedules, dr);
				// The age-class colours are derived from the discipline place schedules and the
				// age-class names built from ageClassDisciplines.
				final Map<Integer, Integer> ageClassColors = UniqueColorHelper.generateAgeClassColors(disciplinePlaceSchedules, AgeClassDisciplineCollector.generateAgeClassName(ageClassDisciplines));
				final List<EnhancedSquadType> result = new ArrayList<>();
				// EnhancedSquads keeps the result list, so squads added to result further down
				// appear in the returned entity.
				final EnhancedSquads enhancedSquads = new EnhancedSquads(result, ageClassColors, duplicateSquadCustomNames.value);
				
				// Stays empty unless the schedule type is squad order, so the lookups in the squad
				// loop then find nothing.
				Map<Integer, SquadScheduleItemType> scheduleMap = new HashMap<>();
				// The start discipline, delayed start and place columns are only offered for
				// squad-order schedules.
				if (ScheduleTypeEnum.SQUAD_ORDER.equals(competitionInfo.getScheduleType()))
				{
					String sportartId = CompetitionInformationHelper.getSportartId(competitionInfo);
					
					// Column labels come from the sports config entry that matches the
					// competition's sport id.
					AdditionalSquadColumn startDiscCol = new AdditionalSquadColumn(SquadColumnId.START_DISC, SquadColumnType.CHOICE, ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId, s -> s.getStartDisciplineLabel()));
					AdditionalSquadColumn delayedStartCol = new AdditionalSquadColumn(SquadColumnId.DELAYED_START, SquadColumnType.BOOLEAN, ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId, s -> s.getDelayedStartLabel()));
					
					// Collects the age classes whose schedule is editable; only these receive
					// start-discipline, delayed-start and place options.
					Set<Integer> ageClassesWithChoices = new HashSet<Integer>();
					for (int ageClassId : ageClassIdsWithSquadDisciplines.keySet())
					{
						Holder<AgeClassType> ageClassHolder = new Holder<>();
						Holder<CompetitionType> competitionHolder = new Holder<>();
						dr.getAgeClassInfo(ageClassId, null, null, ageClassHolder, competitionHolder);
						// An age class with a read-only schedule gets no options, so the client
						// has nothing to choose for its squads.
						if (!ageClassHolder.value.isReadOnlySchedule())
						{
							ageClassesWithChoices.add(ageClassId);
							// Start-discipline options follow the default order circle of the age
							// class's squad disciplines. Optional.empty() means no start
							// discipline is preferred yet.
							for (DisciplineType disc : ScheduleHelper.getDisciplineDefaultOrderCircle(dr, ageClassIdsWithSquadDisciplines.get(ageClassId), ageClassId, sportartId, Optional.empty()))
							{
								startDiscCol.addOption(Optional.of(ageClassId), disc.getName(), disc.getDisciplineId());
							}
							delayedStartCol.addBooleanOption(Optional.of(ageClassId));
						}
					}
					// Columns appear in the order they are added: delayed start, start discipline,
					// then place and heat when present.
					enhancedSquads.getAdditionalSquadColumns().add(delayedStartCol);
					enhancedSquads.getAdditionalSquadColumns().add(startDiscCol);
					
					List<DisciplinePlaceType> disciplinePlaces = dr.getDisciplinePlaces(compId, null, null);
					disciplinePlaces.sort(new DisciplinePlaceSorter());
					// The place column is only added when there is more than one discipline place.
					// The places are first sorted by DisciplinePlaceSorter, and each place is
					// added once for every age class in ageClassesWithChoices.
					if (disciplinePlaces.size() > 1)
					{
						AdditionalSquadColumn placeCol = new AdditionalSquadColumn(SquadColumnId.PLACE, SquadColumnType.CHOICE, ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportartId, s -> s.getPlaceLabel()));
						for (DisciplinePlaceType place: disciplinePlaces)
						{
							for (Integer ageClassId : ageClassesWithChoices)
							{
								placeCol.addOption(Optional.of(ageClassId), place.getName(), place.getDisciplinePlaceId());
							}
						}
						enhancedSquads.getAdditionalSquadColumns().add(placeCol);
					}
					
					// Schedule items without a squad are keyed as 0. On a duplicate key, such as
					// two squadless items or two items for one squad, the first item is kept.
					scheduleMap = dr.getSquadSchedule(compId, null).stream().collect(Collectors.toMap(s -> s.getSquad() == null ? 0 : s.getSquad().getSquadId(), s -> s, (first, second) -> first));
				}
				// Heat options are global, which is why Optional.empty() is passed. Example:
				// maxHeats 3 gives the options "1", "2" and "3" with ids 1 to 3. If maxHeats is 0
				// the column is still added, but it has no options.
				if (competitionInfo.isShowHeats())
				{
					AdditionalSquadColumn heatCol = new AdditionalSquadColumn(SquadColumnId.HEAT, SquadColumnType.CHOICE, KnownWebClientExceptions.HEAT_NAME.getFormattedMsg(ExceptionMapper.DEFAULT_LANGUAGE));
					
					for (int heatNo = 1; heatNo <= competitionInfo.getMaxHeats(); heatNo++)
					{
						heatCol.addOption(Optional.empty(), String.valueOf(heatNo), heatNo);
					}
					enhancedSquads.getAdditionalSquadColumns().add(heatCol);
				}
				Set<Integer> ageClassIds = new HashSet<>();
				Set<Integer> teamIds = new HashSet<>();
				// Additional info such as heat and delayed start is fetched in one call for all
				// squad ids and then looked up per squad.
				final Map<Integer, AdditionalSquadInfo> additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, squads.value.stream().map(s -> s.getSquadId()).toList());
				for (SquadType squad : squads.value)
				{
					for (TeamType team : squad.getAssignedTeams())
					{
						int teamID = team.getTeamId();
						// Stores, for each assigned team, the highest participant count it reaches
						// in this squad; teamIds then marks the team as seen.
						enhancedSquads.addTeamParticipants(teamID, getMaxNoOfParticipations(ageClassDisciplines, squad.getSquadId(), team));
						ageClassIds.add(team.getAgeClass().getAgeClassId());
						teamIds.add(teamID);
					}
					EnhancedSquadType enhancedSquad = new EnhancedSquadType(squad);
					AgeClassType ageClass = squad.getAgeClass();
					AdditionalSquadInfo additionalSquadInfo = additionalSquadInfos.get(squad.getSquadId());
					if (competitionInfo.isShowHeats())
					{
						// Reads the heat from the additional info of this squad.
						enhancedSquad.setSelectedId(SquadColumnId.HEAT, additionalSquadInfo.getHeatNumber());
					}
					// Start discipline, delayed start and place are only preselected for squads
					// whose age class exists and has an editable schedule, and only when a
					// schedule item for the squad was found.
					if (ScheduleTypeEnum.SQUAD_ORDER.equals(competitionInfo.getScheduleType()) && ageClass != null && !ageClass.isReadOnlySchedule())
					{
						SquadScheduleItemType squadScheduleItemType = scheduleMap.get(squad.getSquadId());
						if (squadScheduleItemType != null)
						{
							// The start discipline is taken from the discipline of the first place
							// of the first schedule item; the place id below comes from the same
							// entry.
							enhancedSquad.setSelectedId(SquadColumnId.START_DISC, squadScheduleItemType.getScheduleItems().get(0).getDisciplinePlace().get(0).getDiscipline().getDisciplineId());
							// The boolean column is encoded as 1 for delayed start and 0
							// otherwise.
							enhancedSquad.setSelectedId(SquadColumnId.DELAYED_START, additionalSquadInfo.hasDelayedStart() ? 1 : 0);
							enhancedSquad.setSelectedId(SquadColumnId.PLACE, squadScheduleItemType.getScheduleItems().get(0).getDisciplinePlace().get(0).getPlace().getDisciplinePlaceId());
						}
					}
					result.add(enhancedSquad);
				}
				// Teams in the age classes seen above that are not assigned to any squad also get
				// a participant count, computed with squad id 0.
				for (Integer acId : ageClassIds)
				{
					List<TeamType> teams = dr.getTeams(compId, acId, null, null);
					teams.stream().filter(t -> !teamIds.contains(t.getTeamId())).forEach(t -> enhancedSquads.addTeamParticipants(t.getTeamId(), getMaxNoOfParticipations(ageClassDisciplines, 0, t)));
				}
				return Response.status(Status.OK).entity(enhancedSquads).build();
			}
			finally
			{
				// Rolls back even after a successful read, so a read never leaves changes behind.
				WSClients.rollbackTransactionForCurrentThread();
			}
		}
		catch (Exception e)
		{
			return ExceptionMapper.handleRestException(e);
		}
	}

	// Highest number of participants the team has in any squad discipline of its age class
	private int getMaxNoOfParticipations(List<AgeClassDisciplines<Discipline>> ageClassDisciplines, Integer squadId, TeamType team)
	{
		// Schedule-matrix disciplines count the starters that the discipline records for this
		// squad and team. Other disciplines count the team's athlete total, except those with
		// NO_SQUAD, which are ignored. Example: matrix starters 3 and a team of 5 athletes in a
		// normal squad discipline gives 5. A team whose age class is not in the list gives 0.
		int noOfParticipants = 0;
		for (AgeClassDisciplines<Discipline> ad : ageClassDisciplines)
		{
			if (ad.getAgeClass().getAgeClassId() == team.getAgeClass().getAgeClassId())
			{
				for (Discipline disc : ad.getDisciplines())
				{
					if (SquadAssignmentType.SCHEDULE_MATRIX.equals(disc.getDiscipline().getSquadAssignment()))
					{
						Integer noOfStarters = disc.getNoOfStarters(squadId, team.getTeamId());
						if (noOfStarters > noOfParticipants)
						{
							noOfParticipants = noOfStarters;	
						}
					}
					else if (!SquadAssignmentType.NO_SQUAD.equals(disc.getDiscipline().getSquadAssignment()))
					{
						Integer noOfAthletes = team.getNoOfAthletes();
						if (noOfAthletes > noOfParticipants)
						{
							noOfParticipants = noOfAthletes;
						}
					}
				}
			}
		}
		return noOfParticipants;
	}
	
	@GET
	@Path("/overviewlist")
	@Produces("application/pdf")
	@ApiResponses(value = {
					@ApiResponse(responseCode = HttpURLConnection.HTTP_OK + "", description = "Payload", content = @Content(mediaType = "application/pdf")),
					@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
	})
	public Response createSquadLists(@PathParam("competitionId") int compId, @QueryParam("ignoreTeamsWithoutSquad") Boolean ignoreTeamsWithoutSquad) throws ApException
	{
		try
		{
			WSClients.startTransactionForCurrentThread(true);
			try
			{
				// The print context is filled while the transaction is open, so all data the PDF
				// needs is loaded before the method returns.
				PrintContext<?, ?> printContext = new ParticipantsListsContext(dr).prepareContextForSquadOverviewListPrint(compId, Boolean.TRUE.equals(ignoreTeamsWithoutSquad));
				// The JAX-RS runtime calls write when it sends the body, which is after this
				// method has returned and the finally block has rolled back, so write only reads
				// printContext.
				StreamingOutput stream = new StreamingOutput()
				{
					@Override
					public void write(OutputStream os) throws IOException, WebApplicationException
					{
						try
						{
							DocumentGenerator.printPDFPageStream(printContext, os, "squadlist");
						}
						catch (Exception e)
						{
							// write may only throw IOException or WebApplicationException, so any
							// generator failure is converted here instead of going to
							// handleRestException.
							throw ExceptionMapper.toWebApplicationException(e);
						}
					}
				};
				return Response.ok(stream).header("Content-Type", "application/pdf").build();
			}
			finally
			{
				WSClients.rollbackTransactionForCurrentThread();
			}
		}
		catch (Exception e)
		{
			return ExceptionMapper.handleRestException(e);
		}
	}

	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses(value = {
					@ApiResponse(responseCode = HttpURLConnection.HTTP_NO_CONTENT + "", description = "No payload"),
					@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
	})
	public Response updateSquads(@PathParam("competitionId") int compId, @QueryParam("ignorePrinted") Boolean ignorePrinted, @HeaderParam("Password") String password, @HeaderParam("statusCallbackClientId") String statusCallbackClientId, @HeaderParam("statusCallbackReference") String statusCallbackReference, List<EnhancedSquadType> squadsToUpdate) throws ApException
	{
		try
		{
			// The status callback client id and reference are handed to the transaction, which the
			// progress updates below report through.
			WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
			try
			{
				// Runs before any change, so a locked schedule rejects the request without
				// touching any squad.
				checkPrinted(compId, ignorePrinted, password);

				final Holder<List<SquadType>> squads = new Holder<>();
				final Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
				Map<Integer, SquadType> squadIdMap = new HashMap<>();
				// Loads all squads of the competition; a requested squad whose id is missing from
				// squadIdMap is treated as new.
				dr.getSquads(compId, null, null, squads, duplicateSquadCustomNames);
				for (SquadType squad : squads.value)
				{
					squadIdMap.put(squad.getSquadId(), squad);
				}

				// Flags passed to modifySquad for every existing squad.
				boolean forceRemoveAssignedResults = false;
				boolean forceTeamReassignment = true;
				
				Map<Integer, List<PlaceOfDisciplineType>> discIdPlacesMap = DisciplinePlaceHelper.getDiscIdsMapForPossiblePlaces(dr.getPossibleDisciplinePlaces(compId, null));
				Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
				Set<Integer> allAffectedDiscIds = new HashSet<>();
				// Progress is first announced for all requested squads and then reset at the
				// second call to the number of new squads only.
				ProgressNotificationHelper.updateProgressInformation(cm, (double) 0, (double) squadsToUpdate.size(), WebClientMessages.UPDATE_SQUADS);
				// Example: 5 requested squads of which 3 already exist gives 2. Only the creation
				// branch reports step 1 later, which matches this total.
				int noOfSquadsToCreate = squadsToUpdate.size();
				for (EnhancedSquadType squad : squadsToUpdate)
				{
					if (squadIdMap.containsKey(squad.getSquad().getSquadId()))
					{
						noOfSquadsToCreate --;
					}
				}
				CompetitionInfo competitionInfo = CompetitionInformationHelper.getCompetitionInfo(dr, compId);
				ScheduleTypeEnum scheduleType = CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, null);
				
				ProgressNotificationHelper.updateProgressInformation(cm, (double) 0, (double) noOfSquadsToCreate, WebClientMessages.UPDATE_SQUADS);
				for (EnhancedSquadType enhancedSquad : squadsToUpdate)
				{
					SquadType squad = enhancedSquad.getSquad();
					ProgressNotificationHelper.updateProgressInformation(cm, (double) 0, null, WebClientMessages.UPDATING_SQUAD_P1, SquadHelper.getSquadName(squad));
					SquadType oldSquad = squadIdMap.get(squad.getSquadId());
					List<Integer> teamIdList = squad.getAssignedTeams().stream().map(t -> t.getTeamId()).collect(Collectors.toList());
					AgeClassType ageClass = squad.getAgeClass();
					// A squad without an age class aborts the whole request, because its squad
					// disciplines cannot be looked up.
					if (ageClass == null)
					{
						throw new APJRestException(KnownWebClientExceptions.SQUAD_WITHOUT_AGECLASS);
					}
					int ageClassID = ageClass.getAgeClassId();
					List<DisciplineType> discs = ageClassIdsWithSquadDisciplines.get(ageClassID);
					// Squads of an age class without squad disciplines are skipped completely:
					// nothing is created or modified and no UI info is written.
					if (discs != null)
					{
						Integer startDiscId = enhancedSquad.getSelectedIds().get(SquadColumnId.START_DISC);
						Optional<Integer> startDisc = Optional.ofNullable(startDiscId);
						Integer delayedStart = enhancedSquad.getSelectedIds().get(SquadColumnId.DELAYED_START);
						Integer placeId = enhancedSquad.getSelectedIds().get(SquadColumnId.PLACE);
						Optional<Integer> place = Optional.ofNullable(placeId);
						String squadDelayedStartUIInfo = null;
						// Any non-zero value means delayed start. With 0 or no value,
						// squadDelayedStartUIInfo stays null.
						if (delayedStart != null && delayedStart != 0)
						{
							squadDelayedStartUIInfo = String.valueOf(Boolean.TRUE);
						}
						Integer squadId = null;
						// A new squad is created together with its schedule items, using the
						// chosen start discipline, place and delayed-start flag; the id is taken
						// from the returned squad.
						if (oldSquad == null)
						{
							squadId = ScheduleHelper.addSquadAndScheduleItems(dr, cm, da, ds, compId, ageClassID,
								teamIdList, discs, discIdPlacesMap, squad, startDisc, squadDelayedStartUIInfo != null, place).getSquadId();
							ProgressNotificationHelper.updateProgressInformation(cm, (double) 1, null, WebClientMessages.UPDATING_SQUAD_P1, SquadHelper.getSquadName(squad));
						}
						else
						{
							List<Integer> discIds = discs.stream().map(d -> d.getDisciplineId()).collect(Collectors.toList());
							squadId = squad.getSquadId();
							// Existing squads are modified using the team ids in the order the
							// client sent them.
							da.modifySquad(squad.getSquadId(), squad, ageClassID, teamIdList, forceTeamReassignment, true, true, false, forceRemoveAssignedResults);
							
							// List.equals is order-sensitive, so the same teams in a different
							// order also count as a change. Any change flags all squad disciplines
							// of this age class.
							if (oldSquad.getOrderIndex() != squad.getOrderIndex() || !teamIdList.equals(oldSquad.getAssignedTeams().stream().map(t -> t.getTeamId()).collect(Collectors.toList())))
							{
								allAffectedDiscIds.addAll(discIds);
							}
							if (ScheduleTypeEnum.SQUAD_ORDER.equals(scheduleType))
							{
								// Any start-discipline or delayed-start value, even 0, for a
								// read-only age class fails the whole request.
								if ((startDisc.isPresent() || delayedStart != null) && ageClass.isReadOnlySchedule())
								{
									throw new APJRestException(KnownWebClientExceptions.SQUAD_SCHEDULE_READ_ONLY);
								}
								if (startDisc.isPresent())
								{
									// Rebuilds the default order circle starting at the chosen
									// discipline and writes it as the squad's schedule, with fresh
									// possible places, the delayed-start flag and the chosen
									// place.
									ScheduleHelper.setDefaultScheduleOrder(dr, cm, ScheduleHelper.getDisciplineDefaultOrderCircle(dr, discs, ageClass.getAgeClassId(), CompetitionInformationHelper.getSportartId(competitionInfo), startDisc).stream().map(d -> d.getDisciplineId()).toList(), DisciplinePlaceHelper.getDiscIdsMapForPossiblePlaces(dr.getPossibleDisciplinePlaces(compId, null)), squad.getSquadId(), dr.getCompetitionInfo(compId), squadDelayedStartUIInfo != null, place);   
								}
							}
							else
							{
								// Outside squad-order schedules the delayed-start value from the
								// request is dropped, so null is written below.
								squadDelayedStartUIInfo = null;
							}
						}
						// Written for new and existing squads, keyed by the squad id determined
						// above.
						cm.setUiInfo(Squads.UIINFO_SQUAD_DELAYED_START, squadDelayedStartUIInfo, squadId, false);
						Integer heatNo = enhancedSquad.getSelectedIds().get(SquadColumnId.HEAT);
						if (heatNo != null)
						{
							// Example: maxHeats 4 and heat 5 throws HEAT_EXCEEDS_MAX_P2 with "5"
							// and "4", and the whole request is rolled back.
							if (heatNo > competitionInfo.getMaxHeats())
							{
								throw new APJRestException(KnownWebClientExceptions.HEAT_EXCEEDS_MAX_P2, String.valueOf(heatNo), String.valueOf(competitionInfo.getMaxHeats()));
							}
							cm.setUiInfo(Squads.UIINFO_SQUAD_HEAT, String.valueOf(heatNo), squadId, false);
						}
					}
				}
				// Newly created squads do not add to allAffectedDiscIds; only order-index or team
				// changes of existing squads do.
				if (!allAffectedDiscIds.isEmpty())
				{
					ds.setChangedSinceAutodistribution(new ArrayList<Integer>(allAffectedDiscIds), true);
				}
				// Commits only after every squad has been processed; otherwise the catch rolls
				// back and rethrows to the outer handler.
				WSClients.commitTransactionForCurrentThread();
			}
			catch (Exception e)
			{
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
			return Response.status(Status.NO_CONTENT).build();
		}
		catch (Exception e)
		{
			return ExceptionMapper.handleRestException(e);
		}
	}

	@PUT
	@Path("/{squadId}/orderIndex")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses(value = {
					@ApiResponse(responseCode = HttpURLConnection.HTTP_NO_CONTENT + "", description = "No payload"),
					@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
	})
	public Response setSquadOrderIndex(@PathParam("competitionId") int compId, @PathParam("squadId") int squadId,
						@QueryParam("ignorePrinted") Boolean ignorePrinted, @HeaderParam("Password") String password,
						OrderIndexObject orderIndex) throws ApException
	{
		try
		{
			WSClients.startTransactionForCurrentThread(false);
			try
			{
				checkPrinted(compId, ignorePrinted, password);

				final Holder<List<SquadType>> squads = new Holder<>();
				final Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
				dr.getSquads(compId, null, null, squads, duplicateSquadCustomNames);
				
				// If no squad has the given id, nothing is modified, but the disciplines are still
				// flagged below.
				for (SquadType squad : squads.value)
				{
					if (squad.getSquadId() == squadId)
					{
						squad.setOrderIndex(orderIndex.getOrderIndex());
						boolean forceOrderIndex = false;
						// Keeps the squad's age class and current team ids; only the order index
						// differs. All boolean flags are false here.
						da.modifySquad(squadId, squad, squad.getAgeClass().getAgeClassId(), squad.getAssignedTeams().stream().map(t -> t.getTeamId()).collect(Collectors.toList()), false, false, false, forceOrderIndex, false);
						break;
					}
				}
				Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
				List<Integer> allAffectedDiscIds = new ArrayList<>();
				// Collects the squad disciplines of all age classes, not only those of the
				// modified squad's age class.
				for (Integer ageClassId : ageClassIdsWithSquadDisciplines.keySet())
				{
					allAffectedDiscIds.addAll(ageClassIdsWithSquadDisciplines.get(ageClassId).stream().map(d -> d.getDisciplineId()).collect(Collectors.toList()));
				}
				if (!allAffectedDiscIds.isEmpty())
				{
					ds.setChangedSinceAutodistribution(allAffectedDiscIds, true);
				}
				
				WSClients.commitTransactionForCurrentThread();
			}
			catch (Exception e)
			{
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
			return Response.status(Status.NO_CONTENT).build();
		}
		catch (Exception e)
		{
			return ExceptionMapper.handleRestException(e);
		}
	}

	@DELETE
	@Path("/{squadId}")
	@ApiResponses(value = {
					@ApiResponse(responseCode = HttpURLConnection.HTTP_NO_CONTENT + "", description = "No payload"),
					@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
	})
	public Response deleteSquad(@PathParam("competitionId") int compId, @PathParam("squadId") int squadId, @QueryParam("ignorePrinted") Boolean ignorePrinted, @HeaderParam("Password") String password) throws ApException
	{
		try
		{
			WSClients.startTransactionForCurrentThread(false);
			try
			{
				checkPrinted(compId, ignorePrinted, password);

				// The age class is read before the squad is removed, and is then used to find the
				// disciplines to flag.
				int ageClassID = dr.getSquadInfo(squadId).getAgeClass().getAgeClassId();
				cm.removeSquad(squadId, true, true);
				Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
				List<DisciplineType> discs = ageClassIdsWithSquadDisciplines.get(ageClassID);
				// An age class without squad disciplines, or with an empty list, leads to no
				// flagging.
				if (discs != null)
				{
					List<Integer> disciplineIds = discs.stream().map(d -> d.getDisciplineId()).collect(Collectors.toList());
					if (!disciplineIds.isEmpty())
					{
						ds.setChangedSinceAutodistribution(disciplineIds, true);
					}		
				}
				
				WSClients.commitTransactionForCurrentThread();
			}
			catch (Exception e)
			{
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
			return Response.status(Status.NO_CONTENT).build();
		}
		catch (Exception e)
		{
			return ExceptionMapper.handleRestException(e);
		}
	}

	/**
	 * Rejects schedule changes once any squad discipline has locked participants. The change goes
	 * ahead only when ignorePrinted is true and the password is valid. When nothing is locked,
	 * neither parameter is looked at.
	 */
	private void checkPrinted(int compId, Boolean ignorePrinted, String password) throws NoSuchAlgorithmException, ApException, APJRestException
	{
		Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
		
		boolean alreadyPrinted = false;
		for (List<DisciplineType> discs : ageClassIdsWithSquadDisciplines.values())
		{
			for (DisciplineType disc : discs)
			{
				if (disc.isParticipantsLocked())
				{
					// The break leaves only the inner loop; the outer loop keeps scanning, but the
					// result no longer changes.
					alreadyPrinted = true;
					break;
				}
			}
		}
		if (alreadyPrinted)
		{
			// A missing or false ignorePrinted is refused before the password is checked.
			if (ignorePrinted == null || !ignorePrinted.booleanValue())
			{
				throw new APJRestException(KnownWebClientExceptions.SCHEDULE_CHANGE_PRINTED);
			}
			// The password is checked against the competition by Competitions.isPasswordValid.
			if (!Competitions.isPasswordValid(dr, compId, password))
			{
				throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
			}
		}
	}
}
