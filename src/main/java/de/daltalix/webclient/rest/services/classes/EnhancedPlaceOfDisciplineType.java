/*
 * Leaf of the schedule tree below EnhancedScheduleItemType: one place of discipline with its id
 * and discipline. Id, age class name, external id and discipline are fixed by the constructor.
 * Color index and participant info stay null until their setters are called, so a reader must
 * handle both as absent.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A place of a discipline with its age class name, the discipline's external id, the age class
 * color index and, where known, the participant counts.
 */
public class EnhancedPlaceOfDisciplineType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int id;
    /**
     * Not marked required in the schema; the constructor accepts null here and for externalId.
     */
    private String ageClassName;
    private String externalId;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplineType discipline;
    /**
     * Boxed Integer so that null can mean no color index has been set.
     */
    private Integer colorIndex;
    private DiscParticipantInfo participantInfo;

    public EnhancedPlaceOfDisciplineType(int id, String ageClassName, String externalId, DisciplineType discipline) {
        this.id = id;
        this.ageClassName = ageClassName;
        this.externalId = externalId;
        this.discipline = discipline;
    }

    public int getId() {
        return id;
    }

    public String getAgeClassName() {
        return ageClassName;
    }

    public String getExternalId() {
        return externalId;
    }

    public DisciplineType getDiscipline() {
        return discipline;
    }

    public Integer getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(Integer colorIndex) {
        this.colorIndex = colorIndex;
    }

    public DiscParticipantInfo getParticipantInfo() {
        return participantInfo;
    }

    public void setParticipantInfo(DiscParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }
}
