/*
 * Carries an error code and its message parameters through the persistence layer.
 */
package de.daltalix.junior.persistence.core;

import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.exceptions.Languages;

/**
 * A checked backend error with a KnownExceptions code and the parameters its message takes.
 */
public class PersistenceException extends Exception {

    private final KnownExceptions exceptionDetail;
    private final String[] parameters;

    public PersistenceException(KnownExceptions exceptionDetail, String... parameters) {
        // The message text is always formatted in English; the code and the raw parameters are
        // kept alongside it.
        super(exceptionDetail.getFormattedMsg(Languages.EN, parameters));
        this.exceptionDetail = exceptionDetail;
        this.parameters = parameters;
    }

    public KnownExceptions getExceptionDetail() {
        return exceptionDetail;
    }

    public String[] getParameters() {
        return parameters;
    }
}
