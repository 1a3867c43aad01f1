/*
 * Serves REST endpoints for the disciplines of one competition: reading and changing discipline
 * and distribution settings, moving starters between heats, lanes and places, setting printed,
 * lock and distributed flags, and producing PDF and ZIP documents. Every endpoint runs inside a
 * per-thread transaction from WSClients. Reading endpoints start it with true and always roll it
 * back in a finally block. Writing endpoints start it with false, commit after the last step, and
 * roll back and rethrow on any exception. All exceptions end in
 * ExceptionMapper.handleRestException, so callers always get a Response. getParticipantList$ and
 * getMaxPlaceLane$ are shared helpers that build the heat-by-lane grid and the heat-to-place maps
 * for several endpoints.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplineScheduleItemType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.MissingResultType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.PosAssignmentsType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.DisciplineSettingsLogic;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.classes.SpecialParameterEnum;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.DocMapping;
import de.daltalix.webclient.documents.DocumentGenerator;
import de.daltalix.webclient.documents.ParticipantsListsContext;
import de.daltalix.webclient.documents.PrintContext;
import de.daltalix.webclient.documents.PrintDocument;
import de.daltalix.webclient.documents.PrintHeader;
import de.daltalix.webclient.documents.TeamInformation;
import de.daltalix.webclient.documents.helper.NonClosingStream;
import de.daltalix.webclient.rest.classes.DisciplineParticipantsSettingsInfo;
import de.daltalix.webclient.rest.classes.DisciplineSettingsInfo;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.messages.WebClientMessages;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplineParticipantsSettings;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplineSettings;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.DisciplineHeats;
import de.daltalix.webclient.rest.services.classes.DisciplineHeightList;
import de.daltalix.webclient.rest.services.classes.DisciplineParticipant;
import de.daltalix.webclient.rest.services.classes.DisciplineParticipantsSettings;
import de.daltalix.webclient.rest.services.classes.DisciplineSettings;
import de.daltalix.webclient.rest.services.classes.EnhancedPlaceOfDisciplineType;
import de.daltalix.webclient.rest.services.classes.HeatListSortType;
import de.daltalix.webclient.rest.services.classes.HeatSquads;
import de.daltalix.webclient.rest.services.classes.LightDiscipline;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.classes.PrintState;
import de.daltalix.webclient.rest.services.classes.RegistrationReplacementData;
import de.daltalix.webclient.rest.services.classes.ScheduleHeatList;
import de.daltalix.webclient.rest.services.classes.SpecialParameter;
import de.daltalix.webclient.rest.services.classes.SpecialParameterBase;
import de.daltalix.webclient.rest.services.classes.Starter;
import de.daltalix.webclient.rest.services.classes.TeamOverviewSortEnum;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.FileOperationHelper;
import de.daltalix.webclient.rest.services.common.ProgressNotificationHelper;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.common.UniqueColorHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;
import de.daltalix.webclient.rest.services.helper.DisciplinePlaceSorter;
import de.daltalix.webclient.templates.ResultFormatType;
import de.daltalix.webclient.templates.ResultTypeType;
import de.daltalix.webclient.tools.HeightListHelper;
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
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpSerializer;
import org.glassfish.jersey.internal.Errors.ErrorMessage;

import tools.jackson.databind.ObjectMapper;

/**
 * Every path below is relative to this one, so each endpoint receives the competition id from the
 * URL as compId, even where the body does not use it.
 */
@Path("/competitions/{competitionId}/disciplines")
public class Disciplines {

    /**
     * The three clients are taken from WSClients when an instance is created. The methods call dr
     * for all queries, ds for heat assignment, positions, list locks and the autodistribution
     * flag, and cm for modifications, progress updates and UI info writes.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
    private DisciplinSetupPortType ds = WSClients.getDisciplinSetupService();
    private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();

    /**
     * Tells ParticipantsListsContext.prepareContextForListPrint whether to build lists per heat or
     * per lane. Heat lists, heat results and the participant overview pass HEAT; lane lists pass
     * LANE.
     */
    public enum PartStructureType{
        HEAT,
        LANE
    }

