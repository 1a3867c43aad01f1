/*
 * Serves a competition's schedule over REST, moving data between the JSON models and the web
 * service ports for data retrieval and competition management. Read endpoints start a transaction
 * and fetch schedules, disciplines, squads and UI info from the retrieval port. They reshape that
 * data into a view grouped by place, an ordered list or a grouping by WKA type, and roll back in a
 * finally block. Write endpoints start a transaction, check the competition's schedule type where
 * needed and call the management port. They commit only after every call has returned, and
 * otherwise roll back and rethrow. Each endpoint turns a caught exception into a response through
 * ExceptionMapper.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemInfoDataType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadDisciplinePlaceType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.config.classes.WKATypesConfig.WKATypeConfig;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.classes.EnhancedDisciplinePlaceScheduleType;
import de.daltalix.webclient.rest.services.classes.EnhancedPlaceOfDisciplineType;
import de.daltalix.webclient.rest.services.classes.EnhancedScheduleItemType;
import de.daltalix.webclient.rest.services.classes.HasUnprintedItemsResponse;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItems;
import de.daltalix.webclient.rest.services.classes.RawScheduleEvent;
import de.daltalix.webclient.rest.services.classes.ScheduleEvent;
import de.daltalix.webclient.rest.services.classes.ScheduleForWKAs;
import de.daltalix.webclient.rest.services.classes.ScheduleIdItem;
import de.daltalix.webclient.rest.services.classes.ScheduleSettings;
import de.daltalix.webclient.rest.services.classes.ScheduleSquadInfo;
import de.daltalix.webclient.rest.services.classes.SimpleScheduleEvent;
import de.daltalix.webclient.rest.services.classes.WKA;
import de.daltalix.webclient.rest.services.classes.WKAType;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.common.SortingHelper;
import de.daltalix.webclient.rest.services.common.UniqueColorHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.glassfish.jersey.internal.Errors;

/**
 * Resource for one competition's schedule: each endpoint takes the competition id from the path
 * and works through the two ports that the constructor sets up.
 */
@Path("/competitions/{competitionId}/schedule")
public class Schedule {


    /**
     * Port for all reads: schedules, possible discipline places, squads, UI info and competition
     * info.
     */
    private DataRetrievalPortType dr;
    /**
     * Port for every change: heat assignment, schedule settings and schedule items.
     */
    private CompetitionManagementPortType cm;

    /**
     * Both ports are fetched once per instance from WSClients; transactions are not held here but
     * are started per thread inside each endpoint.
     */
    public Schedule() {
        dr = WSClients.getDataRetrievalService();
        cm = WSClients.getCompetitionManagementService();
    }

