/*
 * Collects the counts and line errors of one CSV import: the reader calls incLinesOverall for each
 * data line, incLinesOk for each line imported and addLineError for each error, and the getters
 * expose the totals.
 */
package de.daltalix.webclient.rest.exceptions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a CSV import: the number of data lines read, the number imported and the errors
 * found. It is the body of the 400 answer when an import fails on line errors.
 */
public class CSVImportErrors {

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int linesOverall = 0;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int linesOk = 0;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<LineError> lineErrors = new ArrayList<>();

    public void incLinesOverall() {
        linesOverall++;
    }

    public void incLinesOk() {
        linesOk++;
    }

    public void addLineError(LineError lineError) {
        lineErrors.add(lineError);
    }

    public int getLinesOverall() {
        return linesOverall;
    }

    public int getLinesOk() {
        return linesOk;
    }

    public List<LineError> getLineErrors() {
        return lineErrors;
    }
}
