/*
 * Group data that copies the start recommendation and the team, female and male participant
 * constraints from a source object and adds a separate group id.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplineGroupInfoDataType;

import io.swagger.v3.oas.annotations.media.Schema;

public class DisciplineGroupData extends DisciplineGroupInfoDataType {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int disciplineGroupID;

    /**
     * The id comes from the caller; both subclasses pass copyFrom.getDisciplineGroupId(). The
     * package-private constructor below leaves every field at its default, with id 0.
     */
    public DisciplineGroupData(DisciplineGroupInfoDataType copyFrom, int id) {
        setStartRecommended(copyFrom.isStartRecommended());
        this.teamParticipantsConstraints = copyFrom.getTeamParticipantsConstraints();
        this.femaleParticipantsConstraints = copyFrom.getFemaleParticipantsConstraints();
        this.maleParticipantsConstraints = copyFrom.getMaleParticipantsConstraints();
        this.disciplineGroupID = id;
    }

    DisciplineGroupData() {
    }

    public int getDisciplineGroupID() {
        return disciplineGroupID;
    }
}
