/*
 * Checked exception carrying the blocking team assignment warnings, so the catching code can
 * report or store them.
 */
package de.daltalix.webclient.businesslogic.exceptions;

import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;

import java.util.List;

/**
 * Raised when the team assignment checks give warnings that block an action. The resources answer
 * with the warnings themselves (status 412).
 */
public class TeamAssignmentWarningsValidationException extends Exception {

    /**
     * The caller's list itself is kept; ResultExportLogic copies it into its export.
     */
    private final List<TeamAssignmentWarningsType> warnings;

    public TeamAssignmentWarningsValidationException(List<TeamAssignmentWarningsType> warnings) {
        this.warnings = warnings;
    }

    public List<TeamAssignmentWarningsType> getWarnings() {
        return warnings;
    }
}
