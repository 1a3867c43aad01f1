package de.daltalix.daltalix.junior;

/**
 * Checked fault that every operation of the service port types declares. The service
 * implementations signal errors with the unchecked ApjRuntimeException instead.
 */
public class ApException extends Exception {
}
