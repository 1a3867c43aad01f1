/*
 * Groups one discipline configuration's distribution, document and logic blocks. The fields have
 * no setters and are read through getters, and getMatchingDisciplineSettings picks one of these
 * groups per discipline. A block missing from the JSON stays null.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;

public class DisciplineConfigType {
    private DisciplineDistributionSettingsType defaultParticipantsDistributionSettings;
    private DisciplineDocumentSettingsType disciplineDocumentSettings;
    private DisciplineLogicSettingsType disciplineLogic;

    public DisciplineDistributionSettingsType getDefaultParticipantsDistributionSettings() {
        return defaultParticipantsDistributionSettings;
    }

    public DisciplineDocumentSettingsType getDisciplineDocumentSettings() {
        return disciplineDocumentSettings;
    }

    public DisciplineLogicSettingsType getDisciplineLogic() {
        return disciplineLogic;
    }
}
