/*
 * Turns every result of an input table into a time result by the rule value times sign times Scale
 * plus Offset, where the sign is -1 for distance results and +1 for every other value-bearing
 * type. getResult walks the input rows in order and builds one output row per input row with one
 * result per input result. It copies the athlete id, team ids and sub-team index of each row
 * across. Results whose type uses no value become a time of 0. The output table takes its attempt
 * count and team flag from the input table and its format from getOutputInterface.
 */
package de.daltalix.junior.resultaggregators;

import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.junior.businessobjects.AggregatorInterface;
import de.daltalix.junior.businessobjects.ResultTable;
import de.daltalix.junior.businessobjects.ResultTableRow;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.exceptions.InvalidInputTableException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.core.PersistenceException;

import java.util.ArrayList;
import java.util.List;

public class ResAggBonusTime extends AbstractResultAggregator {

    public ResAggBonusTime(ID id) {
        // The parameter names are listed in the order getResult reads them, so index 0 is Scale
        // and index 1 is Offset.
        super(id, "Bonuszeit (-Scale*X+Offset)",
                new String[]{"Scale", "Offset"},
                new AggregatorInterface(true, 100000000, null),
                new AggregatorInterface(false, 100000000, null));
    }

    @Override
    public ResultTable getResult(ResultAggregator instance) throws InvalidParamsException, InvalidInputTableException, ApjRuntimeException, PersistenceException {
        // getParamsChecked is asked for exactly two values, and params[0] and params[1] below rely
        // on that count.
        double[] params = getParamsChecked(instance, 2);
        double scale = params[0];
        double offset = params[1];
        ResultTable inputTable = instance.getInputTable();
        List<ResultTableRow> resultRows = new ArrayList<>();
        // Iterate over results
        for (ResultTableRow inputRow : inputTable.getResultRows()) {
            List<Result> results = new ArrayList<>();
            for (Result res : inputRow.getResults()) {

                // Value-less results still produce one output entry, which keeps the result
                // positions of each output row aligned with its input row.
                if (!res.getResultType().isValueUsed()) {
                    results.add(new Result(null, Result.ResultType.TIME, 0));
                    continue;
                }
                Result.ResultType resultType = res.getResultType();
                if (resultType.isValueUsed()) {
                    double res_value = res.getResultValue();
                    // With a positive Scale, negating distances makes a longer distance give a
                    // smaller value; example with Scale 2 and Offset 10: distance 5.5 gives -11 +
                    // 10 = -1, while a time of 12 gives 24 + 10 = 34.
                    double scale_sign = -1.d;
                    if (!Result.ResultType.DISTANCE.equals(resultType)) {
                        scale_sign = 1.d;
                    }
                    res_value = res_value * scale_sign * scale + offset;
                    // Create the result
                    results.add(new Result(null, Result.ResultType.TIME, res_value));
                } else {
                    results.add(new Result(null, Result.ResultType.TIME, 0));
                }

            }
            ResultTableRow outputRow = new ResultTableRow(results);
            outputRow.setAssociatedAthleteId(inputRow.getAthleteID());
            outputRow.addAssociatedTeamIds(inputRow.getTeamIds());
            outputRow.setSubTeamIndex(inputRow.getSubTeamIndex());
            resultRows.add(outputRow);
        }

        return new ResultTable(getMaxAttempts(instance),
                inputTable.isTeamResult(),
                getOutputInterface(instance),
                resultRows, inputTable.isAllInputsComplete());
    }


    @Override
    public boolean isTeamResult(ResultAggregator instance) throws InvalidParamsException, ApjRuntimeException, PersistenceException {
        return instance.getInputTable().isTeamResult();
    }

    @Override
    public int getMaxAttempts(ResultAggregator instance) throws InvalidParamsException, ApjRuntimeException, PersistenceException {
        return instance.getInputTable().getNumberOfResultsInRows();
    }

    @Override
    public AggregatorInterface getOutputInterface(ResultAggregator instance) throws InvalidParamsException, ApjRuntimeException, PersistenceException {
        AggregatorInterface inputTableFormat = instance.getInputTableFormat();
        return new AggregatorInterface(inputTableFormat.isTeamInput(),
                inputTableFormat.getAttempts(), ResultUnit.TIME_LONG, Result.ResultType.TIME);
    }
}
