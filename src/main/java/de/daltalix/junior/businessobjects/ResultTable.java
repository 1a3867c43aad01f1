/*
 * Carries one provider's evaluated results to callers. The constructor stores every value as given
 * and the getters hand them back, the row list included, so a caller that changes the list also
 * changes the table.
 */
package de.daltalix.junior.businessobjects;

import java.util.List;

/**
 * The results of one provider, one row per participant.
 */
public class ResultTable {

    /**
     * How many results each row holds; for a discipline, the retrieval service's getResultTable
     * uses it as the number of attempts to fill in.
     */
    private final int numberOfResultsInRows;
    /**
     * True when the rows stand for teams; passed on to the SOAP table type as is.
     */
    private final boolean teamResult;
    private final AggregatorInterface format;
    private final List<ResultTableRow> resultRows;
    private final boolean allInputsComplete;

    public ResultTable(int numberOfResultsInRows, boolean teamResult, AggregatorInterface format,
            List<ResultTableRow> resultRows, boolean allInputsComplete) {
        this.numberOfResultsInRows = numberOfResultsInRows;
        this.teamResult = teamResult;
        this.format = format;
        this.resultRows = resultRows;
        this.allInputsComplete = allInputsComplete;
    }

    public int getNumberOfResultsInRows() {
        return numberOfResultsInRows;
    }

    public boolean isTeamResult() {
        return teamResult;
    }

    public AggregatorInterface getFormat() {
        return format;
    }

    public List<ResultTableRow> getResultRows() {
        return resultRows;
    }

    /**
     * False when some participant of an input still lacks a result.
     */
    public boolean isAllInputsComplete() {
        return allInputsComplete;
    }
}
