/*
 * Discipline group that carries full Discipline objects and derives group-level status from them.
 * getPrintState and isMissingResults each scan the disciplines list in order, and the
 * IsResultCounted helper is kept out of JSON output.
 */
package de.daltalix.webclient.rest.services.classes;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.webclient.documents.tools.IsResultCounted;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

public class DisciplineExtGroup extends DisciplineGroupData {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Discipline> disciplines = new ArrayList<>();

    @JsonIgnore
    private IsResultCounted isResultCounted;

    public DisciplineExtGroup(DisciplineGroupType copyFrom) {
        super(copyFrom, copyFrom.getDisciplineGroupId());
    }

    DisciplineExtGroup() {
    }

    public List<Discipline> getDisciplines() {
        return disciplines;
    }

    public void addDiscipline(Discipline discipline) {
        disciplines.add(discipline);
    }

    /**
     * Returns the print state shared by all disciplines, or null if the list is empty or two
     * compared states differ. While result is still null, the next discipline's state replaces it,
     * so the states null then X give X.
     */
    public PrintState getPrintState() {
        PrintState result = null;
        for (Discipline disc : getDisciplines()) {
            if (result == null) {
                result = disc.getPrintState();
            }
            else {
                if (!result.equals(disc.getPrintState())) {
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * The annotation sits on the getter so the derived flag is documented as a required property.
     * It returns true as soon as one discipline has missing results and false for an empty list.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    public boolean isMissingResults() {
        for (LightDiscipline disc : getDisciplines()) {
            if (disc.hasMissingResults()) {
                return true;
            }
        }
        return false;
    }

    public IsResultCounted getIsResultCounted() {
        return isResultCounted;
    }

    public void setIsResultCounted(IsResultCounted isResultCounted) {
        this.isResultCounted = isResultCounted;
    }
}
