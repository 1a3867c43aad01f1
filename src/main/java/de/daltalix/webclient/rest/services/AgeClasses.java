/*
 * REST resource under /competitions/{competitionId}/ageclasses that reads age classes through the
 * data retrieval service and stores or clears a per-age-class upload hash through the competition
 * management service. Every endpoint runs inside a thread-bound transaction from WSClients. The
 * two read endpoints start it with true and always roll it back in finally. The hash endpoints
 * start it with false, commit only after the ownership check and the write succeed, and roll back
 * on any exception. All exceptions are turned into an error response by ExceptionMapper instead of
 * leaving the method.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf.WettkampfModusEnum;
import de.daltalix.webclient.rest.services.classes.AgeClassWithModeInfoType;
import de.daltalix.webclient.rest.services.classes.Hashobject;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.AgeClassHelper.AdditionalAgeClassInfos;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.SortingHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;
import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Path("/competitions/{competitionId}/ageclasses")
public class AgeClasses {

    /**
     * Both service clients are fetched once when the resource instance is created and are then
     * used by all of its endpoints.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
    private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();


    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
    		  @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, array = @ArraySchema(schema = @Schema(implementation = AgeClassType.class)))),
    		  @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
   })
    public Response getAgeClasses(@PathParam("competitionId" ) int compId,@QueryParam("withSquadDisciplines") Boolean  withSquadDisciplines) throws ApException{
    	try {
    		WSClients.startTransactionForCurrentThread(true);
    		try {
    			List<AgeClassType> ageClasses = dr.getAgeClasses(compId, null);

    			/*
				 * Falls nur Altersklassen mit Staffeln benötigt sind diese herausfiltern
				 */
    			 if ( Boolean.TRUE.equals( withSquadDisciplines)) {
    				 Map<Integer,List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines( dr, compId);
    				 // Removal goes through the iterator so the list can shrink while it is
    				 // walked; only the map's keys are used. Example: age classes 1, 2 and 3 with
    				 // map keys {2} leave only age class 2.
    				 Iterator<AgeClassType> iterator = ageClasses.iterator();
    				 while (iterator.hasNext()) {
    					 AgeClassType currentAgeClass = iterator.next();
    					 if (!ageClassIdsWithSquadDisciplines.containsKey(currentAgeClass.getAgeClassId())) {
    						 iterator.remove();
    					 }
    				 }



    			 }

    			return Response.status(Status.OK).entity(ageClasses).build();
    		}finally {
       			// The read never needs its changes kept, so the transaction is rolled back both
       			// after the response is built and when an exception occurs.
       			WSClients.rollbackTransactionForCurrentThread();
    		}
    	}catch(Exception e) {
       		return ExceptionMapper.handleRestException(e);
    	}
    }

    /**
     * Liefert für alle Altersklassen zusätzlich zu den Standardinformationen noch
     * die Modusinformationen.
     */
    @GET
    @Path("/modeinfo")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
    		  @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, array = @ArraySchema(schema = @Schema(implementation = AgeClassWithModeInfoType.class)))),
    		  @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
   })
    public Response getAgeClassesWithModeInfo(@PathParam("competitionId" ) int compId) throws ApException{
    	try {
    		WSClients.startTransactionForCurrentThread(true);
    		try {
    			// The service result is copied into a new ArrayList so that the sort below can
    			// reorder it whatever list type the service returns.
    			List<AgeClassType> altersklassen = new ArrayList<>(dr.getAgeClasses(compId, null));

    			// Zusatzinformationen aller Altersklassen holen
    			Map<Integer,AdditionalAgeClassInfos> ageClassInfoMapping = new HashMap<>();
    			// Extra infos are loaded once per age class before sorting, so the comparator
    			// reads them from this map instead of calling the service on every comparison.
    			for (AgeClassType aKl : altersklassen) {
   					ageClassInfoMapping.put(aKl.getAgeClassId(), AgeClassHelper.getAgeInfos(dr, aKl.getAgeClassId()));
    			}


    			// Altersklassen in natürlicher Reinfolge einsortieren (innerhalb der Modi)
    			Collections.sort(altersklassen, (o1, o2) -> {
    					return SortingHelper.sortAgeClass( o1,o2,ageClassInfoMapping);
    				}
    			);



    			// Zusätzlich den String mit dem Namen des Modus an den Request anhängen
    			List<AgeClassWithModeInfoType> ageClassesWithModeInfo = new ArrayList<>();
    			String sportartId = CompetitionInformationHelper.getSportartId(dr, compId);
				// The configured name mapping is looked up by sport id and cast unchecked to an
				// enum-keyed map; if no entry exists, an empty map is used, so every age class
				// falls back to "unbekannt".
				Map<WettkampfModusEnum, String> nameMapping = (Map) ConfigProvider.getWkModeConfig().getNameMapping().get(sportartId);

				if ( nameMapping == null) {
					nameMapping = new HashMap<>();
				}


    			for (AgeClassType aKl : altersklassen) {
    				AdditionalAgeClassInfos additionalAgeClassInfos = ageClassInfoMapping.get(aKl.getAgeClassId());
    				// wkMode stays null when no extra info was found. In that case the entry
    				// becomes (age class, null, "unbekannt").
    				String modeName = null;
    				WettkampfModusEnum wkMode = null;
    				if ( additionalAgeClassInfos != null) {
    					wkMode = additionalAgeClassInfos.getWkMode() ;
    					modeName = nameMapping.get(wkMode) ;
    				}
    				if ( modeName == null) {
    					modeName = "unbekannt";
    				}

    				ageClassesWithModeInfo.add(new AgeClassWithModeInfoType(aKl, wkMode, modeName));
    			}


    			// The result keeps the order of the sorted list.
    			return Response.status(Status.OK).entity(ageClassesWithModeInfo).build();
    		}finally {
       			WSClients.rollbackTransactionForCurrentThread();
    		}
    	}catch(Exception e) {
       		return ExceptionMapper.handleRestException(e);
    	}

    }

    /**
     * Verwendeter Upload-Hash speichern. Damit kann geprüft werden, ob nach dem letztem
     * Upload Änderungen stattgefunden haben.
     *
     * Erfolg: Kein Payload. Code: 204.
     * Fehler: ErrorMessage
     */
    @PUT
    @Path("/{ageClassId}/uploadedhash")
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
    		  @ApiResponse(responseCode = "204", description = "No payload"),
    		  @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
   })
    public Response setUploadHash(@PathParam("competitionId" ) int compId,
    							  @PathParam("ageClassId" ) int ageClassId,
    		                      Hashobject hash) throws ApException{
    	try {
    	   	// getAgeClassInfo fills these holders as out-parameters; only the competition is read
    	   	// afterwards.
    	   	Holder<AgeClassType> ageClassHolder = new Holder<>();
    	   	Holder<CompetitionType> compHolder = new Holder<>();

    		// Unlike the read endpoints, this transaction is started with false and must be ended
    		// by an explicit commit or rollback below.
    		WSClients.startTransactionForCurrentThread(false);
    		try {
    			// Abprüfen, ob AK zum Wettkampf gehört

    		    // Daten holen und prüfen, ob AK gefunden, falls nicht -> war Fehlerfall
    		    dr.getAgeClassInfo(ageClassId, null, null, ageClassHolder, compHolder);
    		      // Rejects an age class that belongs to another competition, e.g. competition 7
    		      // in the path while the age class is in competition 9, before anything is
    		      // written.
    		      if ( compHolder.value.getId() != compId) {
    		    	  throw new APJRestException(KnownWebClientExceptions.AGE_CLASS_NOT_FOUND_IN_COMPETITION);
    		      }

       			// Stores the client's hash as UI info under the key PORTAL_UPLOAD_HASH for this
       			// age class.
       			cm.setUiInfo("PORTAL_UPLOAD_HASH", hash.getHash(), ageClassId, false);

    			WSClients.commitTransactionForCurrentThread();
    		}catch(Exception e) {
    			// Rolls back and rethrows, so the outer catch maps the error and the 204 is
    			// returned only after a successful commit.
    			WSClients.rollbackTransactionForCurrentThread();
    			throw e;
    		}


    		return Response.status(Status.NO_CONTENT).build();
    	}catch(Exception e) {
       		return ExceptionMapper.handleRestException(e);
    	}
    }

    /**
     * Same ownership check and transaction handling as setUploadHash, but takes no request body
     * and writes null under the same key, which clears the stored hash.
     */
    @DELETE
    @Path("/{ageClassId}/uploadedhash")
    @ApiResponses(value = {
    		  @ApiResponse(responseCode = "204", description = "No payload"),
    		  @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))
   })
    public Response deleteUploadHash(@PathParam("competitionId" ) int compId,
    							  @PathParam("ageClassId" ) int ageClassId
    			                      ) throws ApException{
    	try {
    	   	Holder<AgeClassType> ageClassHolder = new Holder<>();
    	   	Holder<CompetitionType> compHolder = new Holder<>();

    		WSClients.startTransactionForCurrentThread(false);
    		try {
    			// Abprüfen, ob AK zum Wettkampf gehört

    		    // Daten holen und prüfen, ob AK gefunden, falls nicht -> war Fehlerfall
    		    dr.getAgeClassInfo(ageClassId, null, null, ageClassHolder, compHolder);
    		      if ( compHolder.value.getId() != compId) {
    		    	  throw new APJRestException(KnownWebClientExceptions.AGE_CLASS_NOT_FOUND_IN_COMPETITION);
    		      }

       			// A null value replaces whatever hash setUploadHash stored for this age class.
       			cm.setUiInfo("PORTAL_UPLOAD_HASH", null, ageClassId, false);

    			WSClients.commitTransactionForCurrentThread();
    		}catch(Exception e) {
    			WSClients.rollbackTransactionForCurrentThread();
    			throw e;
    		}


    		return Response.status(Status.NO_CONTENT).build();
    	}catch(Exception e) {
       		// Errors from the check, the write or the commit end here after the inner rollback.
       		return ExceptionMapper.handleRestException(e);
    	}
    }


}
