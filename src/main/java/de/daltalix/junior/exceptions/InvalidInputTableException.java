package de.daltalix.junior.exceptions;

/**
 * The input table of a result aggregator does not fit it.
 */
public class InvalidInputTableException extends Exception {
}
