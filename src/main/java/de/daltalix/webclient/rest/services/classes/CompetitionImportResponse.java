/*
 * Immutable reply to a competition import that carries the new competition's id and an optional
 * warning, both set in the constructor.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.ImportWarningType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Id of the imported competition and the warnings of the import (null when there are none).
 */
public class CompetitionImportResponse {
    /**
     * Boxed Integer but marked required in the OpenAPI schema; the constructor does not reject
     * null.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Integer competitionId;
    private ImportWarningType warning;

    public CompetitionImportResponse(Integer competitionId, ImportWarningType warning) {
        this.competitionId = competitionId;
        this.warning = warning;
    }

    public Integer getCompetitionId() {
        return competitionId;
    }

    public ImportWarningType getWarning() {
        return warning;
    }
}
