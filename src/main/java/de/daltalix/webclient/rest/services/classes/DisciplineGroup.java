/*
 * Discipline group that lists its disciplines as plain DisciplineType entries, unlike
 * DisciplineExtGroup. The public constructor copies the group settings and id from the source, and
 * addDiscipline appends entries in call order.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

public class DisciplineGroup extends DisciplineGroupData {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<DisciplineType> disciplines = new ArrayList<>();

    public DisciplineGroup(DisciplineGroupType copyFrom) {
        super(copyFrom, copyFrom.getDisciplineGroupId());
    }

    DisciplineGroup() {
    }

    public List<DisciplineType> getDisciplines() {
        return disciplines;
    }

    public void addDiscipline(DisciplineType discipline) {
        disciplines.add(discipline);
    }
}
