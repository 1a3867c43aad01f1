/*
 * Builds JSON error answers with an ErrorMessage body from any Throwable. handleRestException
 * picks the status and the message for each kind of exception; toResponse lets the JAX-RS runtime
 * take the same path, and toWebApplicationException wraps the answer for places that can only
 * throw.
 */
package de.daltalix.webclient.rest.exceptions;

import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.exceptions.Languages;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

/**
 * Turns errors into answers with an ErrorMessage body. The resources call handleRestException
 * themselves; as a provider it also answers for errors that leave a resource method.
 */
@Provider
public class ExceptionMapper implements jakarta.ws.rs.ext.ExceptionMapper<Throwable> {

    /**
     * Every message in an answer is rendered in this language; no client language is consulted.
     */
    public static final Language DEFAULT_LANGUAGE = Language.DE;

    @Override
    public Response toResponse(Throwable exception) {
        return handleRestException(exception);
    }

    /**
     * An APJRestException answers with its code's status, an ApjRuntimeException with 404 when
     * its code says something was not found and 500 otherwise, anything else with 500. A
     * WebApplicationException keeps its own answer.
     */
    public static Response handleRestException(Throwable e) {
        // Checked first so that an answer already built elsewhere passes through unchanged.
        if (e instanceof WebApplicationException) {
            return ((WebApplicationException) e).getResponse();
        }
        if (e instanceof APJRestException) {
            APJRestException restException = (APJRestException) e;
            KnownWebClientExceptions code = restException.getExceptionCode();
            ErrorMessage errorMessage = new ErrorMessage(restException.getErrorId(), code.name(),
                    restException.getMessage(DEFAULT_LANGUAGE)).context(restException.getContext());
            return buildResponse(code.getHttpStatusCode(), errorMessage);
        }
        // An ApjRuntimeException without detail falls through to the generic branch below.
        if (e instanceof ApjRuntimeException && ((ApjRuntimeException) e).getExceptionDetail() != null) {
            ApjRuntimeException backendException = (ApjRuntimeException) e;
            KnownExceptions code = backendException.getExceptionDetail();
            // A code name ending in NOT_FOUND or NOTFOUND gives 404; every other name gives 500.
            int status = code.name().endsWith("NOT_FOUND") || code.name().endsWith("NOTFOUND") ? 404 : 500;
            // The backend language is picked by ordinal: DE has backendId 1, so
            // Languages.values()[1] is used.
            return buildResponse(status, new ErrorMessage(code.getId().toString(), code.name(),
                    backendException.getMessage(Languages.values()[DEFAULT_LANGUAGE.getBackendId()])));
        }
        // Fallback for everything else: the exception's toString becomes the single message
        // parameter, and for a null throwable that is the text "null".
        KnownWebClientExceptions code = KnownWebClientExceptions.INT_GENERIC_P1;
        return buildResponse(code.getHttpStatusCode(), new ErrorMessage(code.getId().toString(), code.name(),
                code.getFormattedMsg(DEFAULT_LANGUAGE, String.valueOf(e))));
    }

    /**
     * For errors inside a StreamingOutput, where no Response can be returned any more.
     */
    public static WebApplicationException toWebApplicationException(Throwable e) {
        // The exception becomes the cause and the built answer the response, so the runtime sends
        // the same body that handleRestException produces.
        return new WebApplicationException(e, handleRestException(e));
    }

    private static Response buildResponse(int status, ErrorMessage errorMessage) {
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(errorMessage).build();
    }
}
