/*
 * Logic settings of one discipline configuration, read from JSON and reached through
 * getMatchingDisciplineSettings with a mapping such as DisciplineConfigType::getDisciplineLogic
 * followed by one getter. The flags are Boolean wrappers, the result-choice sets are lists, and
 * the schedule offset is an Integer, so a property missing from a matching entry stays null. That
 * null makes the lookup continue to the next matching entry and finally to the default settings.
 * Code that unboxes a Boolean or the Integer must therefore cope with null whenever the defaults
 * leave the value unset.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.daltalix.junior.ResultInfo;

import java.util.List;

public class DisciplineLogicSettingsType {
    /**
     * A null here does not mean false. It means the entry does not set the value, and
     * getMatchingDisciplineSettings skips it for a mapping that returns this field directly.
     */
    private Boolean penaltiesActive;
    private Boolean hasBibs;
    private Boolean scheduleActiveDefault;
    private Boolean electronicTimingOption;
    /**
     * The five result-choice lists are kept apart by context (general, team, distance with single
     * or multiple attempts, and time), and nothing in this class merges them. An empty list is not
     * null, so an entry that sets one to an empty list stops the fallback.
     */
    private List<ResultInfo> additionalResultChoices;
    private List<ResultInfo> additionalResultChoicesTeam;
    private List<ResultInfo> additionalResultChoicesDistanceSingleAttempt;
    private List<ResultInfo> additionalResultChoicesDistanceMultipleAttempts;
    private List<ResultInfo> additionalResultChoicesTime;
    /**
     * Null when absent. This class does not check the format string.
     */
    private String defaultTimeFormat;
    private Boolean autoRegistration;
    private Boolean readOnlySchedule;
    private Boolean squadInfoInScheduleEvent;
    private Boolean squadColorInScheduleEvent;
    private Boolean showDisciplineSettings;
    private Boolean disciplineAnnotationChoices;
    private Boolean hasSecodaryRanking;
    private Boolean participantContraintsOnDisciplineGroupLevel;
    private Boolean evenDistributeGenderForParticipantContraints;
    private Boolean evenDistributeGenderForEvaluation;
    private Boolean intermediateResultsWithCompletedDiscEnabled;
    private Boolean intermediateResultsWithCurrentStateEnabled;
    /**
     * An Integer, so it can be absent. Unboxing it inside a mapping passed to
     * getMatchingDisciplineSettings throws NullPointerException, which skips that entry, but the
     * same unboxing against the defaults throws to the caller.
     */
    private Integer disciplineScheduleOrderOffset;
    private Boolean disciplineUndershootFailsValidation;
    private Boolean displayMixed;

    public Boolean getPenaltiesActive() {
        return penaltiesActive;
    }

    public Boolean getHasBibs() {
        return hasBibs;
    }

    public Boolean getScheduleActiveDefault() {
        return scheduleActiveDefault;
    }

    public Boolean getElectronicTimingOption() {
        return electronicTimingOption;
    }

    public List<ResultInfo> getAdditionalResultChoices() {
        return additionalResultChoices;
    }

    public List<ResultInfo> getAdditionalResultChoicesTeam() {
        return additionalResultChoicesTeam;
    }

    public List<ResultInfo> getAdditionalResultChoicesDistanceSingleAttempt() {
        return additionalResultChoicesDistanceSingleAttempt;
    }

    public List<ResultInfo> getAdditionalResultChoicesDistanceMultipleAttempts() {
        return additionalResultChoicesDistanceMultipleAttempts;
    }

    public List<ResultInfo> getAdditionalResultChoicesTime() {
        return additionalResultChoicesTime;
    }

    public String getDefaultTimeFormat() {
        return defaultTimeFormat;
    }

    public Boolean getAutoRegistration() {
        return autoRegistration;
    }

    public Boolean getReadOnlySchedule() {
        return readOnlySchedule;
    }

    public Boolean getSquadInfoInScheduleEvent() {
        return squadInfoInScheduleEvent;
    }

    public Boolean getSquadColorInScheduleEvent() {
        return squadColorInScheduleEvent;
    }

    public Boolean getShowDisciplineSettings() {
        return showDisciplineSettings;
    }

    public Boolean getDisciplineAnnotationChoices() {
        return disciplineAnnotationChoices;
    }

    public Boolean getHasSecodaryRanking() {
        return hasSecodaryRanking;
    }

    public Boolean getParticipantContraintsOnDisciplineGroupLevel() {
        return participantContraintsOnDisciplineGroupLevel;
    }

    public Boolean getEvenDistributeGenderForParticipantContraints() {
        return evenDistributeGenderForParticipantContraints;
    }

    public Boolean getEvenDistributeGenderForEvaluation() {
        return evenDistributeGenderForEvaluation;
    }

    public Boolean getIntermediateResultsWithCompletedDiscEnabled() {
        return intermediateResultsWithCompletedDiscEnabled;
    }

    public Boolean getIntermediateResultsWithCurrentStateEnabled() {
        return intermediateResultsWithCurrentStateEnabled;
    }

    public Integer getDisciplineScheduleOrderOffset() {
        return disciplineScheduleOrderOffset;
    }

    public Boolean getDisciplineUndershootFailsValidation() {
        return disciplineUndershootFailsValidation;
    }

    public Boolean getDisplayMixed() {
        return displayMixed;
    }
}
