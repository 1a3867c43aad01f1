/*
 * Exposes read-only REST endpoints built from the configuration held by ConfigProvider. They cover
 * WKA types and wizard rules for one sportart id, plus an import summary over all configured
 * sports. Each method reads configuration, reshapes it into a response object and returns 200. Any
 * exception is converted into an error response by ExceptionMapper.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.SportConfig;
import de.daltalix.webclient.config.classes.SportsConfigurations;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.rest.classes.WkaMap;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.SportsConfig;
import de.daltalix.webclient.rest.services.classes.WizardRule;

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
import jakarta.ws.rs.core.Response.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Path("/config")
public class ConfigService {

    @GET
    @Path("/sportart/{sportartId}/wkatypes")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
      @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, 
              schema = @Schema(implementation = WkaMap.class))),
      @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, 
      schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getWkaTypes(@PathParam("sportartId") String sportartId) {
        try {
            WkaMap map = new WkaMap();
            for (WKATypesConfig.WKATypeConfig wkat : ConfigProvider.getWKATypesConfig().getWkaTypes()) {
                if (wkat.getSportArtIds().contains(sportartId)) {
                    for (String discType : wkat.getDisziplinTypen()){
                        // Adding the same discipline type from two entries goes through
                        // WkaMap.putItem, whose handling of repeated keys decides which entry the
                        // key ends up with.
                        map.putItem(discType, wkat);
                    }
                }
            }
            return Response.status(Status.OK).entity(map).build();
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    @GET
    @Path("/sportart/{sportartId}/rules")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
      @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, 
      array = @ArraySchema(schema = @Schema(implementation = WizardRule.class)))),
      @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, 
      schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getWizardRules(@PathParam("sportartId") String sportartId) {
        try {
            // The raw cast lets the configured rule list be returned as WizardRule elements
            // without copying.
            List<WizardRule> resultList = (List) ConfigProvider.getWizardConfig().getSportArtRuleSet().get(sportartId);
            // An unknown sportart id still answers 200, with an empty list instead of null.
            if (resultList == null) {
                resultList = new ArrayList<>();
            }
            return Response.status(Status.OK).entity(resultList).build();
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    @GET
    @Path("/importinfo")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses(value = { 
      @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON,
      schema = @Schema(implementation = ImportInformation.class))),
      @ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, 
      schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getImportInformation() {
        try {
            SportsConfigurations sportsConfig = ConfigProvider.getSportsConfig();

            List<SportsConfig> sportsList = new ArrayList<>();
            List<String> disabledSportList = new ArrayList<>();
            
            for (Map.Entry<String, SportConfig> item : sportsConfig.getSportsConfiguration().entrySet()) {
                // Boolean.TRUE.equals treats a null setting as not disabled, so a sport is left
                // out only when its matching discipline settings explicitly return true.
                if (Boolean.TRUE.equals(sportsConfig.getMatchingDisciplineSettingsConfig(item.getKey(), c -> c.getDisabled()))) {
                    disabledSportList.add(item.getKey());
                } else {
                    // Only enabled sports go into the sports list, each paired with its
                    // configuration.
                    sportsList.add(new SportsConfig(item.getKey(), item.getValue()));
                }
                
            }
            // When sports are disabled by default, the list of disabled sports is sent as null
            // rather than as the collected list.
            return Response.status(Status.OK).entity(new ImportInformation(sportsList, sportsConfig.isDefaultDisabled(), 
                    sportsConfig.isDefaultDisabled() ? null : disabledSportList, ConfigProvider.getWizardConfig().getWizardDisciplineTypes())).build();
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }
}