    /**
     * Weist einem PlaceOfDiscipline (placeOfDisciplineId) eine Liste von Heats (heatNumbers) zu
     */
    @PUT
    @Path("/placeOfDiscipline/{placeOfDisciplineId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "204",
                description = "No payload"
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response assignHeatsForPlace(@PathParam("competitionId") int compId,
                                        @PathParam("placeOfDisciplineId") int placeOfDisciplineId,
                                        List<Integer> heatNumbers) throws ApException {
        // The outer try catches the failure that the inner block rethrows as well as a failure
        // while starting the transaction, so either one becomes a mapped response.
        try {
            // Passing false opens the transaction used for writes, while the read endpoints pass
            // true.
            WSClients.startTransactionForCurrentThread(false);
            try {
                // Heat numbers arrive as JSON integers and are converted to BigInteger for the
                // port; an empty list is forwarded as an empty list.
                cm.assignHeatsToPlace(placeOfDisciplineId, heatNumbers.stream().map(heatNo -> BigInteger.valueOf(heatNo)).collect(Collectors.toList()));
                // The commit runs only after the port call returned, so a failed assignment
                // commits nothing.
                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();

            } catch (Exception e) {
                // Rolls back before rethrowing, so the thread's transaction is closed before the
                // outer catch builds the error response.
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            // Converts any exception, including an ApException from the port, into a REST error
            // response instead of letting it propagate.
            return ExceptionMapper.handleRestException(e);
        }
    }
    
    /**
     * Results a list with pairs of Place and the assigned heats and altclasses
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/places")
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "200",
                description = "Payload",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        array = @ArraySchema(
                                schema = @Schema(implementation = EnhancedDisciplinePlaceScheduleType.class)
                        )
                )
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response getSchedulePlaceGrouped(@PathParam("competitionId") int compId) throws ApException {
        try {

            WSClients.startTransactionForCurrentThread(true);

            try {
                List<DisciplinePlaceScheduleType> disciplinePlaceSchedules = dr.getDisciplinePlaceSchedules(compId, null);

                List<AgeClassDisciplines<Discipline>> ageClassDisciplineHolder = new ArrayList<>();
                // Fills ageClassDisciplineHolder as a side effect and returns disciplines keyed by
                // discipline id; the filled holder is then turned into age class names for the
                // color assignment.
                Map<Integer, Discipline> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(dr, compId, ageClassDisciplineHolder, new ArrayList<>());
                // Color indexes are keyed by age class id, so all disciplines of one age class get
                // the same color across places.
                Map<Integer, Integer> colorIndexMap = UniqueColorHelper.generateAgeClassColors(disciplinePlaceSchedules, AgeClassDisciplineCollector.generateAgeClassName(ageClassDisciplineHolder));

                // The set keeps each discipline id once, even when it appears under several places
                // or items, so each UI info key is requested only once.
                Set<Integer> discIds = new HashSet<Integer>();
                for (DisciplinePlaceScheduleType disciplinePlaceSchedule : disciplinePlaceSchedules) {
                    for (ScheduleItemType scheduleItem : disciplinePlaceSchedule.getScheduleItems()) {
                        for (PlaceOfDisciplineType disc : scheduleItem.getDisciplinePlace()) {
                            discIds.add(disc.getDiscipline().getDisciplineId());
                        }
                    }
                }

                // Builds one UI info key per discipline, under the key name Disciplin_External_Id,
                // and fetches them all in a single batch call.
                List<UiInfoKey> keys = new ArrayList<>();
                for (Integer discId : discIds) {
                    UiInfoKey key = new UiInfoKey();
                    key.setAssotiatedId(discId);
                    key.setKey("Disciplin_External_Id");
                    keys.add(key);
                }
                List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(keys);
                // A discipline without a stored value has no entry here, so its external id below
                // is null.
                Map<Integer, String> discExtIdMap = new HashMap<>();
                for (UiInfoKeyValuePair uiInfo : uiInfos) {
                    discExtIdMap.put(uiInfo.getKey().getAssotiatedId(), uiInfo.getValue());
                }

                // Mirrors the port's structure one to one, in the port's order: one entry per
                // place, one item per schedule item and one place of discipline per discipline
                // place.
                List<EnhancedDisciplinePlaceScheduleType> schedule = new ArrayList<>();
                for (DisciplinePlaceScheduleType disciplinePlaceSchedule : disciplinePlaceSchedules) {
                    EnhancedDisciplinePlaceScheduleType place = new EnhancedDisciplinePlaceScheduleType(disciplinePlaceSchedule.getDisciplinePlace());
                    for (ScheduleItemType scheduleItem : disciplinePlaceSchedule.getScheduleItems()) {
                        EnhancedScheduleItemType enhancedScheduleItem = new EnhancedScheduleItemType(scheduleItem.getScheduleItemId());
                        for (PlaceOfDisciplineType discPlace : scheduleItem.getDisciplinePlace()) {
                            DisciplineType discipline = discPlace.getDiscipline();
                            int disciplinID = discipline.getDisciplineId();
                            // Combines the discipline place id, the age class name and the
                            // external id with the full discipline object.
                            EnhancedPlaceOfDisciplineType placeOfDisc = new EnhancedPlaceOfDisciplineType(discPlace.getId(), discPlace.getAgeClassName(), discExtIdMap.get(disciplinID), discipline);
                            placeOfDisc.setColorIndex(colorIndexMap.get(discipline.getAgeClassId()));
                            // Participant info comes from the collected discipline with the same
                            // id; the lookup expects every scheduled discipline to be present in
                            // that map.
                            placeOfDisc.setParticipantInfo(ageClassDisciplines.get(disciplinID).getParticipantInfo());
                            enhancedScheduleItem.getDisciplinePlaces().add(placeOfDisc);
                        }
                        place.getScheduleItems().add(enhancedScheduleItem);
                    }
                    schedule.add(place);
                }

                return Response.status(Response.Status.OK).entity(schedule).build();
            } finally {
                // Nothing here is stored, so the transaction is rolled back in finally on success
                // and on failure alike.
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Results a list with pairs of Time and the assigned heats and altclasses
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "200",
                description = "Payload",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = OrderedScheduleItems.class)
                )
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response getSchedule(@PathParam("competitionId") int compId,
            @QueryParam("checkMissingResults") Boolean checkMissingResults,
            @QueryParam("createSortMappings") Boolean createSortMappings
    ) throws ApException {
        try {
            // A missing query parameter is treated as false before it is passed to the schedule
            // helper.
            if (checkMissingResults == null) {
                checkMissingResults = false;
            }
            WSClients.startTransactionForCurrentThread(true);

            try {
                List<PlaceOfDisciplineType> disciplinePlaces = new ArrayList<>();
                // Only the discipline places of the first returned entry are used; when there are
                // no entries, the response carries an empty place list.
                List<SquadDisciplinePlaceType> possibleDisciplinePlaces = dr.getPossibleDisciplinePlaces(compId, null);
                if (!possibleDisciplinePlaces.isEmpty()) {
                    disciplinePlaces = possibleDisciplinePlaces.get(0).getDisciplinePlaces();
                }

                // Builds one WKAType per configured type id from the configuration alone, giving
                // the schedule helper ids, names and colors without any places from this
                // competition.
                HashMap<String, WKAType> wkaTypes = new HashMap<>();
                for (WKATypeConfig wkaTypeConfig : ConfigProvider.getWKATypesConfig().getWkaTypes()) {
                    WKAType wkaType = new WKAType();
                    setWKATypeProperties(wkaTypeConfig, wkaTypeConfig.getId(), wkaType);
                    wkaTypes.put(wkaTypeConfig.getId(), wkaType);
                }

                // ScheduleHelper builds the ordered items from the retrieval port, and
                // checkMissingResults is forwarded to it.
                List<OrderedScheduleItem> schedule = ScheduleHelper.getDisciplineSchedule(compId, wkaTypes, dr, checkMissingResults);
                OrderedScheduleItems result = new OrderedScheduleItems(schedule, disciplinePlaces);

                // Boolean.TRUE.equals makes a null parameter behave like false, so sort mappings
                // are generated only when explicitly requested.
                if (Boolean.TRUE.equals(createSortMappings)) {
                    result.setSortMappings(SortingHelper.generateSortMappings(compId, dr));
                }

                return Response.status(Response.Status.OK).entity(result).build();

            } finally {
                // Rolled back in finally for the same reason as the other read endpoints.
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Returns the schedule grouped by configured WKA type: each type holds its places as WKAs and
     * one event per schedule item, optionally limited to some age classes, together with the
     * competition's schedule window and sort mappings.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/types")
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "200",
                description = "Payload",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = ScheduleForWKAs.class)
                )
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response getScheduleForWKATypes(@PathParam("competitionId") int compId, @QueryParam("ageClassFilter") List<Integer> ageClassFilter) throws ApException {
        try {

            WSClients.startTransactionForCurrentThread(true);

            try {
                List<DisciplinePlaceScheduleType> disciplinePlaceSchedules = dr.getDisciplinePlaceSchedules(compId, null);
                List<AgeClassDisciplines<Discipline>> ageClassDisciplineHolder = new ArrayList<>();
                Map<Integer, Discipline> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(dr, compId, ageClassDisciplineHolder, new ArrayList<>());

                // Types are created lazily, one per type id of the places encountered; the
                // configuration is only consulted after the loop.
                Map<String, WKAType> wkaIdMap = new HashMap<>();
                Map<Integer, Integer> ageClassColorIndexMap = UniqueColorHelper.generateAgeClassColors(disciplinePlaceSchedules, AgeClassDisciplineCollector.generateAgeClassName(ageClassDisciplineHolder));
                Holder<List<SquadType>> squads = new Holder<>();
                Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
                // getSquads returns its results through the two Holder arguments, and only the
                // squad list is used here.
                dr.getSquads(compId, null, null, squads, duplicateSquadCustomNames);
                // The squad colors are keyed by squad id and come from the squad list, while the
                // shades below come from the schedules.
                Map<Integer, Integer> squadColorIndexMap = UniqueColorHelper.generateSquadColors(squads.value);
                Map<Integer, Integer> squadShadeIndexMap = UniqueColorHelper.generateSquadColorShades(disciplinePlaceSchedules);

                // The sport id selects which discipline settings apply in the loop below.
                String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

                for (DisciplinePlaceScheduleType dps : disciplinePlaceSchedules) {
                    // Several places with the same type id end up as separate WKAs of one shared
                    // WKAType.
                    String typeId = dps.getDisciplinePlace().getTypeId();
                    WKAType wkaType = wkaIdMap.get(typeId);
                    if (wkaType == null) {
                        wkaType = new WKAType();
                        wkaIdMap.put(typeId, wkaType);
                    }

                    WKA wka = new WKA();
                    wka.setName(dps.getDisciplinePlace().getName());
                    BigInteger indexInType = dps.getDisciplinePlace().getIndexInType();
                    // A place without an index leaves the WKA index unset; setWKATypeProperties
                    // later sorts such WKAs after the indexed ones.
                    if (indexInType != null) {
                        wka.setIndex(indexInType.intValue());
                    }
                    wkaType.getWkas().add(wka);

                    // Each schedule item becomes one event, filled from those of its discipline
                    // places that pass the age class filter.
                    for (ScheduleItemType si : dps.getScheduleItems()) {

                        ScheduleEvent scheduleEvent = new ScheduleEvent();
                        scheduleEvent.setId(si.getScheduleItemId());
                        scheduleEvent.setLinkedItemIds(si.getLinkedWith().stream().map(s -> s.getScheduleItemId()).toList());
                        scheduleEvent.setStart(si.getTime().toGregorianCalendar().getTime());
                        XMLGregorianCalendar plannedEnd = si.getPlannedEnd();
                        // An item without a planned end leaves the event's end unset.
                        if (plannedEnd != null) {
                            scheduleEvent.setEnd(plannedEnd.toGregorianCalendar().getTime());
                        }
                        // Stays true only when every discipline place of the item is skipped by
                        // the filter, or when the item has none, and in that case the event is
                        // dropped.
                        boolean filtered = true;
                        for (PlaceOfDisciplineType discPlace : si.getDisciplinePlace()) {
                            DisciplineType discipline = discPlace.getDiscipline();
                            Integer ageClassID = discipline.getAgeClassId();
                            // A null or empty filter lets every age class through; otherwise only
                            // listed ids are kept, e.g. with the filter [4] a place of age class 5
                            // is skipped.
                            if (ageClassFilter != null && !ageClassFilter.isEmpty() && !ageClassFilter.contains(ageClassID)) {
                                continue;
                            }
                            // When several discipline places pass, each one overwrites the age
                            // class, color, title and discipline id, so the last passing place
                            // wins, while WKA indexes accumulate.
                            filtered = false;
                            scheduleEvent.setAgeClassId(ageClassID);
                            SquadType squad = si.getSquad();
                            Wettkampf.WettkampfModusEnum wkMode = null;
                            if (ageClassID != null) {
                                // The age class mode is read from UI info per discipline place; a
                                // null or empty value leaves wkMode null, and null is then passed
                                // to the settings lookup.
                                String uiInfo = dr.getUiInfo("AgeClass_Mode", ageClassID);
                                if (uiInfo != null && !"".equals(uiInfo)) {
                                    wkMode = Wettkampf.WettkampfModusEnum.fromString(uiInfo);
                                }
                            }
                            // The discipline settings decide whether the event carries squad info;
                            // otherwise the event is colored by its age class.
                            if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId, null, wkMode, null, d -> d.getDisciplineLogic().getSquadInfoInScheduleEvent())) {
                                if (squad != null) {
                                    scheduleEvent.setSquadId(squad.getSquadId());
                                    AgeClassType squadAgeClass = squad.getAgeClass();
                                    // When the squad has no age class, only the squad id is set,
                                    // with no squad info and no color.
                                    if (squadAgeClass != null) {
                                        // The squad info color comes from the squad's own age
                                        // class, which is looked up independently of the
                                        // discipline place's ageClassID.
                                        ScheduleSquadInfo squadInfo = new ScheduleSquadInfo(ageClassColorIndexMap.get(squadAgeClass.getAgeClassId()));
                                        squadInfo.setSquadOrderIndex(squad.getOrderIndex());
                                        squadInfo.setSquadName(squad.getCustomName());
                                        scheduleEvent.setSquadInfo(squadInfo);
                                        squadInfo.setSquadShadeIndex(squadShadeIndexMap.get(squad.getSquadId()));
                                        // A second setting decides whether the event color follows
                                        // the squad; if it does not, the color stays unset in this
                                        // branch.
                                        if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId, null, wkMode, null, d -> d.getDisciplineLogic().getSquadColorInScheduleEvent())) {
                                            scheduleEvent.setColorIndex(squadColorIndexMap.get(squad.getSquadId()));
                                        }
                                    }
                                } else {
                                    // Without a squad, the squad info still carries the age class
                                    // color.
                                    scheduleEvent.setSquadInfo(new ScheduleSquadInfo(ageClassColorIndexMap.get(ageClassID)));
                                }
                            } else {
                                scheduleEvent.setColorIndex(ageClassColorIndexMap.get(ageClassID));
                            }
                            scheduleEvent.setTitle(discipline.getFullName());
                            int disciplinID = discipline.getDisciplineId();
                            scheduleEvent.setDisciplineId(disciplinID);
                            // Items with a squad get participant info for that squad only; the
                            // others get the info of the whole discipline.
                            if(squad == null) {
                                scheduleEvent.setParticipantInfo(ageClassDisciplines.get(disciplinID).getParticipantInfo());
                            } else {
                                scheduleEvent.setParticipantInfo(ageClassDisciplines.get(disciplinID).getSquadParticipantInfo(squad.getSquadId()));
                            }

                            // The event's WKA indexes come from each place's index in its type; a
                            // place without an index adds nothing.
                            BigInteger placeIndexInType = discPlace.getPlace().getIndexInType();
                            if (placeIndexInType != null) {
                                scheduleEvent.getWkas().add(placeIndexInType.intValue());
                            }
                        }
                        // Relies on the event's equals to keep an equal event from being added
                        // twice; filtered events are never added.
                        if (!wkaType.getEvents().contains(scheduleEvent) && !filtered) {
                            wkaType.getEvents().add(scheduleEvent);
                        }
                    }

                }

                // Membership and order follow the configuration: a type id that is not configured,
                // or a type left with no events after filtering, is omitted.
                List<WKAType> wkaTypes = new ArrayList<>();
                for (WKATypeConfig wkaTypeConfig : ConfigProvider.getWKATypesConfig().getWkaTypes()) {
                    String id = wkaTypeConfig.getId();
                    WKAType type = wkaIdMap.get(id);
                    if (type != null && type.getEvents().size() > 0) {
                        // Sets name and color from the configuration and sorts the type's WKAs.
                        setWKATypeProperties(wkaTypeConfig, id, type);
                        wkaTypes.add(type);
                    }
                }

                // The disabled flag and the start and end of the schedule are derived from the
                // competition info through ScheduleHelper.
                CompetitionType competition = dr.getCompetitionInfo(compId);
                ScheduleForWKAs result = new ScheduleForWKAs(wkaTypes, competition.isScheduleDisabled(),
                        ScheduleHelper.ScheduleTimeMethods.getScheduleStartTime(competition),
                        ScheduleHelper.ScheduleTimeMethods.getScheduleEndTime(competition));
                // Sort mappings are always included here, whereas getSchedule adds them only on
                // request.
                result.setSortMappings(SortingHelper.generateSortMappings(compId, dr));
                return Response.status(Response.Status.OK).entity(result).build();

            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Copies id, name and color from the configured type onto the WKAType and sorts its WKAs by
     * index in place.
     */
    private void setWKATypeProperties(WKATypeConfig wkaTypeConfig, String id, WKAType type) {
        type.setId(id);
        type.setName(wkaTypeConfig.getName());
        type.setColor(wkaTypeConfig.getColor());
        // WKAs without index are sorted to the end
        Collections.sort(type.getWkas(), (th, oth) -> {
            // With indexes 3, null and 1, the order becomes 1, 3, null; two WKAs without an index
            // compare equal and, because Collections.sort is stable, keep their relative order.
            if (th.getIndex() == null) {
                if (oth.getIndex() == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (oth.getIndex() == null) {
                    return -1;
                } else {
                    return th.getIndex().compareTo(oth.getIndex());
                }
            }
        });
    }

    /**
     * Stores the schedule-disabled flag, start and end from the request body in one management
     * call and answers 204.
     */
    @PUT
    @Path("/settings")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "204",
                description = "No payload"
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response setScheduleSettings(@PathParam("competitionId") int compId, ScheduleSettings scheduleSettings) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                // All three values are forwarded as received, without checks here.
                cm.modifyScheduleSettings(compId, scheduleSettings.isScheduleDisabled(), scheduleSettings.getScheduleStart(), scheduleSettings.getScheduleEnd());
                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();

            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Creates one schedule item for a WKA type from the event's start, end, squad and WKA indexes,
     * resolving those indexes to discipline place ids, and returns the stored item.
     */
    @POST
    @Path("/types/{typeId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "200",
                description = "Payload",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = ScheduleItemType.class)
                )
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response setScheduleEvent(@PathParam("competitionId") int compId, @PathParam("typeId") String typeId, SimpleScheduleEvent scheduleEvent) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                // Only competitions whose UI info yields the schedule type PLACES_AND_TIME accept
                // timed events; any other type is rejected before anything is written.
                if (!ScheduleTypeEnum.PLACES_AND_TIME.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, null))) {
                    throw new APJRestException(KnownWebClientExceptions.INT_REQ_ON_ORDERED_SCHEDULE);
                }
                // A set, so a discipline place id found more than once is sent only once.
                Set<Integer> disciplinePlaceIds = new HashSet<>();
                for (SquadDisciplinePlaceType possibleSquadDisciplinePlaces : dr.getPossibleDisciplinePlaces(compId, null)) {
                    for (PlaceOfDisciplineType possibleDisciplinePlaces : possibleSquadDisciplinePlaces.getDisciplinePlaces()) {
                        DisciplinePlaceLightType disciplinePlace = possibleDisciplinePlaces.getPlace();
                        if (typeId.equals(disciplinePlace.getTypeId())) {
                            BigInteger indexInType = disciplinePlace.getIndexInType();
                            // A place without an index counts as index 0, so it matches only when
                            // the event lists WKA 0.
                            int index = 0;
                            if (indexInType != null) {
                                index = indexInType.intValue();
                            }
                            // A place is taken when its type matches typeId, its index is among
                            // the event's WKAs and it belongs to the event's discipline; e.g. WKAs
                            // [1, 2] with discipline 7 select the typeId places with index 1 or 2
                            // that belong to discipline 7.
                            if (scheduleEvent.getWkas().contains(index) && scheduleEvent.getDisciplineId() == possibleDisciplinePlaces.getDiscipline().getDisciplineId()) {
                                disciplinePlaceIds.add(possibleDisciplinePlaces.getId());
                            }
                        }
                    }
                }
                // No matching place would leave the item without a discipline place, so the
                // request fails before the port is called.
                if (disciplinePlaceIds.isEmpty()) {
                    throw new APJRestException(KnownWebClientExceptions.SCHEDULE_ITEM_EMPTY);
                }
                ScheduleItemInfoDataType scheduleItemInfo = new ScheduleItemInfoDataType();
                // Start and end are converted via GregorianCalendar, in the JVM's default time
                // zone, into XML calendars for the port.
                GregorianCalendar start = new GregorianCalendar();
                start.setTime(scheduleEvent.getStart());
                scheduleItemInfo.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(start));
                GregorianCalendar end = new GregorianCalendar();
                end.setTime(scheduleEvent.getEnd());
                scheduleItemInfo.setPlannedEnd(DatatypeFactory.newInstance().newXMLGregorianCalendar(end));
                // The port returns the stored item, which is sent back with 200 after the commit.
                ScheduleItemType newItem = cm.setScheduleItem(scheduleItemInfo, scheduleEvent.getSquadId(), new ArrayList<>(disciplinePlaceIds));
                WSClients.commitTransactionForCurrentThread();
                return Response.status(Response.Status.OK).entity(newItem).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Stores a batch of schedule items whose discipline place ids are already given, all in one
     * transaction, and answers 204.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "204",
                description = "No payload"
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response setScheduleEvents(@PathParam("competitionId") int compId, List<RawScheduleEvent> scheduleEvents) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                // Same schedule type check as in setScheduleEvent.
                if (!ScheduleTypeEnum.PLACES_AND_TIME.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, null))) {
                    throw new APJRestException(KnownWebClientExceptions.INT_REQ_ON_ORDERED_SCHEDULE);
                }

                // Every item is written in the same transaction, so if one call fails, the
                // rollback below also discards the items already written in this batch.
                for (RawScheduleEvent scheduleEvent : scheduleEvents) {
                    ScheduleItemInfoDataType scheduleItemInfo = new ScheduleItemInfoDataType();
                    GregorianCalendar start = new GregorianCalendar();
                    start.setTime(scheduleEvent.getStart());
                    scheduleItemInfo.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(start));
                    GregorianCalendar end = new GregorianCalendar();
                    end.setTime(scheduleEvent.getEnd());
                    scheduleItemInfo.setPlannedEnd(DatatypeFactory.newInstance().newXMLGregorianCalendar(end));
                    // No resolution of WKA indexes happens here: the discipline place ids are
                    // forwarded as sent.
                    cm.setScheduleItem(scheduleItemInfo, scheduleEvent.getSquadId(), scheduleEvent.getDisciplinePlaceIds());
                }
                WSClients.commitTransactionForCurrentThread();
                return Response.status(Response.Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }
    
    
    /**
     * Reports whether any of the given schedule items still has a discipline whose participants
     * are not locked.
     */
    @POST
    @Path("/unprinteditems")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "200",
                description = "Payload",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = HasUnprintedItemsResponse.class)
                )
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response hasUnprintedItems(@PathParam("competitionId") int compId, List<Integer> scheduleIds) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                // Loads every schedule of the competition and checks the requested ids in memory.
                List<DisciplinePlaceScheduleType> schedules = dr.getDisciplinePlaceSchedules(compId, null);
                boolean hasUnprintedItems = hasUnprintedItems(scheduleIds, schedules);
                return Response.ok().entity(new HasUnprintedItemsResponse(hasUnprintedItems)).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }
    
    /**
     * Returns true at the first discipline place of a requested item whose discipline is not
     * participant-locked. Returns false when the id list is empty, when no requested id is found,
     * or when every discipline of the requested items is locked.
     */
    private boolean hasUnprintedItems(List<Integer> scheduleIds, List<DisciplinePlaceScheduleType> schedules) {
        for (DisciplinePlaceScheduleType dps : schedules) {
            for (ScheduleItemType si: dps.getScheduleItems()) {
                if (scheduleIds.contains(si.getScheduleItemId())) {
                    for (PlaceOfDisciplineType place : si.getDisciplinePlace()) {
                        if (place.getDiscipline().isParticipantsLocked() == false) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    

    /**
     * Rewrites the order of one discipline place's schedule items for order-only competitions,
     * giving them increasing times in the order of the request body.
     */
    @PUT
    @Path("/{disciplinePlaceId}/order")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(
                responseCode = "204",
                description = "No payload"
        ),
        @ApiResponse(
                description = "Errors",
                content = @Content(
                        mediaType = MediaType.APPLICATION_JSON,
                        schema = @Schema(implementation = Errors.ErrorMessage.class)
                )
        )
    })
    public Response putScheduleOrder(@PathParam("competitionId") int compId, @PathParam("disciplinePlaceId") int disciplinePlaceId, List<ScheduleIdItem> scheduleItemsOrder, @QueryParam("ignorePrinted") Boolean ignorePrinted, @HeaderParam("Password") String password) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                // Only competitions whose UI info yields ORDER_ONLY accept order changes.
                if (!ScheduleTypeEnum.ORDER_ONLY.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, null))) {
                    throw new APJRestException(KnownWebClientExceptions.INT_ORDER_REQ_ON_NOT_ORDERED_SCHEDULE);
                }
                // Looked up by discipline place id within this competition, and only the first
                // returned schedule is used.
                List<DisciplinePlaceScheduleType> placeSchedules = dr.getDisciplinePlaceSchedules(compId, Collections.singletonList(disciplinePlaceId));
                // An unknown place id is reported before anything is written.
                if (placeSchedules.isEmpty()) {
                    throw new APJRestException(KnownWebClientExceptions.INT_DISCPLACE_NOT_FOUND);
                }
                DisciplinePlaceScheduleType dpItem = placeSchedules.get(0);
                // Existing items are keyed by id so that entries of the request can reuse them.
                Map<Integer, ScheduleItemType> oldItems = new HashMap<>();
                // One locked discipline in any existing item of the place marks the whole place as
                // printed.
                boolean alreadyPrinted = false;
                for (ScheduleItemType si : dpItem.getScheduleItems()) {
                    oldItems.put(si.getScheduleItemId(), si);
                    for (PlaceOfDisciplineType place : si.getDisciplinePlace()) {
                        if (place.getDiscipline().isParticipantsLocked()) {
                            alreadyPrinted = true;
                        }
                    }
                }

                // A printed schedule is changed only when ignorePrinted is true and the Password
                // header passes the competition's check; a null ignorePrinted counts as false.
                if (alreadyPrinted) {
                    if (ignorePrinted == null || !ignorePrinted) {
                        throw new APJRestException(KnownWebClientExceptions.SCHEDULE_CHANGE_PRINTED);
                    } else {
                        if (!Competitions.isPasswordValid(dr, compId, password)) {
                            throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
                        }
                    }
                }

                // The times are synthetic and only express the order: each item is placed one step
                // after the previous one.
                XMLGregorianCalendar scheduleOrderBaseTime = CompetitionImportLogic.getScheduleOrderBaseTime();
                for (ScheduleIdItem newScheduleItem : scheduleItemsOrder) {
                    // The time is advanced before use, so three items get the base time plus one,
                    // two and three steps.
                    scheduleOrderBaseTime.add(CompetitionImportLogic.ORDER_SCHEDULE_STEP);
                    // Removing the entry means an id listed twice reuses the existing item only
                    // the first time; its second occurrence creates a new item.
                    ScheduleItemType scheduleItemInfo = oldItems.remove(newScheduleItem.getScheduleItemId());
                    // An id not found among the existing items creates a new item without a squad.
                    if (scheduleItemInfo == null) {
                        scheduleItemInfo = new ScheduleItemType();
                        scheduleItemInfo.setSquad(null);
                    }
                    // A reused item keeps its squad, and that squad is passed on to the port.
                    Integer squadId = null;
                    SquadType squad = scheduleItemInfo.getSquad();
                    if (squad != null) {
                        squadId = squad.getSquadId();
                    }
                    scheduleItemInfo.setTime(scheduleOrderBaseTime);
                    // The discipline places come from the request entry, not from the existing
                    // item.
                    cm.setScheduleItem(scheduleItemInfo, squadId, newScheduleItem.getDisciplinePlaceMapIds());
                }
                // The commit runs only after every item was written, so the new order is stored as
                // a whole or not at all.
                WSClients.commitTransactionForCurrentThread();
                return Response.status(Response.Status.NO_CONTENT).build();

            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

}
