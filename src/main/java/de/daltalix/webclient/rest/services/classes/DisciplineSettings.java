/*
 * Per-discipline settings that also track the discipline ids and age classes they cover, a chosen
 * annotation with its allowed options, and special parameters keyed by id. The full constructor
 * creates empty option and parameter containers, the LightDiscipline-based one leaves them null,
 * and the copy constructor copies the lists and map into new containers while sharing their
 * elements.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisciplineSettings extends LightDiscipline {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplineIds = new ArrayList<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<AgeClassType> ageClasses = new ArrayList<>();

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<String> annotationOptions;

    /**
     * This class does not check the annotation against annotationOptions; either one can be set on
     * its own.
     */
    private String annotation;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<String, SpecialParameter> specialParametersIdMap;

    public DisciplineSettings(DisciplineType discipline, AgeClassType ageClass, int noOfTeams, int noOfStarters, Boolean allParticipantsAreRegisteredAutomatically, String attemptLabel) {
        super(discipline, noOfTeams, noOfStarters, allParticipantsAreRegisteredAutomatically, attemptLabel);
        annotationOptions = new ArrayList<>();
        specialParametersIdMap = new HashMap<>();
        initIdFromDisc(discipline);
        ageClasses.add(ageClass);
    }

    /**
     * Unlike the constructor above, this one leaves annotationOptions and specialParametersIdMap
     * null, so code that reads them must allow for null.
     */
    public DisciplineSettings(LightDiscipline copyFrom, AgeClassType ageClass) {
        super(copyFrom);
        initIdFromDisc(copyFrom.getDiscipline());
        ageClasses.add(ageClass);
    }

    /**
     * A null list or map in copyFrom stays null in the copy instead of being replaced by an empty
     * container.
     */
    public DisciplineSettings(DisciplineSettings copyFrom) {
        super(copyFrom);
        disciplineIds.addAll(copyFrom.disciplineIds);
        ageClasses.addAll(copyFrom.getAgeClasses());

        List<String> annotationOpts = copyFrom.getAnnotationOptions();
        if (annotationOpts != null) {
            annotationOptions = new ArrayList<>(annotationOpts);
        }

        annotation = copyFrom.getAnnotation();

        Map<String, SpecialParameter> specialParamIdMap = copyFrom.getSpecialParametersIdMap();
        if (specialParamIdMap != null) {
            specialParametersIdMap = new HashMap<>(specialParamIdMap);
        }
    }

    /**
     * A null discipline adds no id, while ageClasses still receives the age class, even a null
     * one.
     */
    private void initIdFromDisc(DisciplineType discipline) {
        if (discipline != null) {
            disciplineIds.add(discipline.getDisciplineId());
        }
    }


    public List<String> getAnnotationOptions() {
        return annotationOptions;
    }

    public void setAnnotationOptions(List<String> annotationOptions) {
        this.annotationOptions = annotationOptions;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public Map<String, SpecialParameter> getSpecialParametersIdMap() {
        return specialParametersIdMap;
    }

    public void setSpecialParametersIdMap(Map<String, SpecialParameter> specialParametersIdMap) {
        this.specialParametersIdMap = specialParametersIdMap;
    }

    public List<Integer> getDisciplineIds() {
        return disciplineIds;
    }

    public List<AgeClassType> getAgeClasses() {
        return ageClasses;
    }
}
