/*
 * All fields are final and set once in the constructors, so a format never changes after it is
 * built. The three-argument constructor delegates to the four-argument one.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.Result;

/**
 * The format of a result table: team or single results, the number of results per row, and the
 * unit and type of the values. A null unit or type means any.
 */
public class AggregatorInterface {

    private final boolean teamInput;
    private final int attempts;
    private final ResultUnit unit;
    private final Result.ResultType resultType;

    public AggregatorInterface(boolean teamInput, int attempts, ResultUnit unit) {
        // Leaves the result type null, so any result type is accepted.
        this(teamInput, attempts, unit, null);
    }

    public AggregatorInterface(boolean teamInput, int attempts, ResultUnit unit, Result.ResultType resultType) {
        this.teamInput = teamInput;
        this.attempts = attempts;
        this.unit = unit;
        this.resultType = resultType;
    }

    public boolean isTeamInput() {
        return teamInput;
    }

    public int getAttempts() {
        return attempts;
    }

    public ResultUnit getUnit() {
        return unit;
    }

    public Result.ResultType getResultType() {
        return resultType;
    }
}
