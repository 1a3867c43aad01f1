package de.daltalix.sessionmanagement;

/**
 * Thrown when a session is to be closed while work started for it is still running.
 */
public class TransactionHasOutstandingWorkException extends Exception {
}
