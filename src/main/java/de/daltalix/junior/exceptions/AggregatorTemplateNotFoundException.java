/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package de.daltalix.junior.exceptions;

/**
 * No result aggregator template exists for a template ID.
 */
public class AggregatorTemplateNotFoundException extends Exception {

    public AggregatorTemplateNotFoundException(String message) {
        super(message);
    }
}
