/*
 * Document and print settings of one discipline configuration, read from JSON and exposed through
 * getters. The flags are Boolean wrappers and the lists and strings are objects, so anything
 * missing from the JSON stays null. getMatchingDisciplineSettings treats a null result as not set
 * and moves on to the next matching entry or the defaults.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.documents.PrintResultType;

import java.util.List;

public class DisciplineDocumentSettingsType {
    private Boolean printTurnaroundLists;
    private Boolean printTallylists;
    private Boolean printRelayChangeLists;
    private Boolean printGenderCol;
    private Boolean printNextDisciplineOfSquad;
    private Boolean printPlaceOnRunLists;
    private Boolean disqIfParticipantUntershoot;
    private PrintResultType overridePrintResultType;

    /**
     * The lists and strings are null when absent. An empty list is not null, so it counts as a
     * found value and stops the fallback search.
     */
    private List<String> footnoteTemplatesPartlist;
    private List<String> attemptNamesDefault;
    private List<String> attemptNamesTime;
    private String registrationResultTemplate;
    private String reporterName;
    private String refereeName;

    public Boolean getPrintTurnaroundLists() {
        return printTurnaroundLists;
    }

    public Boolean getPrintTallylists() {
        return printTallylists;
    }

    public Boolean getPrintRelayChangeLists() {
        return printRelayChangeLists;
    }

    public Boolean getPrintGenderCol() {
        return printGenderCol;
    }

    public Boolean getPrintNextDisciplineOfSquad() {
        return printNextDisciplineOfSquad;
    }

    public Boolean getPrintPlaceOnRunLists() {
        return printPlaceOnRunLists;
    }

    public Boolean getDisqIfParticipantUntershoot() {
        return disqIfParticipantUntershoot;
    }

    /**
     * This is the only setter. When this instance comes from the configuration shared by
     * ConfigProvider, the change is seen by every later reader of that configuration.
     */
    public void setPrintNextDisciplineOfSquad(Boolean printNextDisciplineOfSquad) {
        this.printNextDisciplineOfSquad = printNextDisciplineOfSquad;
    }

    public PrintResultType getOverridePrintResultType() {
        return overridePrintResultType;
    }

    public List<String> getAttemptNamesDefault() {
        return attemptNamesDefault;
    }

    public List<String> getAttemptNamesTime() {
        return attemptNamesTime;
    }

    public List<String> getFootnoteTemplatesPartlist() {
        return footnoteTemplatesPartlist;
    }

    public String getRegistrationResultTemplate() {
        return registrationResultTemplate;
    }

    public String getReporterName() {
        return reporterName;
    }

    public String getRefereeName() {
        return refereeName;
    }
}
