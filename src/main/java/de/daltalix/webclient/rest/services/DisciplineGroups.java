/*
 * Serves a GET endpoint that returns, for one competition, each age class together with the
 * discipline groups built from its disciplines. The handler opens a transaction on the current
 * thread. It then collects the age class discipline lists and the competition's discipline groups
 * through the data retrieval service, and lets DisciplineGroupHelper build the groups for each age
 * class. The transaction is always rolled back in a finally block, and ExceptionMapper turns any
 * exception into an error response.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplineGroups;
import de.daltalix.webclient.rest.services.classes.AgeClassDisciplines;
import de.daltalix.webclient.rest.services.classes.Discipline;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.DisciplineGroupHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;

@Path("/competitions/{competitionId}/disciplinegroups")
public class DisciplineGroups {

    /**
     * Data retrieval client taken from WSClients once per instance; every service call in the
     * handler goes through it.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description ="Payload",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            array = @ArraySchema(schema = @Schema(implementation = AgeClassDisciplineGroups.class)))),
            @ApiResponse(description ="Errors",
                    content = @Content(mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getDisciplineGroups(@PathParam("competitionId") int compId)
            throws ApException {

        try {

            // Every path out of the inner try rolls this transaction back, so nothing done while
            // building the response is kept.
            WSClients.startTransactionForCurrentThread(true);

            try {
                List<AgeClassDisciplines<Discipline>> ageClassDisciplines = AgeClassDisciplineCollector.getAgeClassDisciplines(compId, dr);
                // All discipline groups of the competition are fetched once, and the same list is
                // handed to the helper for every age class.
                List<DisciplineGroupType> disciplineGroups = dr.getDisciplineGroups(compId);

                List<AgeClassDisciplineGroups> result = new ArrayList<>();


                for (AgeClassDisciplines<Discipline> ageClassDiscipline : ageClassDisciplines) {

                    // One result entry per age class, in the order the collector returned them; an
                    // age class is added even when the helper returns no groups for it.
                    AgeClassDisciplineGroups ageClassDisciplineGroups = new AgeClassDisciplineGroups(ageClassDiscipline);

                    ageClassDisciplineGroups.getDisciplineGroups()
                            .addAll(DisciplineGroupHelper.buildDisciplineExtGroups(
                                    dr, ageClassDiscipline.getDisciplines(), disciplineGroups, false));

                    result.add(ageClassDisciplineGroups);
                }

                return Response.status(Response.Status.OK).entity(result).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }


}
