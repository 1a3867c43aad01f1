/*
 * Per-age-class view that copies the age class header data from an AgeClassDisciplines entry and
 * holds a list of discipline groups. The caller fills that list afterwards through the getter.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AgeClassType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The discipline groups of one age class. The age class data is taken from its disciplines entry;
 * the group list starts empty and is filled by the caller.
 */
public class AgeClassDisciplineGroups {
    private AgeClassType ageClass;
    /**
     * Copied from the source at construction; later changes to the source's team count are not
     * seen here.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int noOfTeams;
    private PrintState printState;
    private PrintState certPrintState;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<DisciplineExtGroup> disciplineGroups = new ArrayList<>();

    /**
     * Only the age class, team count and both print states are taken; the source's mode and
     * disciplines are not copied.
     */
    public AgeClassDisciplineGroups(AgeClassDisciplines<Discipline> ageClassDisciplines) {
        this.ageClass = ageClassDisciplines.getAgeClass();
        this.noOfTeams = ageClassDisciplines.getNoOfTeams();
        this.printState = ageClassDisciplines.getPrintState();
        this.certPrintState = ageClassDisciplines.getCertPrintState();
    }

    public AgeClassType getAgeClass() {
        return ageClass;
    }

    public int getNoOfTeams() {
        return noOfTeams;
    }

    public PrintState getPrintState() {
        return printState;
    }

    public PrintState getCertPrintState() {
        return certPrintState;
    }

    public List<DisciplineExtGroup> getDisciplineGroups() {
        return disciplineGroups;
    }
}
