package de.daltalix.webclient.rest.exceptions;

/**
 * Marks the extra data an APJRestException hands to the client in its error message.
 */
public interface APJExceptionContext {
}
