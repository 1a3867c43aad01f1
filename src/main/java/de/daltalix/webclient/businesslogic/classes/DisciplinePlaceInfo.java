/*
 * Pairs the place's data type with a growing list of discipline ids; callers add ids one at a time
 * and read the list back.
 */
package de.daltalix.webclient.businesslogic.classes;

import de.daltalix.daltalix.junior.DisciplinePlaceInfoDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A discipline place still to be created, with the disciplines it is to hold.
 */
public class DisciplinePlaceInfo {
    private DisciplinePlaceInfoDataType disciplinePlaceInfoDataType;
    /**
     * Starts empty; the getter returns this live list, and ids keep their order, duplicates
     * included.
     */
    private List<Integer> associatedDisciplines = new ArrayList<>();

    public DisciplinePlaceInfo(DisciplinePlaceInfoDataType disciplinePlaceInfoDataType) {
        this.disciplinePlaceInfoDataType = disciplinePlaceInfoDataType;
    }

    public void addDiscipline(Integer disciplineId) {
        associatedDisciplines.add(disciplineId);
    }

    public DisciplinePlaceInfoDataType getDisciplinePlaceInfoDataType() {
        return disciplinePlaceInfoDataType;
    }

    public List<Integer> getAssociatedDisciplines() {
        return associatedDisciplines;
    }
}
