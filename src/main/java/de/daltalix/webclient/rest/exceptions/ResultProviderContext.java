/*
 * Carries a list of result-provider ids plus two on/off switches for intermediate results, as an
 * APJExceptionContext. The id list is fixed by the constructor and can only be read afterwards,
 * since it has no setter. Both switches start false and change only through their setters.
 */
package de.daltalix.webclient.rest.exceptions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public class ResultProviderContext implements APJExceptionContext{

    /**
     * Marked required in the API schema. The constructor stores the passed list reference as
     * given, so a null list stays null here.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> resultProviderIds;
    // Definiert ob, das vorzeitige Abschließen von Disziplinen bei der Ergebnisabfrage erzeugt wird
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean intermediateResultsWithCompletedDiscEnabled = false;

    // Definiert ob, alle Vorentscheidungsergebnisse mit dem aktuellen Verarbeitungsstand
    // (auch nicht abgeschlossene Disziplinen), erzeugt werden
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean intermediateResultsWithCurrentStateEnabled = false;

    /**
     * Only the ids are taken here; both switches keep their false default until their setters are
     * called.
     */
    public ResultProviderContext(List<Integer> resultProviderIds) {
        this.resultProviderIds = resultProviderIds;
    }

    public List<Integer> getResultProviderIds() {
        return resultProviderIds;
    }

    public boolean isIntermediateResultsWithCompletedDiscEnabled() {
        return intermediateResultsWithCompletedDiscEnabled;
    }

    public void setIntermediateResultsWithCompletedDiscEnabled(boolean intermediateResultsWithCompletedDiscEnabled) {
        this.intermediateResultsWithCompletedDiscEnabled = intermediateResultsWithCompletedDiscEnabled;
    }

    public boolean isIntermediateResultsWithCurrentStateEnabled() {
        return intermediateResultsWithCurrentStateEnabled;
    }

    public void setIntermediateResultsWithCurrentStateEnabled(boolean intermediateResultsWithCurrentStateEnabled) {
        this.intermediateResultsWithCurrentStateEnabled = intermediateResultsWithCurrentStateEnabled;
    }
}
