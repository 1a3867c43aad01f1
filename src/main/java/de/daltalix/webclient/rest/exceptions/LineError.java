/*
 * Captures one CSV line error at construction: the code's id and message text are resolved at once
 * and stored together with the line number, the column and the line's raw values.
 */
package de.daltalix.webclient.rest.exceptions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 * One error found in a line of an imported CSV file. The message is the code's text in the default
 * language.
 */
public class LineError {

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String errorId;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String message;
    /**
     * The header is line 1, so the first data row is line 2.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int lineNo;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private String column;
    /**
     * The line's values by column label, as read from the file.
     */
    private Map<String, String> line;

    public LineError(KnownWebClientExceptions error, int lineNo, String column, Map<String, String> line) {
        this.errorId = error.getId().toString();
        // Resolved once, in ExceptionMapper.DEFAULT_LANGUAGE, and with no message parameters.
        this.message = error.getFormattedMsg(ExceptionMapper.DEFAULT_LANGUAGE);
        this.lineNo = lineNo;
        this.column = column;
        // The map is stored as passed, without copying, so later changes by the caller show in the
        // error.
        this.line = line;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getMessage() {
        return message;
    }

    public int getLineNo() {
        return lineNo;
    }

    public String getColumn() {
        return column;
    }

    public Map<String, String> getLine() {
        return line;
    }
}
