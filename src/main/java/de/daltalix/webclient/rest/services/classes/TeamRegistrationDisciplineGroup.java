/*
 * Extends DisciplineGroupData with a list of team-registration disciplines that starts empty and
 * grows through addDiscipline.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

public class TeamRegistrationDisciplineGroup extends DisciplineGroupData
{
    @Schema (requiredMode = Schema.RequiredMode.REQUIRED)
    private List<TeamRegistrationDiscipline> disciplines = new ArrayList<>();

    public TeamRegistrationDisciplineGroup (DisciplineGroup copyFrom)
    {
        // Passes the source group and its id to the superclass constructor.
        super(copyFrom, copyFrom.getDisciplineGroupID());
    }

    /**
     * Package-private no-argument constructor that leaves the superclass defaults in place and the
     * discipline list empty.
     */
    TeamRegistrationDisciplineGroup ()
    {
    }

    public List<TeamRegistrationDiscipline> getDisciplines ()
    {
        return disciplines;
    }

    public void addDiscipline (TeamRegistrationDiscipline discipline)
    {
        this.disciplines.add(discipline);
    }
}
