/*
 * Checked exception with only a message, which callers must catch or declare.
 */
package de.daltalix.junior.exceptions;

/**
 * The parameters of a result aggregator are missing or invalid.
 */
public class InvalidParamsException extends Exception {

    public InvalidParamsException(String message) {
        super(message);
    }
}
