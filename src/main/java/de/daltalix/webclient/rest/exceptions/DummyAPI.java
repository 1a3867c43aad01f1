/*
 * Exposes a JSON PUT endpoint at /dummyExceptions whose request body type nests the two exception
 * context types and four input enum types, so these types appear in a resource method signature;
 * the handler ignores its input.
 */
package de.daltalix.webclient.rest.exceptions;

import de.daltalix.daltalix.junior.OverridePolicyType;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.services.classes.HeatListSortType;
import de.daltalix.webclient.rest.services.classes.TeamOverviewSortEnum;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Endpoint without behaviour; its body type references the exception context
 * classes and the input enums used by the client.
 */
@Path("/dummyExceptions")
public class DummyAPI {
    /**
     * Body wrapper whose public fields carry only types; the handler never reads any of them.
     */
    public static class DummyExceptions {
        public ChangedSinceAutoDistributionContext changed;
        public ResultProviderContext resultProviders;
        public InputEnums enums;
    }

    public static class InputEnums {
        public TeamOverviewSortEnum teamOverviewSort;
        public HeatListSortType heatListSortType;
        public OverridePolicyType overridePolicy;
        public HandleIncompleteWarningMode handleIncompleteWarningMode;
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response dummy(DummyExceptions dummyInput) {
        // Returns no Response object, whatever the input.
        return null;
    }
}
