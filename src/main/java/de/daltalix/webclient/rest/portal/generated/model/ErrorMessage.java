/*
 * Serves as the JSON body of error answers: three required texts (error id, code name, message)
 * plus an optional context object. Jackson builds it through the annotated constructor, so all
 * three required properties must appear in the input. The context is set afterwards, either
 * through its setter or through the fluent context method that ExceptionMapper uses. equals,
 * hashCode and toString cover all four fields.
 */
package de.daltalix.webclient.rest.portal.generated.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Fehlermeldung einer Anfrage
 */
@ApiModel(description = "Fehlermeldung einer Anfrage")
@JsonTypeName("ErrorMessage")

public class ErrorMessage {

  private String errorId;

  private String errorCode;

  private String message;

  /**
   * Typed as Object so that any APJExceptionContext, such as ChangedSinceAutoDistributionContext,
   * is serialized with its own properties; it is null when the error has no extra data.
   */
  private Object context;

  /**
   * Constructor with only required parameters
   */
  @JsonCreator
  public ErrorMessage(@JsonProperty(required = true, value = "errorId") String errorId, @JsonProperty(required = true, value = "errorCode") String errorCode, @JsonProperty(required = true, value = "message") String message) {
    this.errorId = errorId;
    this.errorCode = errorCode;
    this.message = message;
  }

  /**
   * Id des Fehlercodes
   * @return errorId
   */
  @ApiModelProperty(required = true, value = "Id des Fehlercodes")
  @JsonProperty(required = true, value = "errorId")
  @NotNull
  public String getErrorId() {
    return errorId;
  }

  @JsonProperty(required = true, value = "errorId")
  public void setErrorId(String errorId) {
    this.errorId = errorId;
  }

  /**
   * Name des Fehlercodes
   * @return errorCode
   */
  @ApiModelProperty(required = true, value = "Name des Fehlercodes")
  @JsonProperty(required = true, value = "errorCode")
  @NotNull
  public String getErrorCode() {
    return errorCode;
  }

  @JsonProperty(required = true, value = "errorCode")
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * Fehlermeldung in der Standardsprache
   * @return message
   */
  @ApiModelProperty(required = true, value = "Fehlermeldung in der Standardsprache")
  @JsonProperty(required = true, value = "message")
  @NotNull
  public String getMessage() {
    return message;
  }

  @JsonProperty(required = true, value = "message")
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Returns this so the context can be chained onto the constructor call; otherwise it does the
   * same as setContext.
   */
  public ErrorMessage context(Object context) {
    this.context = context;
    return this;
  }

  /**
   * Zusatzdaten zum Fehler, z.B. die betroffenen Ergebnislisten
   * @return context
   */
  @ApiModelProperty(value = "Zusatzdaten zum Fehler, z.B. die betroffenen Ergebnislisten")
  @JsonProperty(value = "context")
  public Object getContext() {
    return context;
  }

  @JsonProperty(value = "context")
  public void setContext(Object context) {
    this.context = context;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
    // ErrorMessage.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ErrorMessage errorMessage = (ErrorMessage) o;
    // The context is compared by its own equals; a context type that does not override equals
    // compares by identity.
    return Objects.equals(this.errorId, errorMessage.errorId) &&
        Objects.equals(this.errorCode, errorMessage.errorCode) &&
        Objects.equals(this.message, errorMessage.message) &&
        Objects.equals(this.context, errorMessage.context);
  }

  @Override
  public int hashCode() {
    // Built from the same four fields as equals, so equal messages hash alike.
    return Objects.hash(errorId, errorCode, message, context);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorMessage {\n");
    
    sb.append("    errorId: ").append(toIndentedString(errorId)).append("\n");
    sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    // The context goes through toIndentedString, so a multi-line context toString stays indented
    // inside this block.
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Example: "a\nb" becomes "a\n    b"; the first line gets no indent because the caller has
    // already placed it after the label.
    return o.toString().replace("\n", "\n    ");
  }
}