    /**
     * Read-only listing. AgeClassDisciplineCollector gathers each age class with its disciplines,
     * and every entry is reduced with AgeClassDisciplines.toLightDisciplines, so no settings and
     * no UI info are loaded.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
        @ApiResponse(responseCode = "200", description = "Payload",
        content = { @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = AgeClassDisciplines.class))) }),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
    * getDisciplines
    *
    * Returns disciplines of a specific competition WITHOUT discipline settings
    *
    * @param compId
    *  - the unique id of the competition
    * @return Response
    *  - a Response Object containing a collection of age class disciplines without discipline settings
    * @throws ApException
    *  - APJC thrown exception
    */
    public Response getDisciplines(@PathParam("competitionId") int compId) throws ApException {
        try
        {
            // The transaction is opened with true and undone in the finally block. This happens
            // even after the return statement has built the response, so nothing read here can
            // leave changes behind.
            WSClients.startTransactionForCurrentThread(true);
            try
            {


                    List<AgeClassDisciplines<LightDiscipline>> ageClassDisciplines =
                            AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr).
                                    stream().
                                    map(acd -> AgeClassDisciplines.toLightDisciplines(acd)).
                                    collect(Collectors.toList());

                    return Response.status(Status.OK).entity(ageClassDisciplines).build();


            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            // Any failure, including one from the collector or from starting the transaction, is
            // turned into an error Response here instead of propagating to the container.
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Builds two views of the settings. The first is per age class; the second is an aggregate in
     * which disciplines are combined by DisciplineSettingsLogic under their Disciplin_External_Id
     * value (the kuerzel). Age classes whose mode has no matching configuration with
     * getShowDisciplineSettings are dropped from both views.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/settings")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Payload",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = AgeClassDisciplineSettings.class)) }),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * getDisciplineSettings
     *
     * Returns disciplines of a specific competition WITH discipline settings
     *
     * @param compId
     *  - the unique id of the competition
     * @return Response
     *  - a Response Object containing a collection of age class disciplines with discipline settings
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response getDisciplineSettings(@PathParam("competitionId") int compId) throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {

                    List<AgeClassDisciplines<DisciplineSettings>> ageClassDisciplines =
                            AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr).
                            stream().
                            map( acd -> AgeClassDisciplines.toDisciplineSettings(acd) ).
                            collect(Collectors.toList());

                    //get info from Disciplins/AgeClasses
                    Map<Integer, List<UiInfoKeyValuePair>> idUiInfoMap = new HashMap<>();
                    // Every discipline id and every age class id gets an empty list first. The
                    // map's key set drives the single getUiInfos call, and the lists receive its
                    // answers, so one round trip serves all ids.
                    for(AgeClassDisciplines<DisciplineSettings> ageClass: ageClassDisciplines)
                    {
                        for(DisciplineSettings discWithSettings: ageClass.getDisciplines())
                        {
                            idUiInfoMap.put(discWithSettings.getDiscipline().getDisciplineId(), new ArrayList<>());
                        }
                        idUiInfoMap.put(ageClass.getAgeClass().getAgeClassId(), new ArrayList<>());
                    }

                    // Each key carries only the associated id and no key name, so all UI info
                    // entries of these ids come back in one batch.
                    List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(idUiInfoMap.keySet().stream().map(id -> {
                                    UiInfoKey key = new UiInfoKey();
                                    key.setAssotiatedId(id);
                                    return key;
                                }).toList());

                    for(UiInfoKeyValuePair uiInfo : uiInfos)
                    {
                        // Each returned entry is filed under its associated id. Ids without
                        // entries keep their empty list, so the loops below can iterate without
                        // null checks.
                        idUiInfoMap.get(uiInfo.getKey().getAssotiatedId()).add(uiInfo);
                    }

                    //load disciplines
                    Map<String, Map.Entry<DisciplineSettings, Integer>> discKuerzelSettingsMap = new HashMap<>();
                    // An explicit Iterator is needed because age classes are removed while the
                    // loop runs; removing through a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<AgeClassDisciplines<DisciplineSettings>> iterator = ageClassDisciplines.iterator();

                    // The sport id is one of the inputs for picking the discipline configuration
                    // in the visibility check below.
                    String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

                    // wkMode holds the mode of the first kept age class, and wkModeMixed records
                    // that a kept age class had a different mode. Example: modes A, A, B leave
                    // wkMode at A with wkModeMixed true, and the later reset turns wkMode into
                    // null for the aggregate.
                    Wettkampf.WettkampfModusEnum wkMode = null;
                    boolean wkModeMixed = false;

                    while(iterator.hasNext())
                    {
                        AgeClassDisciplines<DisciplineSettings> ageClass = iterator.next();
                        for(UiInfoKeyValuePair uiInfo : idUiInfoMap.get(ageClass.getAgeClass().getAgeClassId()))
                        {
                           String key = uiInfo.getKey().getKey();
                           // Only the AgeClass_Mode entry matters for an age class. fromString
                           // converts the stored text into the mode enum; without the entry, the
                           // mode stays as the collector set it.
                           if("AgeClass_Mode".equals(key))
                           {
                               ageClass.setMode(Wettkampf.WettkampfModusEnum.fromString(uiInfo.getValue()));
                           }
                        }

                        // The configuration is matched on sport id and age class mode only; the
                        // predicate asks whether that configuration shows discipline settings at
                        // all.
                        if(ConfigProvider.getDisciplineConfigurations().
                                getMatchingDisciplineSettings(sportartId, null, ageClass.getMode(), null,
                                        d -> d.getDisciplineLogic().getShowDisciplineSettings()))
                        {
                            // The first kept age class fixes wkMode; every later kept class only
                            // compares its mode and flags a mismatch.
                            if(wkMode == null)
                                wkMode = ageClass.getMode();
                            else
                            {
                                if(!wkMode.equals(ageClass.getMode()))
                                    wkModeMixed = true;
                            }
                        }
                        else
                        {
                            //remove unneeded age Classes
                            iterator.remove();
                            // A removed age class skips the discipline loop, so its disciplines
                            // never reach discKuerzelSettingsMap and are missing from the
                            // aggregate as well as from the list.
                            continue;
                        }


                        // index is the discipline's position within its age class and is handed to
                        // mergeDiscIfPossible together with the kuerzel.
                        int index = 0;
                        for(DisciplineSettings discWithSettings: ageClass.getDisciplines())
                        {
                            List<UiInfoKeyValuePair> discUiInfos = idUiInfoMap.get(
                                    discWithSettings.getDiscipline().getDisciplineId());
                            // Special parameters are derived from the discipline's UI info through
                            // SpecialParameterMapping, and their values are filled by
                            // DisciplineSettingsLogic. Collectors.toMap throws
                            // IllegalStateException when two parameters share an id, which ends in
                            // the error response.
                            List<SpecialParameter> specialParameterMappings =
                                    DisciplineSettingsLogic.getValuesForSpecialParameters(
                                            SpecialParameterMapping.createFromUIInfo(discUiInfos), dr);
                            discWithSettings.setSpecialParametersIdMap(specialParameterMappings.stream().
                                    collect(Collectors.toMap(SpecialParameterBase::getId, Function.identity())));

                            String kuerzel = null;
                            for(UiInfoKeyValuePair uiInfo : discUiInfos)
                            {
                                String key = uiInfo.getKey().getKey();
                                if("Disciplin_Annotation_Options".equals(key))
                                {
                                    // Options are stored as one string separated by |.
                                    // Pattern.quote is needed because split takes a regex, and a
                                    // bare | there means alternation. Example: A|B|C becomes the
                                    // list [A, B, C].
                                    discWithSettings.setAnnotationOptions(Arrays.asList(
                                            uiInfo.getValue().split(Pattern.quote("|"))));
                                }
                                else if("Disciplin_Annotation".equals(key))
                                {
                                    discWithSettings.setAnnotation(uiInfo.getValue());
                                }
                                else if("Disciplin_PrintAttempts".contentEquals(key))
                                {
                                    // Disciplin_PrintAttempts replaces results per row in the
                                    // returned table. setDisciplineSettings writes the attempt
                                    // count here when it forces one result per row, so this
                                    // reading restores the visible count. Non-numeric text makes
                                    // Integer.valueOf throw NumberFormatException.
                                    discWithSettings.getDiscipline().getResultTableType().
                                            setResultsPerRow(Integer.valueOf(uiInfo.getValue()));
                                }
                                else if("Disciplin_External_Id".contentEquals(key))
                                {
                                    // The external id serves as the merge key (kuerzel); a
                                    // discipline without it is passed on with null.
                                    kuerzel = uiInfo.getValue();
                                }
                            }

                            // The map, kuerzel, discipline, age class and index go to
                            // DisciplineSettingsLogic.mergeDiscIfPossible. The filled map is then
                            // the only input, besides wkMode, for building the aggregate.
                            DisciplineSettingsLogic.mergeDiscIfPossible(
                                    discKuerzelSettingsMap, kuerzel, discWithSettings, ageClass.getAgeClass(), index);

                            index++;
                        }
                    }

                    // When the kept age classes disagree on their mode, the aggregate gets no mode
                    // at all.
                    if(wkModeMixed) wkMode = null;

                    AgeClassDisciplines<DisciplineSettings> aggregatedDisciplines =
                            DisciplineSettingsLogic.createdAggretatedDisciplines(discKuerzelSettingsMap, wkMode);

                    // The response carries the filtered per-age-class list and the aggregate side
                    // by side.
                    return Response.status(Status.OK).entity(
                            new AgeClassDisciplineSettings(ageClassDisciplines, aggregatedDisciplines)).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Like getDisciplineSettings, but for participant distribution settings. Disciplines that
     * share one schedule item are first combined into one group entry. Every discipline then gets
     * its distribution settings from dr, and the aggregate merges by kuerzel plus age class mode.
     * Age classes are not filtered here.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/participantssettings")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Payload",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = AgeClassDisciplineParticipantsSettings.class)) }),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * getDisciplineParticipantsSettings
     *
     * Returns disciplines of a specific competition WITH participant settings
     *
     * @param compId
     *  - the unique id of the competition
     * @return Response
     *  - a Response Object containing a collection of age class disciplines with participant settings
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response getDisciplineParticipantsSettings(@PathParam("competitionId") int compId) throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                // The place schedules are fetched once and used twice: to find grouped disciplines
                // and as input to the collector, so both see the same schedule.
                List<DisciplinePlaceScheduleType> disciplinePlaceSchedules =
                        dr.getDisciplinePlaceSchedules(compId, null);

                // Maps a discipline id to its group. The smallest id of a group maps to the full
                // id-to-age-class map, other members map to an empty map, and ungrouped
                // disciplines are absent.
                Map<Integer, Map<Integer, Integer>> disciplineIdDisciplineAgeClassMap =
                        getGroupedDisciplines(disciplinePlaceSchedules);

                List<AgeClassDisciplines<DisciplineParticipantsSettings>> ageClassDisciplines =
                        AgeClassDisciplineCollector.getAgeClassDisciplines(compId, disciplinePlaceSchedules, dr).
                        stream().
                        map(acd -> AgeClassDisciplines.toDisciplineParticipantsSettings(acd)).
                        collect(Collectors.toList());

                //get info from Disciplins/AgeClasses
                Map<Integer, List<UiInfoKeyValuePair>> idUiInfoMap = new HashMap<>();
                // Built before grouping so that a group entry can list the age class object of
                // every member. Collectors.toMap throws on a duplicate age class id.
                Map<Integer, AgeClassType> ageClassIdMap = ageClassDisciplines.stream().
                        collect(Collectors.toMap(ac -> ac.getAgeClass().getAgeClassId(), ac->ac.getAgeClass()));

                //Load combined disciplines first
                AgeClassDisciplines<DisciplineParticipantsSettings> ageClassGroupedDisciplines = new AgeClassDisciplines<>();

                // A discipline found in the group map is removed from its own age class. Only the
                // group's smallest id, whose map is non-empty, is reused as the group entry and
                // added to the age-class-less container ageClassGroupedDisciplines.
                for(AgeClassDisciplines<DisciplineParticipantsSettings> ageClass: ageClassDisciplines)
                {
                    Iterator<DisciplineParticipantsSettings> iterator = ageClass.getDisciplines().iterator();
                    while(iterator.hasNext())
                    {
                        DisciplineParticipantsSettings discWithSettings = iterator.next();

                        Map<Integer, Integer> groupedDiscs = disciplineIdDisciplineAgeClassMap.get(
                                discWithSettings.getDiscipline().getDisciplineId());
                        if(groupedDiscs != null)
                        {
                            //remove single disciplines added by ageClassDisciplineCollector
                            iterator.remove();
                            // if bigger than group of one, we have a newly created grouped discipline
                            if(!groupedDiscs.isEmpty())
                            {
                                // The representative's id list and age class list are replaced in
                                // place with all members. Example: disciplines 7 (class 1) and 9
                                // (class 2) share a schedule item, so 7 becomes the entry with ids
                                // 7 and 9 and both classes, while 9 disappears from class 2.
                                List<Integer> disciplineIds = discWithSettings.getDisciplineIds();
                                disciplineIds.clear();
                                disciplineIds.addAll(groupedDiscs.keySet());
                                List<AgeClassType> ageClasses = discWithSettings.getAgeClasses();
                                ageClasses.clear();
                                ageClasses.addAll(groupedDiscs.values().stream()
                                        .map(id -> ageClassIdMap.get(id))
                                        .toList());
                                // An age class id that is missing from ageClassIdMap yields null
                                // from get. Those nulls are removed and reported on stderr instead
                                // of failing the request.
                                if(ageClasses.removeIf(a -> a == null))
                                    System.err.println(
                                            "Internal Error in getDisciplineParticipantsSettings(): AgeClassId could not be mapped");

                                // Sorting by name gives the group a stable age class order
                                // regardless of HashMap iteration.
                                Collections.sort(ageClasses, (ac1, ac2) -> ac1.getName().compareTo(ac2.getName()));

                                ageClassGroupedDisciplines.getDisciplines().add(discWithSettings);
                            }
                        }

                        // This runs for every discipline, including group members removed above,
                        // so each one gets its distribution settings loaded and a key in
                        // idUiInfoMap.
                        discWithSettings.setSettings(dr.getDisciplineParticipantsDistributionSettings(
                                discWithSettings.getDiscipline().getDisciplineId()));
                        idUiInfoMap.put(discWithSettings.getDiscipline().getDisciplineId(), new ArrayList<>());
                    }
                    idUiInfoMap.put(ageClass.getAgeClass().getAgeClassId(), new ArrayList<>());

                }

                // The group container goes first in the list, and only when at least one group was
                // found.
                if(!ageClassGroupedDisciplines.getDisciplines().isEmpty()) ageClassDisciplines.add(0, ageClassGroupedDisciplines);

                // The same single batch UI info request as in getDisciplineSettings, covering
                // discipline ids and age class ids alike.
                List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(idUiInfoMap.keySet().stream().map(id -> {
                    UiInfoKey key = new UiInfoKey();
                    key.setAssotiatedId(id);
                    return key;
                }).toList());

                for(UiInfoKeyValuePair uiInfo : uiInfos)
                {
                    idUiInfoMap.get(uiInfo.getKey().getAssotiatedId()).add(uiInfo);
                }

                //load disciplines
                Map<String, Map.Entry<DisciplineParticipantsSettings, Integer>> discKuerzelSettingsMap = new HashMap<>();
                for(AgeClassDisciplines<DisciplineParticipantsSettings> ageClass: ageClassDisciplines)
                {
                    AgeClassType ageClassInfo = ageClass.getAgeClass();
                    // The group container has no age class, so the mode lookup is skipped for it
                    // and its mode stays unset.
                    if(ageClassInfo != null)
                    {
                        for(UiInfoKeyValuePair uiInfo : idUiInfoMap.get(ageClassInfo.getAgeClassId()))
                        {
                            String key = uiInfo.getKey().getKey();
                            if("AgeClass_Mode".equals(key))
                            {
                                ageClass.setMode(Wettkampf.WettkampfModusEnum.fromString(uiInfo.getValue()));
                            }
                        }
                    }

                    int index = 0;
                    for(DisciplineParticipantsSettings discWithSettings: ageClass.getDisciplines())
                    {
                        List<UiInfoKeyValuePair> discUiInfos =
                                idUiInfoMap.get(discWithSettings.getDiscipline().getDisciplineId());

                        String kuerzel = null;
                        for(UiInfoKeyValuePair uiInfo : discUiInfos)
                        {
                            String key = uiInfo.getKey().getKey();
                            if("Disciplin_External_Id".contentEquals(key))
                                kuerzel = uiInfo.getValue();
                        }

                        // The merge key joins kuerzel and mode with an underscore, so the same
                        // kuerzel in age classes with different modes stays apart. Example:
                        // kuerzel X with mode M gives X_M; a missing kuerzel or mode appears as
                        // null inside the string.
                        DisciplineSettingsLogic.mergeDiscIfPossible(
                                discKuerzelSettingsMap, kuerzel + "_" +  ageClass.getMode(),
                                discWithSettings, index);
                        index++;
                    }
                }

                // The aggregate gets no mode here, because the mode is already part of each merge
                // key.
                AgeClassDisciplines<DisciplineParticipantsSettings> aggregatedDisciplines =
                        DisciplineSettingsLogic.createdAggretatedDisciplines(discKuerzelSettingsMap, null);

                return Response.status(Status.OK).entity(
                        new AgeClassDisciplineParticipantsSettings(ageClassDisciplines, aggregatedDisciplines)).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Finds schedule items holding more than one discipline. For each such item, the smallest
     * discipline id maps to the whole id-to-age-class map and every other id maps to a new empty
     * map. Items with a single discipline add nothing. A discipline found in several such items
     * keeps the entry of the last item, since put overwrites.
     */
    private Map<Integer, Map<Integer, Integer>> getGroupedDisciplines(
            List<DisciplinePlaceScheduleType> disciplinePlaceSchedules) {
        Map<Integer, Map<Integer, Integer>> result = new HashMap<>();
        for (DisciplinePlaceScheduleType dps : disciplinePlaceSchedules) {
            for (ScheduleItemType si : dps.getScheduleItems()) {
                // A fresh map per item collapses a discipline that occupies several places of the
                // same item into one entry, so it is not mistaken for a group of two.
                Map<Integer, Integer> disciplineIdAgeClassIdMap = new HashMap<>();
                for (PlaceOfDisciplineType place : si.getDisciplinePlace()) {
                    DisciplineType disc = place.getDiscipline();
                    disciplineIdAgeClassIdMap.put(disc.getDisciplineId(), disc.getAgeClassId());
                }
                if (disciplineIdAgeClassIdMap.size() > 1) {

                    Integer minId = Collections.min(disciplineIdAgeClassIdMap.keySet());
                    for (Entry<Integer, Integer> entry : disciplineIdAgeClassIdMap.entrySet()) {
                        // Only the representative shares the full map.
                        // getDisciplineParticipantsSettings reads an empty map as the marker for
                        // members to drop.
                        if (entry.getKey().equals(minId))
                            result.put(entry.getKey(), disciplineIdAgeClassIdMap);
                        else
                            result.put(entry.getKey(), new HashMap<>());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each entry's settings are applied to every discipline id it lists, all in one transaction,
     * so a failure on any id rolls back the earlier changes. An empty body commits nothing and
     * still answers 204.
     */
    @PUT
    @Path("/participantssettings")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(responseCode = "204", description = "No payload"),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * setDisciplineParticipantsSettings
     *
     * Sets disciplines participants distribution settings for a specific competition WITHOUT discipline settings
     *
     * @param compId
     *  - the unique id of the competition
     * @param disciplineSettings
     *  - the participants distribution settings per group of disciplines
     * @return Response
     *  - nothing in a success case
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response setDisciplineParticipantsSettings(@PathParam("competitionId") int compId, List<DisciplineParticipantsSettingsInfo> disciplineSettings) throws ApException {
        try
        {
            // false marks a writing transaction. It must end either in the commit below or in the
            // rollback of the catch block.
            WSClients.startTransactionForCurrentThread(false);
            try
            {
                for(DisciplineParticipantsSettingsInfo discSetting : disciplineSettings)
                {
                    for(Integer discId : discSetting.getDisciplineIds())
                        cm.modifyDisciplineParticipantsDistributionSettings(discId, discSetting.getSettings());
                }

                // The commit comes only after every id was modified. The catch below rolls back
                // and rethrows, so the outer handler builds the error response from the same
                // exception.
                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();
            }
            catch(Exception e)
            {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Applies attempts, annotation, print attempts and special parameters to each group of
     * disciplines. Progress is reported per group through cm, with the callback ids from the
     * headers handed to the transaction start. forceAttemptChange defaults to false and is passed
     * on to modifyDisciplin.
     */
    @PUT
    @Path("/settings")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
        @ApiResponse(responseCode = "204", description = "No payload"),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * setDisciplineSettings
     *
     * Sets disciplines settings for a specific competition WITHOUT participants distribution settings
     *
     * @param compId
     *  - the unique id of the competition
     * @param forceAttemptChange
     *  - indicates if a change of the number of attempts is forced
     * @param disciplineSettings
     *  - the settings per group of disciplines
     * @return Response
     *  - nothing in a success case
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response setDisciplineSettings(@PathParam("competitionId") int compId,
                                          @QueryParam("forceAttemptChange") Boolean forceAttemptChange,
                                          List<DisciplineSettingsInfo> disciplineSettings,
                                          @HeaderParam("statusCallbackClientId") String statusCallbackClientId,
                                          @HeaderParam("statusCallbackReference") String statusCallbackReference
    ) throws ApException {
        try
        {
            if(forceAttemptChange == null)
                forceAttemptChange = false;
            // The two header values go to the transaction start together with false; all progress
            // updates below run through cm inside that transaction.
            WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
            try
            {
                // Progress starts at 0.0 with the number of groups as its total. Each finished
                // group then reports 1.0 with no new total and the name of its last discipline.
                ProgressNotificationHelper.updateProgressInformation(cm,
                        0.0, (double)disciplineSettings.size(), WebClientMessages.UPDATE_DISCIPLINES_PROGRESS);
                for(DisciplineSettingsInfo discSetting : disciplineSettings)
                {
                    // prepare update
                    Double inWertung = null;

                    // Each special parameter is written to every aggregator it is associated with,
                    // once per group rather than once per discipline. The value is sent as text,
                    // so a Double 2.0 goes out as 2.0, and the parameter index is converted to
                    // BigInteger.
                    for (SpecialParameterBase spm : discSetting.getSpecialParameters()) {
                        // The SCORED_ATTEMPTS parameter is kept as inWertung, because it decides
                        // below how attempts are laid out and printed.
                        if(SpecialParameterEnum.SCORED_ATTEMPTS.getId().equals(spm.getId()))
                            inWertung = spm.getValue();
                        for (int aggId : spm.getAssociatedAggregatorIds()) {
                            cm.modifyAssignedResultAggregatorParameter(aggId, BigInteger.valueOf(spm.getParameterIndex()), String.valueOf(spm.getValue()));
                        }
                    }

                    // discname ends up as the name of the last discipline in the group and labels
                    // the progress message.
                    String discname = "";
                    for(Integer discId : discSetting.getDisciplineIds())
                    {
                        // get updated discipline
                        Holder<DisciplineType> discHolder = new Holder<>();
                        // The discipline is reread, so modifyDisciplin receives the stored state
                        // with only results per row changed.
                        Holder<CompetitionType> compHolder = new Holder<>();
                        dr.getDisciplineInfo(discId, null, null, discHolder, compHolder);
                        // Groups of several disciplines are labelled by short name, single
                        // disciplines by full name.
                        if(discSetting.getDisciplineIds().size() > 1)
                            discname = discHolder.value.getName(); //use short name if multiple disciplines
                        else
                            discname = discHolder.value.getFullName();

                        String printAttempts = null;
                        // With more than one attempt and exactly one scored attempt, the table
                        // gets one result per row and the real count goes to
                        // Disciplin_PrintAttempts. Otherwise, results per row equal the attempt
                        // count and the UI info is set to null. Example: 3 attempts with inWertung
                        // 1.0 give 1 per row and print attempts 3; with inWertung 2.0 they give 3
                        // per row.
                        if(discSetting.getAttempts() > 1 && inWertung != null && inWertung == 1.0)
                        {
                            discHolder.value.getResultTableType().setResultsPerRow(1);
                            printAttempts = String.valueOf(discSetting.getAttempts());
                        }
                        else
                            discHolder.value.getResultTableType().setResultsPerRow(discSetting.getAttempts());

                        // update discipline
                        cm.modifyDisciplin(discId, discHolder.value, forceAttemptChange, false, false, false, true);

                        // null is written when no override applies. getDisciplineSettings reads
                        // this key back into results per row, so both methods must keep the same
                        // key name.
                        cm.setUiInfo("Disciplin_PrintAttempts",
                                printAttempts, discId, false);

                        cm.setUiInfo("Disciplin_Annotation",
                                discSetting.getAnnotation(), discId, false);
                    }

                    ProgressNotificationHelper.updateProgressInformation(cm,
                            1.0, null, WebClientMessages.SIMPLE_DISC_PROGRESS_P1, discname);
                }

                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();
            }
            catch(Exception e)
            {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Builds one PDF from a generated title page, an optional uploaded PDF and one configured
     * document per distinct kuerzel, ordered by age class sort index. An upload is checked with a
     * trial merge first. If neither an upload nor a mapped document is found,
     * NOTHING_TO_PRINT_DISC_DOCU is thrown. The real merge runs only when the body is written.
     */
    @POST
    @Path("/documentation")
    @Consumes("application/pdf")
    @Produces("application/pdf")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Payload",
        content = { @Content(mediaType = "application/pdf") }),
        @ApiResponse(responseCode = "404", description = "Nothing to print"),
        @ApiResponse(description = "Errors",
        content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * createDisciplineDocumentation
     *
     * Creates a full documentation for all disciplines of the competition
     *
     * @param compId
     *  - the unique id of the competition
     * @param prefixName
     *  - a name prefix to be used added to the output file name
     * @param pdfStream
     *  - an optional pdf document which is added to the front of the output file before any standard documents
     * @return Response
     *  - an output stream containing the ready created pdf document
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response createDisciplineDocumentation(@PathParam("competitionId") int compId,
                                                 @QueryParam("prefixName") String prefixName,
                                                 InputStream pdfStream) throws ApException {
        try {
            // prefixName is used both as the PDF title and as the file name prefix, so null
            // becomes an empty string.
            if (prefixName == null)
                prefixName = "";
            WSClients.startTransactionForCurrentThread(true);
            try {
                // A new, empty document gets the title through setTitle and is saved to bytes, so
                // the merger can read it like any other source. It is always the first source.
                PDDocument headerDoc = new PDDocument();
                setTitle(headerDoc, prefixName);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                headerDoc.save(byteStream);

                PDFMergerUtility pdfMerger = new PDFMergerUtility();
                pdfMerger.addSource(new RandomAccessReadBuffer(byteStream.toByteArray()));

                // The whole body is read into memory because it is used twice, once for the trial
                // merge and once as a real source. An empty body means no user PDF.
                byte[] userHeadPdf = pdfStream.readAllBytes();

                // emptyDoc stays true until something besides the title page is added; the title
                // page alone does not count as content.
                boolean emptyDoc = true;
                if (userHeadPdf.length > 0) {

                    // The trial merge writes into a null stream, so it only parses the upload. Any
                    // exception, whatever its cause, is reported as INVALID_PDF_DOCUMENT_UPLOADED.
                    try {
                        PDFMergerUtility validationMerger = new PDFMergerUtility();
                        validationMerger.addSource(new RandomAccessReadBuffer(userHeadPdf));
                        validationMerger.setDestinationStream(OutputStream.nullOutputStream());
                        validationMerger.mergeDocuments(null);
                    } catch (Exception e) {
                        //Non Pdf document uploaded
                        throw new APJRestException(KnownWebClientExceptions.INVALID_PDF_DOCUMENT_UPLOADED);
                    }

                    pdfMerger.addSource(new RandomAccessReadBuffer(userHeadPdf));
                    emptyDoc = false;
                }

                // All disciplines of the competition are listed so that each one's
                // Disciplin_External_Id can be paired with its age class sort index.
                List<DisciplineType> disciplines = dr.getDisciplines(compId, null, null);

                List<UiInfoKey> keys = new ArrayList<>();
                Map<Integer, Integer> discSortMap = new HashMap<>();
                for (DisciplineType disc : disciplines) {
                    UiInfoKey key = new UiInfoKey();
                    int disciplineId = disc.getDisciplineId();
                    key.setAssotiatedId(disciplineId);
                    key.setKey("Disciplin_External_Id");
                    keys.add(key);

                    discSortMap.put(disciplineId, disc.getAgeClassSortIndex());
                }
                Map<String, Integer> disciplinKuerzelSortMap = new HashMap<>();
                // computeIfAbsent keeps the sort index of the first discipline returned for each
                // kuerzel, so a kuerzel used in several age classes yields one document. Example:
                // kuerzel X on disciplines with indexes 4 and 2 keeps 4 if the entry for index 4
                // comes back first.
                for (UiInfoKeyValuePair uiInfo : dr.getUiInfos(keys)) {
                    disciplinKuerzelSortMap.computeIfAbsent(uiInfo.getValue(),
                            s -> discSortMap.get(uiInfo.getKey().getAssotiatedId()));
                }

                List<Map.Entry<String, Integer>> disciplineKuerzelList =
                        disciplinKuerzelSortMap.entrySet().stream().collect(Collectors.toCollection(ArrayList::new));

                // Documents follow ascending age class sort index. Equal indexes have no defined
                // order, because the list was filled from a HashMap.
                disciplineKuerzelList.sort((a, b) -> Integer.compare(a.getValue(), b.getValue()));

                for (Entry<String, Integer> entry : disciplineKuerzelList) {
                    // A kuerzel without a documentation mapping is skipped without notice.
                    DocMapping docMapping = ConfigProvider.getSpecialDocMappingConfig().getDocumentationMappings().get(entry.getKey());
                    if (docMapping == null)
                        continue;

                    // The document is loaded from the class path as doc root, slash, doc name and
                    // the file extension of its type. Example: root docs, name a and extension
                    // .pdf give docs/a.pdf.
                    pdfMerger.addSource(new RandomAccessReadBuffer(ConfigProvider.class.getClassLoader().getResourceAsStream(
                            ConfigProvider.getSpecialDocMappingConfig().getDocRoot() + "/" + docMapping.getDocName() + docMapping.getDocType().getFileExtension())));
                    emptyDoc = false;
                }

                // Checked only after all sources are known, so a request yielding only the title
                // page is refused.
                if(emptyDoc)
                    throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_DISC_DOCU);

                // The competition date and name are needed for the download file name.
                CompetitionType competition = dr.getCompetitionInfo(compId);
                XMLGregorianCalendar date = competition.getDate();

                // The merge runs only when the container writes the body, after the finally block
                // has rolled back the transaction, so pdfMerger must already hold every source.
                // Errors at that point surface as WebApplicationException, not as an error
                // Response.
                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            pdfMerger.setDestinationStream(os);
                            pdfMerger.mergeDocuments(null);
                        } catch (Exception e) {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                String name = FileOperationHelper.getFileDateEventString(prefixName, date.toGregorianCalendar().getTime(), competition.getName());

                // Content-Disposition offers the PDF as a download named from prefix, date and
                // competition name.
                return Response.ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, "application/pdf").
                        header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + name + ".pdf\"").build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }catch (Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Writes the title and a fixed author into both the document information dictionary and the
     * XMP metadata. Existing XMP is reused; missing XMP is created. Any failure is only logged to
     * stderr, so documentation creation goes on without a title.
     */
    private void setTitle(PDDocument document, String title)
    {
        try {
            PDDocumentCatalog catalog = document.getDocumentCatalog();
            PDDocumentInformation documentInformation = document.getDocumentInformation();
            documentInformation.setTitle(title);
            String author = "Example Publisher";
            documentInformation.setAuthor(author);

            // title and creator are also written to the XMP metadata
            PDMetadata meta = catalog.getMetadata();
            // Existing XMP is parsed so its other entries survive. Without it, a new metadata
            // stream is attached to the catalog before it is filled.
            XMPMetadata metadata;
            if (meta != null) {
                DomXmpParser parser = new DomXmpParser();
                metadata = parser.parse(meta.toByteArray());
            } else {
                meta = new PDMetadata(document);
                catalog.setMetadata(meta);
                metadata = XMPMetadata.createXMPMetadata();
            }

            DublinCoreSchema dcSchema = metadata.getDublinCoreSchema();
            // A missing Dublin Core schema is created so the title and creator have a place to go.
            if (dcSchema == null) dcSchema = metadata.createAndAddDublinCoreSchema();
            dcSchema.setTitle(title);
            dcSchema.addCreator(author);

            // The serialized XMP replaces the content of the metadata stream. The false argument
            // leaves out the xpacket wrapper.
            XmpSerializer serializer = new XmpSerializer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer.serialize(metadata, baos, false);

            meta.importXMPMetadata(baos.toByteArray());
        } catch (Exception e)
        {
            System.err.println("Warning: PDF title could not be changed.");
            e.printStackTrace();
        }
    }

    /**
     * Returns height lists only for disciplines for which HeightListHelper yields one; all other
     * disciplines are left out. Each entry also carries the default number of heights.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/heightlists")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = DisciplineHeightList.class))) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * getDisciplineHeightlists
     *
     * @return Response
     *  - a Response Object containing the list of designed heights for the disciplines in the competition
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response getDisciplineHeightlists(@PathParam("competitionId") int compId) throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {

                List<DisciplineType> disciplines = dr.getDisciplines(compId, null, null);

                // One key per discipline asks for its Disciplin_ResultFormat, all in one batch
                // call.
                List<UiInfoKey> formatKeys = new ArrayList<>();
                for(DisciplineType disc : disciplines)
                {
                    UiInfoKey newResultFormatKey = new UiInfoKey();
                    newResultFormatKey.setAssotiatedId(disc.getDisciplineId());
                    newResultFormatKey.setKey("Disciplin_ResultFormat");
                    formatKeys.add(newResultFormatKey);
                }

                // HeightListHelper receives the format entries and dr, and returns a map from
                // discipline id to stored height list text.
                Map<Integer, String> discHeightMap =
                        HeightListHelper.getHeightMap(dr.getUiInfos(formatKeys), dr);

                List<DisciplineHeightList> result = new ArrayList<>();
                for(DisciplineType disc : disciplines)
                {
                    String heightList = discHeightMap.get(disc.getDisciplineId());
                    // A null entry means the discipline has no height list, and it is skipped.
                    if(heightList != null)
                    {
                        DisciplineHeightList discH = new DisciplineHeightList();
                        discH.setDiscipline(disc);
                        List<Integer> heights = HeightListHelper.getHeights(heightList);
                        discH.setHeights(heights);
                        discH.setDefaultNoOfHeights(HeightListHelper.getNumberOfHeights());
                        result.add(discH);
                    }
                }

                return Response.status(Status.OK).
                        entity(result).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Stores the heights as one semicolon-separated string and sets the discipline's result format
     * to height in the same transaction. The discipline must belong to the competition in the URL.
     */
    @PUT
    @Path("/{disciplineId}/heightlist")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * setHeightlist
     *
     * sets a heightlist in a discipline
     *
     * @param compId
     *  - the unique id of the competition
     * @param disciplineId
     *  - the unique id of the discipline to change
     * @param heightList
     *  - an array of heights to be set for the discipline
     * @return Response
     *  - nothing in a success case
     */
    public Response setHeightlist(@PathParam("competitionId") int compId,
                                  @PathParam("disciplineId") int disciplineId,
                                  List<Integer> heightList)
    {
        try
        {
            WSClients.startTransactionForCurrentThread(false);
            try
            {
                Holder<DisciplineType> disciplin = new Holder<>();
                Holder<CompetitionType> competition = new Holder<>();
                dr.getDisciplineInfo(disciplineId, null, null, disciplin, competition);
                // A discipline of another competition is refused before any write happens.
                if (competition.value.getId() != compId) {
                    throw new APJRestException(KnownWebClientExceptions.DISC_NOT_FOUND_IN_COMPETITION);
                }

                // Joins the heights with semicolons and then drops the trailing separator.
                // Example: [120, 125, 130] becomes 120;125;130, and an empty list gives an empty
                // string.
                String heights = "";
                for(Integer height : heightList)
                    heights += height + ";";
                if(heights.length() > 0)
                    heights = heights.substring(0, heights.length() - 1);

                // Format and height list are written in the same transaction, so either both keys
                // change or, after a rollback, neither does.
                cm.setUiInfo("Disciplin_ResultFormat",
                        CompetitionImportLogic.convertResultFormat(ResultFormatType.RF_HEIGHT),
                        disciplineId, false);

                cm.setUiInfo("Disciplin_HeightList",
                        heights, disciplineId, false);

                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();
            }
            catch(Exception e)
            {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * getHeatSquads
     *
     * Returns a list of squads belonging to the participants in the listed heats
     *
     * @param disciplineId
     *  - id of the discipline
     * @return Response
     *  - a list of squads belonging to the participants in a list heats
     * @throws ApException
     *  - APJC thrown exception
     */
    @GET
    @Path("/{disciplineId}/heats/squads")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = HeatSquads.class))) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response getHeatSquads(@PathParam("competitionId") int compId,
                                  @PathParam("disciplineId") int disciplineId) throws ApException {
        // Lists the squads of the starters in each heat of one discipline. Only squads scheduled
        // for that discipline are kept, and every heat from 1 to the highest number appears, even
        // when empty.
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                // heatSquads is keyed by heat number and filled for every number from 1 to the
                // highest, so heats without squads still appear in the result.
                Map<Integer, HeatSquads> heatSquads = new HashMap<>();
                Holder<List<HeatParticipantsType>> heatList = new Holder<>();
                Holder<LockType> participantsListLocked = new Holder<>();
                Holder<Integer> maxParticipantsPerHeat = new Holder<>();
                Holder<Integer> listVersion = new Holder<>();

                // Only the heat list is used; the lock, size and version holders are required by
                // the call.
                dr.getDisciplinParticipants(disciplineId, null, false, heatList, participantsListLocked, maxParticipantsPerHeat, listVersion);

                int maxHeat = 0;
                for(HeatParticipantsType hpt : heatList.value)
                {
                    int heatNo = hpt.getHeatNo();
                    if(maxHeat < heatNo)
                        maxHeat = heatNo;
                }

                for(int i = 1; i <= maxHeat; ++i)
                    heatSquads.put(i, new HeatSquads(i));

                for(HeatParticipantsType hpt : heatList.value)
                {
                    for(VersionedParticipantsType vpt : hpt.getVersionedParticipants())
                    {
                        // A participant is either an athlete, whose team comes from the athlete,
                        // or a team entry. Entries with neither, and teams without squad info, add
                        // no squad.
                        TeamType team = null;
                        AthleteType athlete = vpt.getAthlete();
                        if(athlete != null)
                            team = athlete.getTeam();
                        else
                        {
                            TeamWithAthletesType teamWithAthletes = vpt.getTeam();
                            if(teamWithAthletes != null)
                                team = teamWithAthletes.getTeam();
                        }

                        if(team != null)
                        {
                            SquadInfoDataType squadInfo = team.getSquadInfo();
                            if(squadInfo != null)
                            {
                                // The heat is always present, because every number up to maxHeat
                                // was created above.
                                HeatSquads heat = heatSquads.get(hpt.getHeatNo());
                                heat.addSquad(team.getSquadId(), squadInfo);
                            }
                        }
                    }
                }

                // Collects the squads planned in this discipline's schedule. filterSquads receives
                // this set for every heat.
                Set<Integer> squadIdsForDiscipline = new HashSet<>();
                for(DisciplineScheduleItemType discScheduleItem : dr.getDisciplineSchedule(null, disciplineId, null))
                {
                    for(ScheduleItemType si : discScheduleItem.getScheduleItems())
                    {
                        SquadType squad = si.getSquad();
                        if(squad != null)
                        {
                            squadIdsForDiscipline.add(squad.getSquadId());
                        }
                    }
                }

                List<HeatSquads> result = new ArrayList<>(heatSquads.values());
                result.forEach(h -> h.filterSquads(squadIdsForDiscipline));
                // HeatSquads is sorted by its own ordering, so the result does not depend on
                // HashMap iteration.
                Collections.sort(result);

                return Response.status(Status.OK).
                        entity(result).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Checks the password from the Password header, then asks ds to auto-distribute the given
     * schedule items. selectAllSquadsOfDiscipline defaults to false. A wrong password throws
     * INVALID_PASSWORD and rolls back.
     */
    @PUT
    @Path("/autoDistribute")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response autoDistribute(@PathParam("competitionId") int compId,
                                   @QueryParam("selectAllSquadsOfDiscipline") Boolean selectAllSquadsOfDiscipline,
                                   List<Integer> scheduleItemIds,
                                   @HeaderParam("Password") String password) {
        try {
            if(selectAllSquadsOfDiscipline == null)
                selectAllSquadsOfDiscipline = false;
            WSClients.startTransactionForCurrentThread(false);
            try {
                // The check runs inside the writing transaction, so a failed check takes the same
                // rollback path as any other error.
                if (!Competitions.isPasswordValid(dr, compId, password)) {
                    throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
                }

                ds.autoDistributeDisciplineList(scheduleItemIds, selectAllSquadsOfDiscipline);

                WSClients.commitTransactionForCurrentThread();
                return Response.status(Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Locks or unlocks each discipline's participant list and sets the printed flag of all its
     * schedule items to the body value. The HashSet drops duplicate ids, so a discipline listed
     * twice is handled once.
     */
    @PUT
    @Path("/markPrinted")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response markPrinted(@PathParam("competitionId") int compId,
                                @QueryParam("disciplineIds") List<Integer> disciplineIds,
                                boolean printed) {
        try {
            Set<Integer> discIds = new HashSet<>(disciplineIds);
            WSClients.startTransactionForCurrentThread(false);
            try {
                for (Integer discId : discIds) {
                    // true locks and false unlocks. The printed flag is then set on every schedule
                    // item returned for the discipline.
                    ds.setParticipantListLock(discId, printed ? LockType.LOCKED : LockType.UNLOCKED);
                    for(DisciplineScheduleItemType discScheduleItem : dr.getDisciplineSchedule(null, discId, null))
                        for(ScheduleItemType scheduleItem : discScheduleItem.getScheduleItems())
                            cm.setScheduleItemPrinted(scheduleItem.getScheduleItemId(), printed);
                }
                WSClients.commitTransactionForCurrentThread();
                return Response.status(Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Sets the printed flag on the given schedule items, then adjusts the lock of every discipline
     * placed in them. Marking printed locks them all; unmarking unlocks a discipline only when
     * none of its schedule items is still printed.
     */
    @PUT
    @Path("/markSchedulePrinted")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response markSchedulePrinted(@PathParam("competitionId") int compId,
                                @QueryParam("scheduleIds") List<Integer> scheduleIds,
                                boolean printed) {
        try {
            Set<Integer> schIds = new HashSet<>(scheduleIds);
            WSClients.startTransactionForCurrentThread(false);
            try {

                Set<Integer> affectedDisciplinIds = new HashSet<>();
                for(Integer scheduleId : schIds)
                {
                    cm.setScheduleItemPrinted(scheduleId, printed);
                    Holder<ScheduleItemType> scheduleItem = new Holder<>();
                    Holder<CompetitionType> competition = new Holder<>();
                    // The item is read back to learn which disciplines it covers.
                    dr.getScheduleItemInfo(scheduleId, false, scheduleItem, competition);
                    for(PlaceOfDisciplineType discPlace : scheduleItem.value.getDisciplinePlace())
                        affectedDisciplinIds.add(discPlace.getDiscipline().getDisciplineId());
                }

                if(printed)
                {
                    for(Integer discId: affectedDisciplinIds)
                        ds.setParticipantListLock(discId, LockType.LOCKED);
                }
                else
                {
                    // This check runs after all flags were changed, so it sees the new state.
                    // Example: a discipline in items 10 and 11 where only 10 is unmarked stays
                    // locked while 11 remains printed.
                    for(Integer discId: affectedDisciplinIds)
                    {
                        boolean hasPrintedScheduleItems = false;
                        for(DisciplineScheduleItemType discScheduleItem : dr.getDisciplineSchedule(null, discId, null))
                            for(ScheduleItemType scheduleItem : discScheduleItem.getScheduleItems())
                                if(scheduleItem.isPrinted())
                                    hasPrintedScheduleItems = true;
                        if(!hasPrintedScheduleItems)
                            ds.setParticipantListLock(discId, LockType.UNLOCKED);
                    }
                }

                WSClients.commitTransactionForCurrentThread();
                return Response.status(Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Validates each discipline's heats against their assigned places before clearing its
     * changed-since-autodistribution flag. For places without a maximum group size, every occupied
     * lane must be available and used only once. For places with one, the count of occupied
     * positions may not exceed it. Any violation throws and rolls back every discipline.
     */
    @PUT
    @Path("/markDistributed")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response markDisciplineAsDistributed(@PathParam("competitionId") int compId,
                                List<Integer> disciplineIds) {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                // This map lives outside the discipline loop, so lanes are checked across all
                // listed disciplines. Example: two listed disciplines both using lane 3 in heat 2
                // throw MARK_DUPLICATE_LANE_OCCUPATION.
                Map<Integer, Set<Integer>> heatOccupiedLanes = new HashMap<>();
                for(final Integer disciplineId: disciplineIds) {
                    Holder<List<HeatParticipantsType>> heatList = new Holder<>();
                    Holder<LockType> participantsListLocked = new Holder<>();
                    Holder<Integer> maxParticipantsPerHeat = new Holder<>();
                    Holder<Integer> listVersion = new Holder<>();

                    dr.getDisciplinParticipants(disciplineId, null, false, heatList,
                            participantsListLocked, maxParticipantsPerHeat, listVersion);

                    Map<Integer, PlaceOfDisciplineType> availablePlaces = new HashMap<>();
                    Map<Integer, DisciplinePlaceLightType> heatPlaceMap = new HashMap<>();

                    List<DisciplineScheduleItemType> disciplineSchedule =
                            dr.getDisciplineSchedule(null, disciplineId, null);

                    // Called for its output maps: heatPlaceMap then maps each assigned heat number
                    // to its place. The returned maximum lane is not needed here.
                    getMaxPlaceLane$(availablePlaces, heatPlaceMap, disciplineSchedule);

                    for (HeatParticipantsType heat : heatList.value) {
                        int heatNo = heat.getHeatNo();
                        Set<Integer> occupiedLanes = heatOccupiedLanes.get(heatNo);
                        if (occupiedLanes == null) {
                            occupiedLanes = new HashSet<>();
                            heatOccupiedLanes.put(heatNo, occupiedLanes);
                        }

                        DisciplinePlaceLightType disciplinePlaceType = heatPlaceMap.get(heatNo);

                        // Heats without an assigned place are not checked.
                        if (disciplinePlaceType != null) {
                            if (disciplinePlaceType.getMaxGroupSize() == null) {
                                // Places without available lanes skip the lane check.
                                if(disciplinePlaceType.getAvailableLanes() == null ||
                                        disciplinePlaceType.getAvailableLanes().isEmpty())
                                    continue;

                                // Lane numbers follow list position starting at 1. Empty slots
                                // have id 0 and still advance laneNo. Example: [empty, athlete,
                                // athlete] occupies lanes 2 and 3.
                                int laneNo = 1;
                                for (VersionedParticipantsType part : heat.getVersionedParticipants()) {
                                    // A slot counts as occupied when it holds a non-zero athlete
                                    // or a team with a non-zero id.
                                    if (part.getAthlete() != null && part.getAthlete().getAthleteId() != 0 ||
                                            part.getTeam() != null && part.getTeam().getTeam().getTeamId() != 0) {
                                        // Available lanes are BigIntegers, so the lane number is
                                        // converted before contains.
                                        if (!disciplinePlaceType.getAvailableLanes().contains(BigInteger.valueOf(laneNo)))
                                            throw new APJRestException(KnownWebClientExceptions.LANES_NOT_MATCHING);
                                        if (!occupiedLanes.add(laneNo))
                                            throw new APJRestException(KnownWebClientExceptions.MARK_DUPLICATE_LANE_OCCUPATION);
                                    }
                                    ++laneNo;
                                }
                            } else {
                                int occupiedPositions = 0;
                                for (VersionedParticipantsType part : heat.getVersionedParticipants()) {
                                    if (part.getAthlete() != null && part.getAthlete().getAthleteId() != 0 ||
                                            part.getTeam() != null && part.getTeam().getTeam().getTeamId() != 0)
                                        ++occupiedPositions;
                                }
                                // Example: a maximum group size of 8 with 9 occupied positions
                                // throws GROUP_SIZE_EXCEEDED.
                                if (occupiedPositions > disciplinePlaceType.getMaxGroupSize().intValue())
                                    throw new APJRestException(KnownWebClientExceptions.GROUP_SIZE_EXCEEDED);
                            }
                        }
                    }

                    // Reached only after every heat of this discipline passed its checks.
                    ds.setChangedSinceAutodistribution(Collections.singletonList(disciplineId), false);
                }

                WSClients.commitTransactionForCurrentThread();
                return Response.status(Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Moves a starter to position pos of heat heatNo, changing the heat only when the starter is
     * not already there, and marks the discipline as changed since autodistribution. It can also
     * assign the heat to the least-loaded place. It returns the refreshed grid for the disciplines
     * in discId plus this one.
     */
    @PUT
    @Path("/{disciplineId}/heat/{heatNo}/position/{pos}")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = DisciplineHeats.class)) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response setParticipant(@PathParam("competitionId") int compId,
                                   @PathParam("disciplineId") int disciplineId,
                                   @PathParam("heatNo") int heatNo,
                                   @PathParam("pos") int pos,
                                   @QueryParam("forceRemoveResults") Boolean forceRemoveResults,
                                   @QueryParam("checkHeatPlaceAssigment") Boolean checkHeatPlaceAssigment,
                                   @QueryParam("discId") List<Integer> disciplineIdsForReturn,
                                   Starter starter) {
        try {
            if(checkHeatPlaceAssigment == null)
                checkHeatPlaceAssigment = false;
            // The returned grid always includes the edited discipline, even when the caller did
            // not list it.
            if(disciplineIdsForReturn == null)
                disciplineIdsForReturn = new ArrayList<>();
            if(!disciplineIdsForReturn.contains(disciplineId))
                disciplineIdsForReturn.add(disciplineId);
            WSClients.startTransactionForCurrentThread(false);
            try {
                Holder<List<HeatParticipantsType>> heatList = new Holder<>();
                Holder<LockType> participantsListLocked = new Holder<>();
                Holder<Integer> maxParticipantsPerHeat = new Holder<>();
                Holder<Integer> listVersion = new Holder<>();

                boolean sameHeat = false;
                dr.getDisciplinParticipants(disciplineId, null, false, heatList, participantsListLocked,
                        maxParticipantsPerHeat, listVersion);

                // A null sub-team index stands for an athlete or a whole team; a value selects one
                // sub-team.
                Integer subTeamIdx = starter.getSubTeamIndex();

                // Looks for the starter's current heat. Athletes match by id; teams match by id
                // and sub-team index, where two nulls or two equal values count as the same entry.
                // sameHeat stays false when the starter is in no heat.
                for (HeatParticipantsType heat: heatList.value) {
                    for (VersionedParticipantsType part : heat.getVersionedParticipants()) {
                        AthleteType athlete = part.getAthlete();
                        if(athlete != null && athlete.getAthleteId() == starter.getAthleteOrTeamId())
                        {
                            sameHeat = heat.getHeatNo() == heatNo;
                            break;
                        }
                        TeamWithAthletesType team = part.getTeam();
                        if(team != null && team.getTeam().getTeamId() == starter.getAthleteOrTeamId())
                        {
                            BigInteger subTeamIndex = team.getSubTeamIndex();
                            if(subTeamIndex == null && subTeamIdx == null)
                            {
                                sameHeat = heat.getHeatNo() == heatNo;
                                break;
                            }
                            else if(subTeamIndex != null && Integer.valueOf(subTeamIndex.intValue()).equals( subTeamIdx))
                            {
                                sameHeat = heat.getHeatNo() == heatNo;
                                break;
                            }
                        }
                    }
                }

                // The index is converted once and used for both the heat assignment and the
                // position.
                BigInteger starterSubTeamIndex = null;
                if(subTeamIdx != null)
                    starterSubTeamIndex = BigInteger.valueOf(subTeamIdx);

                // The heat assignment is skipped when the starter already sits in this heat, so
                // only the position changes. forceRemoveResults is passed on as it came, possibly
                // null.
                if(!sameHeat)
                    ds.assignAthleteToHeat(
                            starter.getAthleteOrTeamId(),
                            starterSubTeamIndex,
                            disciplineId, heatNo, forceRemoveResults);

                PosAssignmentsType assignment = new PosAssignmentsType();
                assignment.setAthleteOrTeamID(starter.getAthleteOrTeamId());
                assignment.setSubTeamIndex(starterSubTeamIndex);
                assignment.setPositionIndex(pos);

                // The position is set in both cases, with the same forceRemoveResults value.
                ds.setPosition(disciplineId, Collections.singletonList(assignment), forceRemoveResults);

                // Any manual placement marks the discipline as changed;
                // markDisciplineAsDistributed is what sets the flag back to false.
                ds.setChangedSinceAutodistribution(Collections.singletonList(disciplineId), true);

                if(checkHeatPlaceAssigment) {
                    // check if heat is already assigned to a place
                    // if heat is not -> assign to the place with the fewest heats for the discipline in schedule

                    List<DisciplineScheduleItemType> disciplineSchedule =
                            dr.getDisciplineSchedule(null, disciplineId, null);

                    // Only a heat not yet assigned to any place in the discipline's schedule gets
                    // a place.
                    if(!heatAlreadyAssignedToPlace(heatNo, disciplineSchedule)) {
                        // Picks the place with the fewest assigned heats. On a tie, the smaller
                        // non-null index in type wins, and a null index counts as largest.
                        // Example: A (2 heats, index 1), B (1 heat, index 3), C (1 heat, index 2):
                        // A is taken, then B, then C wins the tie with B.
                        Integer placeOfDisciplineId = null;
                        Integer minHeats = Integer.MAX_VALUE;
                        Integer minIndex = Integer.MAX_VALUE;
                        for (DisciplineScheduleItemType discScheduleItem : disciplineSchedule)
                            for (ScheduleItemType scheduleItem : discScheduleItem.getScheduleItems())
                                for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace()) {
                                    if (place.getAssignedHeats().size() < minHeats) {
                                        minHeats = place.getAssignedHeats().size();
                                        if (place.getPlace().getIndexInType() == null)
                                            minIndex = Integer.MAX_VALUE;
                                        else
                                            minIndex = place.getPlace().getIndexInType().intValue();
                                        placeOfDisciplineId = place.getId();
                                    } else if (place.getAssignedHeats().size() == minHeats) {
                                        if (place.getPlace().getIndexInType() != null &&
                                                place.getPlace().getIndexInType().intValue() < minIndex) {
                                            minIndex = place.getPlace().getIndexInType().intValue();
                                            placeOfDisciplineId = place.getId();
                                        }
                                    }
                                }

                        // With no place in the schedule, the heat stays unassigned.
                        if (placeOfDisciplineId != null) {
                            cm.assignHeatsToPlace(placeOfDisciplineId, Collections.singletonList(BigInteger.valueOf(heatNo)));
                        }
                    }
                }

                // The grid is built inside the writing transaction, so it already shows this move
                // before the commit.
                DisciplineHeats participantList = getParticipantList$(compId, disciplineIdsForReturn);

                WSClients.commitTransactionForCurrentThread();
                return Response.ok().entity(participantList).build();

            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Returns true as soon as any place lists heatNo among its assigned heats. BigInteger.equals
     * compares values, so a fresh BigInteger matches.
     */
    private boolean heatAlreadyAssignedToPlace(
            int heatNo, List<DisciplineScheduleItemType> disciplineSchedule) {
        for (DisciplineScheduleItemType discScheduleItem : disciplineSchedule)
            for (ScheduleItemType scheduleItem : discScheduleItem.getScheduleItems())
                for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace())
                    if (place.getAssignedHeats().contains(BigInteger.valueOf(heatNo)))
                        return true;
        return false;
    }

    /**
     * Read-only wrapper around getParticipantList$ for the disciplines given as discId query
     * parameters.
     */
    @GET
    @Path("/participantlist")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = DisciplineHeats.class)) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response getParticipantList(@PathParam("competitionId") int compId,
                                       @QueryParam("discId") List<Integer> disciplineIds
    ) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                return Response.ok().entity(getParticipantList$(compId, disciplineIds)).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Collects the heats and lanes with their participants for the given disciplines
     */
    private DisciplineHeats getParticipantList$(int compId, List<Integer> disciplineIds) throws ApException, APJRestException {
        // Starts unlocked and unchanged. Any listed discipline that is locked or changed since
        // autodistribution flips the flag for the whole result.
        DisciplineHeats discHeats = new DisciplineHeats();
        discHeats.setLocked(LockType.UNLOCKED);
        discHeats.setChangedSinceAutoDistribution(false);

        // One lane-to-participants map per heat number, shared by all listed disciplines, so
        // starters of several disciplines in the same heat and lane end up in one list.
        Map<Integer, HeatLanesParticipantsType> heatMap = new HashMap<>();
        int maxHeatNo = 0;
        // Both maxima grow across disciplines and set the size of the exported grid.
        int maxlaneNo = 0;

        Map<Integer, PlaceOfDisciplineType> availablePlaces = new HashMap<>();
        // Keyed by age class id and discipline id. The value pairs the place's index within its
        // schedule item with the place, and that index sorts the places later.
        Map<Entry<Integer, Integer>, Entry<Integer, PlaceOfDisciplineType>> places = new HashMap<>();
        Map<Integer, DisciplinePlaceLightType> heatPlaceMap = new HashMap<>();
        Map<Integer, AgeClassHelper.AdditionalAgeClassInfos> ageClassInfoMap = new HashMap<>();

        List<DisciplinePlaceScheduleType> disciplinePlaceSchedules =
                dr.getDisciplinePlaceSchedules(compId, null);

        // get squads
        Holder<List<SquadType>> squads = new Holder<>();
        // Squads are read only for their color assignment at the end.
        Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames = new Holder<>();
        dr.getSquads(compId, null, null, squads, duplicateSquadCustomNames);

        List<AgeClassType> ageClasses = dr.getAgeClasses(compId, null);

        // Each age class gets a color from the place schedules and the generated age class names.
        // Participants and places later carry the color of their age class.
        Map<Integer,Integer> ageClassColors = UniqueColorHelper.generateAgeClassColors(
                disciplinePlaceSchedules, AgeClassDisciplineCollector.generateAgeClassNameForAgeClasses(ageClasses));

        // Only disciplines with at least one real starter get their places into the result.
        Set<Integer> discIdsWithStarters = new HashSet<>();

        String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

        for (final Integer disciplineId : disciplineIds) {
            Holder<List<HeatParticipantsType>> heatList = new Holder<>();
            Holder<LockType> participantsListLocked = new Holder<>();
            Holder<Integer> maxParticipantsPerHeat = new Holder<>();
            Holder<Integer> listVersion = new Holder<>();

            Holder<DisciplineType> discipline = new Holder<>();
            Holder<CompetitionType> competition = new Holder<>();
            dr.getDisciplineInfo(disciplineId, null, null, discipline, competition);

            // Age class infos are cached per age class id, so several disciplines of one class
            // cost one lookup.
            Integer ageClassId = discipline.value.getAgeClassId();
            AgeClassHelper.AdditionalAgeClassInfos ageInfos = ageClassInfoMap.get(ageClassId);
            if(ageInfos == null)
            {
                ageInfos = AgeClassHelper.getAgeInfos(dr, ageClassId);
                ageClassInfoMap.put(ageClassId, ageInfos);
            }

            // If any discipline's configuration asks for mixed display, the whole result is marked
            // mixed.
            if(ConfigProvider.getDisciplineConfigurations().
                    getMatchingDisciplineSettings(sportartId, null, ageInfos.getWkMode(), ageInfos.getTeamType(),
                            d -> d.getDisciplineLogic().getDisplayMixed()))
            {
                discHeats.setMixedAgeClass(true);
            }

            ResultTypeType resultType = CompetitionImportLogic.convertResultType(
                    dr.getUiInfo("Disciplin_ResultType", disciplineId));

            // One discipline from another competition aborts the whole request.
            if (competition.value.getId() != compId) {
                throw new APJRestException(KnownWebClientExceptions.DISC_NOT_FOUND_IN_COMPETITION);
            }

            // All listed disciplines are shown in one grid, so they must share a compatible result
            // table and result type. The first discipline sets the reference, and a mismatch
            // throws with the other discipline's full name. AllInputsComplete combines like a
            // logical and: one incomplete discipline makes the shared table incomplete.
            ResultTableType newResultTableType = discipline.value.getResultTableType();
            ResultTableType currentResultTableType = discHeats.getResultTableType();

            if (currentResultTableType == null)
                discHeats.setResultTableType(newResultTableType);
            else {
                if (!ResultHelper.compareResultTableType(currentResultTableType, newResultTableType)) {
                    throw new APJRestException(KnownWebClientExceptions.DISC_PARTRES_MISMATCH_P1,
                            discipline.value.getFullName());
                }
                if(!newResultTableType.isAllInputsComplete())
                    currentResultTableType.setAllInputsComplete(false);
            }

            if (discHeats.getResultType() == null)
                discHeats.setResultType(resultType);
            else if (!discHeats.getResultType().equals(resultType)) {
                throw new APJRestException(KnownWebClientExceptions.DISC_PARTRESTYPE_MISMATCH_P1,
                        discipline.value.getFullName());
            }

            dr.getDisciplinParticipants(disciplineId, null, false, heatList,
                    participantsListLocked, maxParticipantsPerHeat, listVersion);

            if (LockType.LOCKED.equals(participantsListLocked.value))
                discHeats.setLocked(LockType.LOCKED);

            if(discipline.value.isChangedSinceAutoDistribution())
                discHeats.setChangedSinceAutoDistribution(true);

            // The schedule for this discipline is rebuilt from the place schedules fetched at the
            // start. Each matching place gets its own item holding its top-level place and the one
            // schedule item.
            List<DisciplineScheduleItemType> disciplineSchedule = new ArrayList<>();

            for (DisciplinePlaceScheduleType topPlace : disciplinePlaceSchedules) {
                for (ScheduleItemType scheduleItem : topPlace.getScheduleItems()) {
                    for (int i = 0; i < scheduleItem.getDisciplinePlace().size(); ++i) {
                        PlaceOfDisciplineType place = scheduleItem.getDisciplinePlace().get(i);
                        if (disciplineId.equals(place.getDiscipline().getDisciplineId())) {
                            DisciplineScheduleItemType placeItem = new DisciplineScheduleItemType();
                            placeItem.setDisciplinePlace(topPlace.getDisciplinePlace());
                            placeItem.getScheduleItems().add(scheduleItem);
                            disciplineSchedule.add(placeItem);
                            // The place's index i within its item is stored for sorting. A second
                            // matching place of the same discipline overwrites the first entry in
                            // places.
                            places.put(Map.entry(place.getDiscipline().getAgeClassId(), place.getDiscipline().getDisciplineId()), Map.entry(i, place));
                        }
                    }
                }
            }

            // Fills availablePlaces and heatPlaceMap, which accumulate over all disciplines, and
            // returns the highest lane of a place with assigned heats, or 0.
            Integer maxPlaceLane = getMaxPlaceLane$(availablePlaces, heatPlaceMap, disciplineSchedule);

            for (HeatParticipantsType heat : heatList.value) {
                int heatNo = heat.getHeatNo();
                HeatLanesParticipantsType heatLanesParticipants = heatMap.get(heatNo);
                if (heatLanesParticipants == null) {
                    heatLanesParticipants = new HeatLanesParticipantsType(new HashMap<>());
                    heatMap.put(heatNo, heatLanesParticipants);
                }

                Map<Integer, List<DisciplineParticipant>> laneMap =
                        heatLanesParticipants.getLanes();

                List<VersionedParticipantsType> participants = heat.getVersionedParticipants();
                // Each heat's list length is its highest lane number, empty slots included.
                int highestLaneNo = participants.size();
                if (maxlaneNo < highestLaneNo)
                    maxlaneNo = highestLaneNo;
                // laneNo is the 1-based list position. Slots with athlete or team id 0 are skipped
                // after the increment, so they leave a gap instead of shifting later starters.
                int laneNo = 0;
                for (VersionedParticipantsType part : participants) {
                    ++laneNo;

                    AthleteType athlete = part.getAthlete();
                    if (athlete != null && athlete.getAthleteId() == 0)
                        continue;
                    TeamWithAthletesType team = part.getTeam();
                    if (team != null && team.getTeam().getTeamId() == 0)
                        continue;

                    List<DisciplineParticipant> partList = laneMap.get(laneNo);
                    if (partList == null) {
                        partList = new ArrayList<>();
                        laneMap.put(laneNo, partList);
                    }

                    // Each participant carries its discipline id and the color of that
                    // discipline's age class.
                    partList.add(new DisciplineParticipant(part, disciplineId, ageClassColors.get(ageClassId)));
                    discIdsWithStarters.add(disciplineId);
                }

                if (maxHeatNo < heatNo)
                    maxHeatNo = heatNo;
            }

            // With place lanes, the grid is at least as wide as the highest place lane. Without
            // them, maxlaneNo rises by one for each such discipline. Example: 6 starters with
            // place lanes up to 8 give 8 lanes; one discipline with 6 starters and no place lanes
            // gives 7.
            if (maxPlaceLane > 0) {
                if(maxlaneNo < maxPlaceLane) maxlaneNo = maxPlaceLane;
            } else {
                ++maxlaneNo;
            }
        }

        // Filled below with one enhanced entry per place that has starters, in place-index order.
        ArrayList<EnhancedPlaceOfDisciplineType> sortedPlacesList = new ArrayList<>();

        // order places
        ArrayList<Entry<Integer, PlaceOfDisciplineType>> placesList = new ArrayList<>(places.values());
        // Places are ordered by their index within the schedule item; equal indexes keep HashMap
        // order.
        placesList.sort((a, b) -> a.getKey().compareTo(b.getKey()));

        boolean inLanes = false;

        for (Entry<Integer, PlaceOfDisciplineType> place : placesList) {
            if (!discIdsWithStarters.contains(place.getValue().getDiscipline().getDisciplineId()))
                continue;
            // inLanes becomes true as soon as one listed place with starters offers lanes.
            if(!place.getValue().getPlace().getAvailableLanes().isEmpty())
                inLanes = true;
            EnhancedPlaceOfDisciplineType eplace = new EnhancedPlaceOfDisciplineType(
                    place.getValue().getId(), place.getValue().getAgeClassName(), "",
                    place.getValue().getDiscipline());
            eplace.setColorIndex(ageClassColors.get(place.getValue().getDiscipline().getAgeClassId()));
            sortedPlacesList.add(eplace);
        }

        discHeats.setPlaces(sortedPlacesList);
        discHeats.setInLanes(inLanes);

        // The export is indexed lane first, then heat, with one extra empty heat column after
        // maxHeatNo. Example: maxHeatNo 3 and maxlaneNo 7 give 7 lists of 4 cells, and a missing
        // cell is an empty list, never null.
        List<List<List<DisciplineParticipant>>> exportLanes = new ArrayList<>();

        for (int laneNo = 1; laneNo <= maxlaneNo; ++laneNo) {

            List<List<DisciplineParticipant>> heats = new ArrayList<>();

            for (int heatNo = 1; heatNo <= maxHeatNo + 1; ++heatNo) {
                HeatLanesParticipantsType heat = heatMap.get(heatNo);
                if (heat == null)
                    heat = new HeatLanesParticipantsType(new HashMap<>());
                List<DisciplineParticipant> part = heat.getLanes().get(laneNo);
                if (part == null)
                    part = new ArrayList<>();
                heats.add(part);
            }
            exportLanes.add(heats);
        }

        discHeats.setLanes(exportLanes);

        List<DisciplinePlaceLightType> placesOfHeats = new ArrayList<>();

        // One entry per heat column, including the extra last one. A heat without a place is null
        // here.
        for (int heatNo = 1; heatNo <= maxHeatNo + 1; ++heatNo) {
            placesOfHeats.add(heatPlaceMap.get(heatNo));
        }
        discHeats.setPlacesOfHeats(placesOfHeats);

        // Available places are sorted by DisciplinePlaceSorter applied to their place objects.
        List<PlaceOfDisciplineType> availablePlacesSorted = new ArrayList<>(availablePlaces.values());
        DisciplinePlaceSorter disciplinePlaceSorter = new DisciplinePlaceSorter();
        availablePlacesSorted.sort((c1, c2) -> disciplinePlaceSorter.compare(c1.getPlace(), c2.getPlace()));
        discHeats.setAvailablePlaces(availablePlacesSorted);

        // Squad colors are computed from all squads of the competition, not just the listed
        // disciplines.
        discHeats.setSquadIdColorIndexMap(UniqueColorHelper.generateSquadColors(squads.value));

        return discHeats;
    }

    /**
     * Walks every place of every schedule item. Each place is recorded under its place id in
     * availablePlacesOut, and each assigned heat is mapped to that place in heatPlaceMapOut, with
     * later places overwriting earlier ones for the same heat. Returns the highest available lane
     * among places with at least one heat, or 0; lanes of places without heats are not counted.
     */
    private Integer getMaxPlaceLane$(Map<Integer, PlaceOfDisciplineType> availablePlacesOut,
                                     Map<Integer, DisciplinePlaceLightType> heatPlaceMapOut,
                                     List<DisciplineScheduleItemType> disciplineSchedule)
            throws ApException {

        Integer maxPlaceLane = 0;
        for (DisciplineScheduleItemType disciplineScheduleItem : disciplineSchedule) {
            for (ScheduleItemType scheduleItem : disciplineScheduleItem.getScheduleItems()) {
                for (PlaceOfDisciplineType place : scheduleItem.getDisciplinePlace()) {
                    DisciplinePlaceLightType discPlace = place.getPlace();
                    availablePlacesOut.put(discPlace.getDisciplinePlaceId(), place);
                    for (BigInteger heatNo : place.getAssignedHeats()) {
                        heatPlaceMapOut.put(heatNo.intValue(), discPlace);

                        for (BigInteger lane : discPlace.getAvailableLanes()) {
                            if(lane.intValue() > maxPlaceLane) maxPlaceLane = lane.intValue();
                        }
                    }
                }
            }
        }

        return maxPlaceLane;
    }

    /**
     * createHeatLists
     *
     * Creates a pdf document containing one page per heat in the competition
     *
     * @param compId
     *  - the unique if of the competition
     * @param ignoreWarnings
     *  - indicates warnings about similar data during participants distribution are ignored:
     *    true: warning is ignored, false: warning is replied without document creation
     * @param ignoreParticipantDraftState
     *  - indicates warnings about participant data during draw are ignored:
     *    true: warning is ignored, false: warning is replied without document creation
     * @param ignoreSquadsWithDifferentStarts
     *  - indicates if the heat list should contain different squads with different start times
     * @return Response
     *  - an output stream containing a ready created pdf document
     * @throws ApException
     *  - APJC thrown exception
     */
    @POST
    @Path("/participantheatlists")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = {@Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response createHeatLists(@PathParam("competitionId") int compId,
                                    @QueryParam("ignoreWarnings") Boolean ignoreWarnings,
                                    @QueryParam("ignoreParticipantDraftState") Boolean ignoreParticipantDraftState,
                                    @QueryParam("ignoreSquadsWithDifferentStarts") Boolean ignoreSquadsWithDifferentStarts,
                                    @QueryParam("sortType") HeatListSortType sortType,
                                    List<ScheduleHeatList> scheduleItems) throws ApException {
        // sortType falls back to PLACE. The Boolean flags go to prepareContextForListPrint as they
        // arrive, possibly null.
        if(sortType == null) sortType = HeatListSortType.PLACE;
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                final Entry<PrintContext<?, ?>, PrintHashes> printContext;
                try {
                    // A TeamAssignmentWarningsValidationException stops printing, and its warnings
                    // are returned with 412 Precondition Failed instead of a document.
                    printContext = new ParticipantsListsContext(dr).
                            prepareContextForListPrint(compId, ignoreWarnings,
                                    ignoreParticipantDraftState, ignoreSquadsWithDifferentStarts,
                                    scheduleItems, PartStructureType.HEAT, true, sortType, false);
                }catch(TeamAssignmentWarningsValidationException e)
                {
                    return Response.status(Status.PRECONDITION_FAILED).entity(e.getWarnings()).build();
                }

                // The PDF is rendered when the body is written, after the finally block has rolled
                // back the transaction, so it uses only the prepared print context.
                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext.getKey(), os, "participantheatlist");
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response.
                        ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, "application/pdf").
                        build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * getHeatResults
     *
     * Creates a pdf document containing the selected heat with results of one discipline
     *
     * @param compId
     * @param disciplineId
     * @param heatNo
     * @return Response
     *  - an output stream containing a ready created pdf document
     * @throws ApException
     *  - APJC thrown exception
     */
    @GET
    @Path("/{disciplineId}/heats/{heatNo}/results")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response getHeatResults(@PathParam("competitionId") int compId,
                                   @PathParam("disciplineId") int disciplineId,
                                   @PathParam("heatNo") int heatNo,
                                   @QueryParam("ignoreMissingResults") Boolean ignoreMissingResults
    ) throws ApException {
        // Prints the results of one heat of one discipline as a PDF and adds the print hashes of
        // the document in a header.
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                // Unless ignoreMissingResults is true, any missing result in this heat refuses the
                // print with MISSING_RESULTS_WARNING; null counts as false.
                if(!Boolean.TRUE.equals(ignoreMissingResults)) {
                    List<Integer> disciplineIds = Collections.singletonList(disciplineId);

                    List<MissingResultType> missingResults = dr.getMissingResults(disciplineIds, null);

                    if (missingResults.stream().anyMatch(w -> w.getHeatNo() == heatNo))
                        throw new APJRestException(KnownWebClientExceptions.MISSING_RESULTS_WARNING);
                }
                // The heat must be assigned to a place of this discipline in some schedule item;
                // otherwise SCHEDULE_ITEM_NOT_FOUND_FOR_DISC is thrown.
                ScheduleHeatList scheduleHeatList = getScheduleItemForHeat(disciplineId, heatNo);

                final Entry<PrintContext<?, ?>, PrintHashes> printContext;
                // These arguments match getHeatResultPrintHash, so both build their hashes from
                // the same kind of context.
                printContext = new ParticipantsListsContext(dr).
                        prepareContextForListPrint(compId, true,
                                true, true,
                                Collections.singletonList(scheduleHeatList), PartStructureType.HEAT, true, HeatListSortType.PLACE, true);

                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext.getKey(), os, "heatlistprotocol");
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                // The hashes travel as JSON in the print-id-hashes header next to the PDF body.
                // They are serialized before the response is returned.
                return Response.
                        ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, "application/pdf").
                        header("print-id-hashes", new ObjectMapper().writeValueAsString(printContext.getValue())).
                        build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Finds the schedule item whose place for this discipline has heatNo assigned; if several
     * match, the last one found wins. The result wraps that item id with this single heat.
     */
    private ScheduleHeatList getScheduleItemForHeat(int disciplineId, int heatNo)
            throws ApException, APJRestException {
        Integer scheduleItemId = null;
        List<DisciplineScheduleItemType> disciplineSchedule =
                dr.getDisciplineSchedule(null, disciplineId, null);
        for(DisciplineScheduleItemType dsi : disciplineSchedule)
            for(ScheduleItemType si : dsi.getScheduleItems())
                for(PlaceOfDisciplineType place : si.getDisciplinePlace())
                {
                    if(place.getDiscipline().getDisciplineId() == disciplineId)
                    {
                        if(place.getAssignedHeats().contains(BigInteger.valueOf(heatNo)))
                            scheduleItemId = si.getScheduleItemId();
                    }
                }

        if(scheduleItemId == null)
            throw new APJRestException(KnownWebClientExceptions.SCHEDULE_ITEM_NOT_FOUND_FOR_DISC);

        ScheduleHeatList scheduleHeatList = new ScheduleHeatList(scheduleItemId);
        scheduleHeatList.setHeats(Collections.singletonList(heatNo));
        return scheduleHeatList;
    }

    /**
     * getHeatResultPrintHash
     *
     * Returns a hash key for the heat result print document
     *
     * @param compId
     * @param disciplineId
     * @param heatNo
     * @return Response
     *  - a json object containing the hash key
     * @throws ApException
     *  - APJC thrown exception
     */
    @GET
    @Path("/{disciplineId}/heats/{heatNo}/results/printhash")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = PrintHashes.class)) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response getHeatResultPrintHash(@PathParam("competitionId") int compId,
                                   @PathParam("disciplineId") int disciplineId,
                                   @PathParam("heatNo") int heatNo
    ) throws ApException {
        // Builds the same print context as getHeatResults but returns only its hashes as JSON,
        // without rendering a PDF.
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {

                ScheduleHeatList scheduleHeatList = getScheduleItemForHeat(disciplineId, heatNo);

                final Entry<PrintContext<?, ?>, PrintHashes> printContext;
                printContext = new ParticipantsListsContext(dr).
                        prepareContextForListPrint(compId, true,
                                true, true,
                                Collections.singletonList(scheduleHeatList), PartStructureType.HEAT, true, HeatListSortType.PLACE, true);

                return Response.ok(printContext.getValue()).build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * markHeatResultsPrinted
     *
     * Marks the heat and its according result document as printed
     *
     * @param compId
     * @param disciplineId
     * @param heatNo
     * @return Response
     *  - nothing in a success case
     */
    @PUT
    @Path("/{disciplineId}/heats/{heatNo}/results/printed")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response markHeatResultsPrinted(@PathParam("competitionId") int compId,
                                            @PathParam("disciplineId") int disciplineId,
                                            @PathParam("heatNo") int heatNo,
                                            PrintState printState)
    {
        // Stores the serialized print state under the heat's UI info key of the discipline. A
        // missing body stores null.
        try
        {
            WSClients.startTransactionForCurrentThread(false);
            try
            {
                String value = null;
                if(printState != null)
                {
                    value = printState.serialize();
                }

                cm.setUiInfo(UIInfoHelper.getUIInfoKeyForHeatResultPrinted(heatNo), value, disciplineId, false);

                WSClients.commitTransactionForCurrentThread();
                return Response.noContent().build();
            }
            catch(Exception e)
            {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Renders lane lists for the given schedule items, or for all items when the body is null. The
     * squads-with-different-starts flag is fixed to true, and warnings come back with 412.
     */
    @POST
    @Path("/participantlanelists")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = {@Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response createLaneLists(@PathParam("competitionId") int compId,
                                    @QueryParam("ignoreWarnings") Boolean ignoreWarnings,
                                    @QueryParam("ignoreParticipantDraftState") Boolean ignoreParticipantDraftState,
                                    List<Integer> scheduleItemIds) throws ApException {
        try {
            WSClients.startTransactionForCurrentThread(true);
            try {
                final Entry<PrintContext<?, ?>, PrintHashes> printContext;
                try
                {
                    // Each id becomes a ScheduleHeatList without heats; a null body leaves the
                    // filter null.
                    List<ScheduleHeatList> scheduleItemFilter = null;

                    if(scheduleItemIds != null)
                        scheduleItemFilter =
                                scheduleItemIds.stream().map(id -> new ScheduleHeatList(id)).collect(Collectors.toList());

                    printContext = new ParticipantsListsContext(dr).
                            prepareContextForListPrint(compId, ignoreWarnings,
                                    ignoreParticipantDraftState, true, scheduleItemFilter, PartStructureType.LANE, false, HeatListSortType.PLACE, false);
                }catch(TeamAssignmentWarningsValidationException e)
                {
                    return Response.status(Status.PRECONDITION_FAILED).entity(e.getWarnings()).build();
                }

                // Unlike the heat lists, lane lists are rendered through an instance's
                // generatePDF. The instance is created here and captured by the stream.
                DocumentGenerator docGenerator = new DocumentGenerator();

                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            docGenerator.generatePDF(os, "participantlanelist", printContext.getKey());
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response.ok(stream).header(HttpHeaders.CONTENT_TYPE, "application/pdf").build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Team overview as a single PDF. An empty document list gives 404, and warnings give 412 with
     * an explicit JSON content type, because the method otherwise produces PDF.
     */
    @GET
    @Path("/teamoverview")
    @Produces("application/pdf")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = {@Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response createParticipantTeamOverview(@PathParam("competitionId") int compId,
                                                  @QueryParam("ignoreWarnings") Boolean ignoreWarnings,
                                                  @QueryParam("ignoreParticipantDraftState") Boolean ignoreParticipantDraftState,
                                                  @QueryParam("ignoreSquadsWithDifferentStarts") Boolean ignoreSquadsWithDifferentStarts,
                                                  @QueryParam("teamId") List<Integer> teamIds,
                                                  @QueryParam("sortBy") TeamOverviewSortEnum sortBy)
            throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                PrintContext<TeamInformation,?> printContext;

                try {
                    printContext = new ParticipantsListsContext(dr).
                            prepareContextForTeamListPrint(compId,
                                    ignoreWarnings, ignoreParticipantDraftState,
                                    ignoreSquadsWithDifferentStarts, teamIds, sortBy);
                    if(printContext.getDocuments().isEmpty())
                        return Response.status(404).build();
                }catch(TeamAssignmentWarningsValidationException e)
                {
                    return Response.status(Status.PRECONDITION_FAILED)
                            .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON).
                            entity(e.getWarnings()).build();
                }

                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext, os, "participantsteamoverview");
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response.ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, "application/pdf").build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Same GET path as createParticipantTeamOverview, told apart by its Produces type. A client
     * accepting application/octet-stream gets a ZIP with one PDF per team. Empty results and
     * warnings are handled the same way as in the PDF variant.
     */
    @GET
    @Path("/teamoverview")
    @Produces("application/octet-stream")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = {@Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response createParticipantTeamOverviewUploadPackage(@PathParam("competitionId") int compId,
                                                  @QueryParam("ignoreWarnings") Boolean ignoreWarnings,
                                                  @QueryParam("ignoreParticipantDraftState") Boolean ignoreParticipantDraftState,
                                                  @QueryParam("teamId") List<Integer> teamIds,
                                                  @QueryParam("ignoreSquadsWithDifferentStarts") Boolean ignoreSquadsWithDifferentStarts,
                                                  @QueryParam("sortBy") TeamOverviewSortEnum sortBy)
            throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                PrintContext<TeamInformation,?> printContext;

                try {
                    printContext = new ParticipantsListsContext(dr).
                            prepareContextForTeamListPrint(compId,
                                    ignoreWarnings, ignoreParticipantDraftState,
                                    ignoreSquadsWithDifferentStarts, teamIds, sortBy);
                    if(printContext.getDocuments().isEmpty())
                        return Response.status(404).build();
                }catch(TeamAssignmentWarningsValidationException e)
                {
                    return Response.status(Status.PRECONDITION_FAILED)
                            .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON).
                            entity(e.getWarnings()).build();
                }

                CompetitionInfo competitionInfo = CompetitionInformationHelper.getCompetitionInfo(dr, compId);

                // The JTFOEventId metadata value names the top folder of every zip entry.
                MetaData<Long> meta = competitionInfo.getMeta("JTFOEventId", Long.class);

                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        // try-with-resources closes the zip stream, which finishes the archive,
                        // after the last document was written.
                        try(ZipOutputStream zipStream = new ZipOutputStream(os)){
                            zipStream.setLevel(Deflater.BEST_COMPRESSION);
                            // generatePDF writes into this wrapper of the zip stream, so each PDF
                            // lands in the entry opened just before it.
                            NonClosingStream nonClosingStream = new NonClosingStream(zipStream);

                            int documentIndex = 0;
                            DocumentGenerator documentGenerator = new DocumentGenerator();
                            for (PrintDocument<TeamInformation,?> team: printContext.getDocuments()) {
                                TeamInformation teamInfo = team.getSubject();
                                // dIndex selects which document of printContext is rendered into
                                // the current entry. Documents and entries advance together.
                                int dIndex = documentIndex;
                                String veranstaltungsId = String.valueOf(meta.getValue());
                                String mannschaftsId = String.valueOf(teamInfo.getExtId());
                                String teamName = teamInfo.getTeam().getName();
                                String wkName = teamInfo.getTeam().getAgeClass().getName();
                                // Example: event 42, team 7, age class U12 and team Blue give
                                // 42/7/U12 - Blue.pdf, with both names first passed through
                                // replaceSpecialCharsForFileName.
                                ZipEntry zipFile = new ZipEntry(veranstaltungsId + "/" + mannschaftsId + "/" +
                                        FileOperationHelper.replaceSpecialCharsForFileName(wkName) + " - " +
                                        FileOperationHelper.replaceSpecialCharsForFileName(teamName) + ".pdf");

                                zipStream.putNextEntry(zipFile);

                                documentGenerator.generatePDF(
                                        nonClosingStream, "participantsteamoverview", printContext, dIndex, 0);

                                ++documentIndex;
                            }
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response.ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM).
                        build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Participant overview of all schedule items (null filter) as one PDF download, named from
     * prefix, event date and event name.
     */
    @GET
    @Path("/participantoverview")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = {@Content(mediaType = "application/pdf") }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    public Response createParticipantOverview(@PathParam("competitionId") int compId,
                                              @QueryParam("prefixName") String prefixName,
                                              @QueryParam("ignoreWarnings") Boolean ignoreWarnings,
                                              @QueryParam("ignoreParticipantDraftState") Boolean ignoreParticipantDraftState)
            throws ApException {
        try
        {
            if(prefixName == null)
                prefixName = "";
            WSClients.startTransactionForCurrentThread(true);
            try
            {
                final Entry<PrintContext<?, ?>, PrintHashes> printContext;
                try {
                    printContext = new ParticipantsListsContext(dr).
                            prepareContextForListPrint(compId, ignoreWarnings,
                                    ignoreParticipantDraftState, true, null, PartStructureType.HEAT, false, HeatListSortType.PLACE, false);
                }catch(TeamAssignmentWarningsValidationException e)
                {
                    return Response.status(Status.PRECONDITION_FAILED).entity(e.getWarnings()).build();
                }

                DocumentGenerator docGenerator = new DocumentGenerator();

                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            docGenerator.generatePDF(os, "participantsoverview", printContext.getKey());
                        }catch (Exception e)
                        {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                // The header is read from the prepared context while building the response; the
                // PDF itself is rendered later, when the body is written.
                PrintHeader printHeader = printContext.getKey().getHeader();
                String name = FileOperationHelper.getFileDateEventString(prefixName, printHeader.getEventDate(), printHeader.getEventName());

                return Response.ok(stream).
                        header(HttpHeaders.CONTENT_TYPE, "application/pdf").
                        header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=\"" + name + ".pdf\"").build();
            }
            finally
            {
                WSClients.rollbackTransactionForCurrentThread();
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Per-heat holder of lane numbers to participant lists, used by getParticipantList$. getLanes
     * returns the map given to the constructor, so callers add lanes through it. As a non-static
     * inner class, it needs an enclosing Disciplines instance.
     */
    public class HeatLanesParticipantsType {
        private Map<Integer, List<DisciplineParticipant>> lanes;

        public HeatLanesParticipantsType(Map<Integer, List<DisciplineParticipant>> lanes) {
            this.lanes = lanes;
        }

        public Map<Integer, List<DisciplineParticipant>> getLanes() {
            return lanes;
        }
    }

    /**
     * Clears the athlete from lane laneNo of heat heatNo in the old discipline, places the new
     * athlete in the same heat and lane of the new discipline, and returns the team warnings for
     * both athletes' teams. Either side may be absent, and the warnings are filtered by sport.
     */
    @PUT
    @Path("/heats/{heatNo}/lanes/{laneNo}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Warning",
                    content = { @Content(mediaType = "application/json", array = @ArraySchema(schema = @Schema(implementation = TeamAssignmentWarningsType.class))) }),
            @ApiResponse(description = "Errors",
                    content = { @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)) }) })
    /**
     * replaceAthleteRegistration
     *
     * Replaces the athlete in a lane of the old discipline by a new athlete in the new discipline
     * (no new participant: removes the athlete from the lane, no old discipline: places the new athlete in the lane)
     *
     * @param compId
     *  - the unique id of the competition
     * @param heatNo
     *  - number of the heat
     * @param laneNo
     *  - number of the lane
     * @param registrationReplacementData
     *  - RegistrationReplacementData object containing either a new and/or old discipline
     * @return Response
     *  - a Response Object containing the team assignment warnings of the affected teams
     * @throws ApException
     *  - APJC thrown exception
     */
    public Response replaceAthleteRegistration(
            @PathParam("competitionId") int compId,
            @PathParam("heatNo") int heatNo,
            @PathParam("laneNo") int laneNo,
            RegistrationReplacementData registrationReplacementData)
            throws ApException {
        try
        {
            WSClients.startTransactionForCurrentThread(false);
            try
            {
                Integer oldDisciplineId = registrationReplacementData.getOldDisciplineId();
                Integer newDisciplineId = registrationReplacementData.getNewDisciplineId();
                Integer newParticipantId = registrationReplacementData.getNewParticipantId();

                Holder<AthleteType> newParticipant = new Holder<>();
                // A new athlete from another competition aborts with
                // ATHLETE_NOT_FOUND_IN_COMPETITION before any change.
                if(newParticipantId != null) {
                    Holder<CompetitionType> comp = new Holder<>();
                    dr.getAthleteInfo(newParticipantId, null, null, null, newParticipant, comp);

                    if (comp.value.getId() != compId) {
                        throw new APJRestException(KnownWebClientExceptions.ATHLETE_NOT_FOUND_IN_COMPETITION);
                    }
                }else
                {
                    newParticipant.value = null;
                }

                AthleteType oldParticipant = null;

                Holder<List<HeatParticipantsType>> oldheatList = new Holder<>();
                Holder<LockType> oldParticipantsListLocked = new Holder<>();
                Holder<Integer> oldMaxParticipantsPerHeat = new Holder<>();
                Holder<Integer> oldListVersion = new Holder<>();

                // Only heat heatNo is requested, so the first list entry is that heat.
                if (oldDisciplineId != null)
                    dr.getDisciplinParticipants(oldDisciplineId, heatNo, false, oldheatList,
                            oldParticipantsListLocked, oldMaxParticipantsPerHeat, oldListVersion);
                else oldheatList.value = null;

                if (oldheatList.value != null && !oldheatList.value.isEmpty())
                {
                    HeatParticipantsType oldHeatParticipants = oldheatList.value.get(0);
                    // laneNo is 1-based, and a lane beyond the heat's list leaves the old
                    // discipline untouched. Example: laneNo 3 reads list element 2.
                    if (oldHeatParticipants.getVersionedParticipants().size() >= laneNo)
                    {
                        VersionedParticipantsType versionedParticipantsType =
                                oldHeatParticipants.getVersionedParticipants().get(laneNo - 1);

                        oldParticipant = versionedParticipantsType.getAthlete();
                        // A team in that lane aborts with NO_ATHLETE_DISCIPLINE.
                        if(oldParticipant == null)
                            throw new APJRestException(KnownWebClientExceptions.NO_ATHLETE_DISCIPLINE);

                        // The old athlete is assigned to heat 0 with forceRemoveResults true. An
                        // empty slot with id 0 is left as it is.
                        if(oldParticipant.getAthleteId() != 0)
                            ds.assignAthleteToHeat(
                                    oldParticipant.getAthleteId(),
                                    null, oldDisciplineId, 0, true);
                    }
                }

                // Collects the teams of the athlete placed and the athlete removed, so validation
                // covers both sides of the replacement.
                Set<Integer> teamsToCheck = new HashSet<>();

                // The new athlete is placed only when a new discipline is given as well. Heat and
                // position are set without forcing result removal.
                if (newParticipant.value != null && newDisciplineId != null)
                {
                    ds.assignAthleteToHeat(newParticipant.value.getAthleteId(), null, newDisciplineId,
                            heatNo, false);

                    PosAssignmentsType assignment = new PosAssignmentsType();
                    assignment.setAthleteOrTeamID(newParticipant.value.getAthleteId());
                    assignment.setPositionIndex(laneNo);

                    ds.setPosition(newDisciplineId, Collections.singletonList(assignment), false);

                    TeamType newTeam = newParticipant.value.getTeam();
                    if(newTeam != null)
                        teamsToCheck.add(newTeam.getTeamId());
                }

                if(oldParticipant != null)
                {
                    TeamType oldTeam = oldParticipant.getTeam();
                    if(oldTeam != null)
                        teamsToCheck.add(oldTeam.getTeamId());
                }
                
                String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);

                // Validation runs after the moves inside the transaction, so it sees the new
                // assignments. The moves are committed even when warnings are returned.
                List<TeamAssignmentWarningsType> warnings = dr.validateTeamDisciplineParticipations(new ArrayList<>(teamsToCheck));

                // Called for its effect on the list; the filtered list is the response body.
                ParticipantWarningHelper.filterBasicWarnings(warnings, sportartId);

                WSClients.commitTransactionForCurrentThread();
                return Response.ok(warnings).build();
            }
            catch(Exception e)
            {
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        }
        catch(Exception e)
        {
            return ExceptionMapper.handleRestException(e);
        }
    }
}
