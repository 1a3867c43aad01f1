/*
 * Accumulates progress for one progress reference: callers add finished work with incProgress, set
 * the total with setOverallWork and read a clamped fraction. The fraction stays null until a
 * non-zero total is set. After that it is work done divided by total, bounded to the range 0.001
 * to 1.0, so it never reads as zero and excess work never pushes it above one.
 */
package de.daltalix.eventnotification.progress;

import de.daltalix.daltalix.junior.ProgressReferenceType;
import de.daltalix.exceptions.Languages;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgressInformation {
  private ProgressReferenceType progressReference;
  private Double overallWork;
  private double progress;
  private Map<Languages, String> currentStateMessages;
  /**
   * The field starts as an empty list, but setCurrentStateMessages replaces it with whatever list
   * it is given, including null.
   */
  @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
  private List<String> messageParameters = new ArrayList<>();

  public ProgressInformation(ProgressReferenceType progressReference) {
    this.progressReference = progressReference;
    this.progress = 0;
  }

  public void setOverallWork(Double overallWork) {
    this.overallWork = overallWork;
  }

  public void incProgress(Double progress) {
    this.progress += progress;
  }

  public Double getProgressFraction() {
    if ((overallWork == null) || (overallWork == 0)) {
      return null;
    }
    // Example: progress 30 of overallWork 120 gives 0.25, 0 of 120 gives 0.001, and 150 of 120
    // gives 1.0.
    return Math.max(0.001, Math.min(1.0, progress / overallWork));
  }

  public String getClientId() {
    return progressReference.getClientId();
  }

  public String getClientReference() {
    return progressReference.getClientRef();
  }

  public Map<Languages, String> getCurrentStateMessages() {
    return currentStateMessages;
  }

  public List<String> getMessageParameters() {
    return messageParameters;
  }

  public void setCurrentStateMessages(Map<Languages, String> currentStateMessages, List<String> messageParameters) {
    this.currentStateMessages = currentStateMessages;
    this.messageParameters = messageParameters;
  }
}
