/*
 * Carries the input of a discipline-settings request as a plain bean: a list of discipline ids, an
 * attempt count, an optional annotation and a list of special parameters, all read and written
 * only through the getters and setters.
 */
package de.daltalix.webclient.rest.classes;

import de.daltalix.webclient.rest.services.classes.SpecialParameterBase;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Input of setDisciplineSettings: the settings for a group of disciplines.
 */
public class DisciplineSettingsInfo {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplineIds;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int attempts;

    /**
     * Not marked required in the schema, so a request may leave it out and the field then stays
     * null.
     */
    private String annotation;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<SpecialParameterBase> specialParameters;

    public List<Integer> getDisciplineIds() {
        return disciplineIds;
    }

    public void setDisciplineIds(List<Integer> disciplineIds) {
        // Stores the caller's list itself, not a copy.
        this.disciplineIds = disciplineIds;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public List<SpecialParameterBase> getSpecialParameters() {
        return specialParameters;
    }

    public void setSpecialParameters(List<SpecialParameterBase> specialParameters) {
        this.specialParameters = specialParameters;
    }
}
