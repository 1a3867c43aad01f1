/*
 * Holds a KnownWebClientExceptions code together with either message parameters, a context object
 * or a cause. ExceptionMapper reads the code, the id, the context and the localized message from
 * it to build the error answer. The exception's own message is always the code's constant name.
 */
package de.daltalix.webclient.rest.exceptions;

/**
 * Error of the web layer: a KnownWebClientExceptions code with the parameters of its message, and
 * optionally a context that the error message hands to the client.
 */
public class APJRestException extends Exception {

    private final KnownWebClientExceptions exceptionCode;
    private final String[] parameters;
    private final APJExceptionContext context;

    public APJRestException(KnownWebClientExceptions exceptionCode, String... parameters) {
        super(exceptionCode.name());
        this.exceptionCode = exceptionCode;
        // The varargs array is kept as passed; a call with no parameters yields an empty array.
        this.parameters = parameters;
        this.context = null;
    }

    public APJRestException(KnownWebClientExceptions exceptionCode, APJExceptionContext context) {
        super(exceptionCode.name());
        this.exceptionCode = exceptionCode;
        // An empty array, so getMessage formats the text with no parameters.
        this.parameters = new String[0];
        this.context = context;
    }

    public APJRestException(KnownWebClientExceptions exceptionCode, Throwable cause) {
        // The cause is passed on so stack traces keep it; context stays null.
        super(exceptionCode.name(), cause);
        this.exceptionCode = exceptionCode;
        this.parameters = new String[0];
        this.context = null;
    }

    public KnownWebClientExceptions getExceptionCode() {
        return exceptionCode;
    }

    /**
     * The code's id as text, e.g. "3" for the constant with ordinal 3.
     */
    public String getErrorId() {
        return exceptionCode.getId().toString();
    }

    public APJExceptionContext getContext() {
        return context;
    }

    /**
     * The code's message in the given language with the parameters filled in.
     */
    public String getMessage(Language language) {
        return exceptionCode.getFormattedMsg(language, parameters);
    }
}
