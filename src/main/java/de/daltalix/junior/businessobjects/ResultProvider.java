/*
 * Declares what the result evaluation needs from any source of results: the table it delivers, the
 * format of that table, and a way to clear cached input formats further down when the provider
 * changes. Disciplines and aggregators both implement it, so an aggregator can treat all its
 * inputs alike.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.exceptions.InvalidInputTableException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;

/**
 * Something that delivers a result table: a discipline, or a result aggregator evaluating the
 * tables of its inputs.
 */
public interface ResultProvider extends ApjDataBaseObject {

    /**
     * DataRetrievalServiceSkeleton.getResultTable pairs this table with getOutputFormat to rank
     * its rows.
     */
    ResultTable getResultTable() throws InvalidParamsException, InvalidInputTableException, PersistenceException;

    /**
     * The format of the table getResultTable delivers.
     */
    AggregatorInterface getOutputFormat() throws InvalidParamsException, PersistenceException;

    /**
     * Drops the cached input formats of all aggregators fed by this provider, directly or
     * further up.
     */
    void invalidateInputTableFormatCacheTree() throws PersistenceException;
}
