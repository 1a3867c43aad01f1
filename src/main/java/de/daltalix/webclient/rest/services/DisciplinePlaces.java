/*
 * Exposes the discipline places of a competition, grouped by their configured type, for reading
 * and for bulk replacement. Both endpoints start from getTypePlaceMap, which loads every place of
 * the competition, groups the places by type id and turns each place's lane numbers into a boolean
 * list. The GET handler adds settings from the configured types to those groups and sorts their
 * places. The PUT handler compares each sent list with the stored places of its type and removes,
 * modifies or creates places through the competition management service, all inside one
 * transaction that is committed only after every list is processed.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.DisciplinePlace;
import de.daltalix.webclient.rest.services.classes.DisciplinePlaceTyp;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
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
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

@Path("/competitions/{competitionId}/disciplineplaces")
public class DisciplinePlaces {

    /**
     * Both clients are fetched once per instance; dr is used here only to load places, while cm
     * carries out the removals, changes and creations in the PUT handler.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
    private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();



    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/types")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description ="Payload",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            array = @ArraySchema(schema = @Schema(implementation = DisciplinePlaceTyp.class)))),
            @ApiResponse(description ="Errors",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getDisciplinePlaceTypes(@PathParam("competitionId") int compId)
            throws ApException {

        try {

            Map<String, DisciplinePlaceTyp> wkaIdMap = getTypePlaceMap(compId);


            List<DisciplinePlaceTyp> disciplinePlaceTypes = new ArrayList<>();

            // The result follows the order of the configured types. A configured type with no
            // places in the competition is left out, and so is any type id in the competition that
            // has no configuration entry.
            for (WKATypesConfig.WKATypeConfig wkaTypeConfig : ConfigProvider.getWKATypesConfig().getWkaTypes()) {

                DisciplinePlaceTyp type = wkaIdMap.get(wkaTypeConfig.getId());

                if(type != null) {
                    type.setName(wkaTypeConfig.getName());
                    type.setId(wkaTypeConfig.getId());
                    type.setColor(wkaTypeConfig.getColor());
                    type.setLaneType(wkaTypeConfig.isIsLaneType());
                    type.setPlacePrefix(wkaTypeConfig.getPlacePrefix());
                    type.setPlaceAsLetters(wkaTypeConfig.isPlaceAsLetters());
                    type.setMaxPlaces(wkaTypeConfig);
                    type.setDisableSizeChoice(wkaTypeConfig.isDisableSizeChoice());

                    if(wkaTypeConfig.isIsLaneType()) {
                        // Lane types report no maximum group size, which clears the value
                        // getTypePlaceMap took from the type's first place.
                        type.setMaxGroupSize(null);
                    }

                    // sort places by index within type
                    Collections.sort(type.getDisciplinePlaces(), (th, oth) -> {
                        // Places without an index sort after all indexed ones, and indexed places
                        // sort ascending; for indexes 3, null, 1 the order becomes 1, 3, null.
                        if(th.getDisciplinePlace().getIndexInType() == null) {
                            if(oth.getDisciplinePlace().getIndexInType() == null)
                                return 0;
                            return 1;
                        } else {
                            if(oth.getDisciplinePlace().getIndexInType() == null)
                                return -1;
                            return th.getDisciplinePlace().getIndexInType().compareTo(oth.getDisciplinePlace().getIndexInType());
                        }
                    });

                    disciplinePlaceTypes.add(type);
                }

            }


            return Response.status(Response.Status.OK).entity(disciplinePlaceTypes).build();


        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }


    @PUT
    @Path("/types")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description ="Errors",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response setDisciplinePlaceTypes(@PathParam("competitionId") int compId,
                                            @QueryParam("forceRemoveScheduleItem") Boolean forceRemoveScheduleItem,
                                            List<List<DisciplinePlace>> wkaTypePlaces)
            throws ApException {

        try {
            //save
            WSClients.startTransactionForCurrentThread(false);

            try {

                Map<String, WKATypesConfig.WKATypeConfig> idConfigMap = ConfigProvider.getWKAConfigMap();
                Map<String, DisciplinePlaceTyp> wkaIdMap = getTypePlaceMap(compId);

                // Each inner list holds the wanted places of one type in order; list position p
                // (counting from 1) matches the stored place whose index in type is p.
                for (List<DisciplinePlace> newDiscPlacesOfWkaType : wkaTypePlaces) {
                    if(newDiscPlacesOfWkaType.size() < 1)
                        continue;

                    DisciplinePlaceType templateWKA = null;


                    Map<Integer, List<Integer>> indexToAvailableLanesMap = new HashMap<>();
                    DisciplinePlaceTyp currentDisciplinePlaceTyp = null;

                    for (DisciplinePlace newPlace : newDiscPlacesOfWkaType) {

                        // The type is taken from the first sent place whose type id exists among
                        // the competition's places; if none does, the whole list is skipped below.
                        if(currentDisciplinePlaceTyp == null) {
                            currentDisciplinePlaceTyp = wkaIdMap.get(newPlace.getDisciplinePlace().getTypeId());

                            if(currentDisciplinePlaceTyp == null)
                                continue;
                        }

                        BigInteger indexInTypeLanes = newPlace.getDisciplinePlace().getIndexInType();

                        WKATypesConfig.WKATypeConfig wkaTypeConfig = idConfigMap.get(newPlace.getDisciplinePlace().getTypeId());

                        // check for lanes to add
                        if(wkaTypeConfig != null && wkaTypeConfig.isIsLaneType()
                                && newPlace.getAvailableLanes() != null && indexInTypeLanes != null) {

                            List<Integer> lanes = new ArrayList<>();

                            // The flags are 1-based lane numbers: flags false, true, true, true
                            // give lanes 2, 3, 4. The lanes are keyed by the sent place's own
                            // index in type, not by its list position.
                            for (int i = 1; i <= newPlace.getAvailableLanes().size(); i++) {
                                if(newPlace.getAvailableLanes().get(i-1))
                                    lanes.add(i);
                            }

                            indexToAvailableLanesMap.put(indexInTypeLanes.intValue(), lanes);

                        }

                    }

                    if(currentDisciplinePlaceTyp == null)
                        continue;

                    for (DisciplinePlace discPlace : currentDisciplinePlaceTyp.getDisciplinePlaces()) {

                        DisciplinePlaceType disciplinePlace = discPlace.getDisciplinePlace();
                        // This is set before the removal check, so after the loop it holds the
                        // last stored place of the type in fetch order, whether or not that place
                        // was removed; it serves as the model for new places.
                        templateWKA = disciplinePlace;

                        int disciplinePlaceId = disciplinePlace.getDisciplinePlaceId();

                        BigInteger indexInType = disciplinePlace.getIndexInType();
                        // A missing index becomes 0, so it passes the removal check and is then
                        // skipped.
                        int indexOfType = indexInType==null ? 0 : indexInType.intValue();

                        // A stored place whose index lies beyond the sent list is deleted: with
                        // stored indexes 1 to 3 and two sent places, index 3 is removed and
                        // indexes 1 and 2 are updated. The query flag counts as true only when it
                        // was sent as true, so a missing flag acts as false.
                        if(indexOfType > newDiscPlacesOfWkaType.size()) {
                            cm.removeDisciplinePlace(disciplinePlaceId, Boolean.TRUE.equals(forceRemoveScheduleItem));
                            continue;
                        }

                        // Places without an index have no position in the sent list and stay as they are.
                        if(indexOfType < 1)
                            continue;

                        DisciplinePlaceType newPlaceInfo =
                                newDiscPlacesOfWkaType.get(indexOfType - 1).getDisciplinePlace();

                        // Throws when fewer than three lanes were sent for this index, which rolls
                        // back the whole request.
                        setAvailableLanes(indexToAvailableLanesMap, disciplinePlace, indexOfType);

                        disciplinePlace.setMaxGroupSize(newPlaceInfo.getMaxGroupSize());
                        disciplinePlace.setName(newPlaceInfo.getName());

                        // Only name, maximum group size and lanes are taken from the sent data;
                        // the place keeps its current associated disciplines, which are re-sent as
                        // their ids.
                        cm.modifyDisciplinePlace(disciplinePlaceId, disciplinePlace, disciplinePlace.getAssociatedDisciplines()
                                .stream().map(disc -> disc.getDisciplineId()).collect(Collectors.toList()), false);

                    }

                    // Without any stored place of the type there is no model, so no places are
                    // created for that type.
                    if(templateWKA != null) {
                        List<Integer> discIds = templateWKA.getAssociatedDisciplines()
                                .stream().map(disc -> disc.getDisciplineId()).collect(Collectors.toList());

                        // Creates places for the sent positions past the stored count: with three
                        // stored places and five sent, positions 4 and 5 are created. The same
                        // model object is changed and sent once per position, always with the
                        // disciplines of the model place.
                        for (int i = currentDisciplinePlaceTyp.getDisciplinePlaces().size()+1; i <= newDiscPlacesOfWkaType.size(); i++) {

                            DisciplinePlaceType newPlaceInfo = newDiscPlacesOfWkaType.get(i - 1).getDisciplinePlace();

                            templateWKA.setIndexInType(BigInteger.valueOf(i));



                            setAvailableLanes(indexToAvailableLanesMap, templateWKA, i);
                            templateWKA.setMaxGroupSize(newPlaceInfo.getMaxGroupSize());
                            templateWKA.setName(newPlaceInfo.getName());

                            cm.createDisciplinePlace(templateWKA, discIds, compId);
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
     * Replaces the place's lanes with the ones collected for this index. When the map has no
     * entry, the lanes stay empty; when it has fewer than three lanes, the list has already been
     * cleared and MIN_LANE_UNDERSHOOT is thrown.
     */
    private void setAvailableLanes(Map<Integer, List<Integer>> indexToAvailableLanesMap, DisciplinePlaceType disciplinePlace, int indexOfType) throws APJRestException {
        List<Integer> newAvailableLanes = indexToAvailableLanesMap.get(indexOfType);
        disciplinePlace.getAvailableLanes().clear();
        if(newAvailableLanes != null) {
            if(newAvailableLanes.size() < 3)
                throw new APJRestException(KnownWebClientExceptions.MIN_LANE_UNDERSHOOT);
            for (Integer lane : newAvailableLanes) {
                disciplinePlace.getAvailableLanes().add(BigInteger.valueOf(lane));
            }
        }
    }

    /**
     * Groups every place of the competition by type id, in the order the service returns them. The
     * type's maximum group size comes from the first place seen for that type and stays unset when
     * that place has none.
     */
    private Map<String, DisciplinePlaceTyp> getTypePlaceMap(int compId) throws ApException {
        Map<String, DisciplinePlaceTyp> wkaIdMap = new HashMap<>();

        List<DisciplinePlaceType> discPlaces = dr.getDisciplinePlaces(compId, null, null);

        for (DisciplinePlaceType discPlace : discPlaces) {

            String typeId = discPlace.getTypeId();


            DisciplinePlaceTyp disciplinePlaceTyp = wkaIdMap.get(typeId);

            if (disciplinePlaceTyp == null) {
                disciplinePlaceTyp = new DisciplinePlaceTyp();

                BigInteger maxGroupSize = discPlace.getMaxGroupSize();
                if (maxGroupSize != null)
                    disciplinePlaceTyp.setMaxGroupSize(maxGroupSize.intValue());

                wkaIdMap.put(typeId, disciplinePlaceTyp);
            }


            DisciplinePlace dp = new DisciplinePlace();
            dp.setDisciplinePlace(discPlace);

            int maxLanes;
            try {
                // Collections.max throws NoSuchElementException on an empty lane list; that case
                // is mapped to 0.
                maxLanes = Collections.max(discPlace.getAvailableLanes()).intValue();
            } catch (NoSuchElementException e) {
                maxLanes = 0;
            }

            List<Boolean> availableLanes = dp.getAvailableLanes();
            // The flag list covers at least ten lanes, and more when a higher lane exists: lanes 2
            // and 5 give ten flags, true at positions 2 and 5, while lane 12 gives twelve flags.
            for (int i = 1; i <= Math.max(maxLanes, 10); i++) {
                availableLanes.add(discPlace.getAvailableLanes().contains(BigInteger.valueOf(i)));
            }

            disciplinePlaceTyp.getDisciplinePlaces().add(dp);
        }
        return wkaIdMap;
    }


}
