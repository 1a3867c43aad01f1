/*
 * Turns any cause into an unchecked exception that carries a KnownExceptions code and its
 * parameters, so the message can be formatted later in any Languages value.
 */
package de.daltalix.exceptions;

import de.daltalix.junior.persistence.core.PersistenceException;

/**
 * The unchecked error the backend hands to its callers. Wrapping a PersistenceException or another
 * ApjRuntimeException takes over its code and parameters; any other cause leaves the code null.
 */
public class ApjRuntimeException extends RuntimeException {

  private final KnownExceptions exceptionDetail;
  private final String[] parameters;

  public ApjRuntimeException(Throwable cause) {
    super(cause);
    if (cause instanceof PersistenceException) {
      exceptionDetail = ((PersistenceException) cause).getExceptionDetail();
      parameters = ((PersistenceException) cause).getParameters();
    } else if (cause instanceof ApjRuntimeException) {
      exceptionDetail = ((ApjRuntimeException) cause).getExceptionDetail();
      parameters = ((ApjRuntimeException) cause).getParameters();
    } else {
      exceptionDetail = null;
      // An empty array rather than null, so this branch never yields null parameters.
      parameters = new String[0];
    }
  }

  public KnownExceptions getExceptionDetail() {
    return exceptionDetail;
  }

  public String[] getParameters() {
    return parameters;
  }

  /**
   * The code's message in the given language, or the cause's message when there is no code.
   */
  public String getMessage(Languages language) {
    if (exceptionDetail == null) {
      // String.valueOf gives the cause's toString, or "null" when the exception was built with a
      // null cause.
      return String.valueOf(getCause());
    }
    return exceptionDetail.getFormattedMsg(language, parameters);
  }

  @Override
  public String getMessage() {
    // Throwable's toString and most loggers call this method, so they show the English text.
    return getMessage(Languages.EN);
  }
}
