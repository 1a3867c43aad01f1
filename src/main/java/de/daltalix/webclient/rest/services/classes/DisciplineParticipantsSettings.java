/*
 * Distribution settings for one discipline, together with the discipline ids and age classes it
 * covers and two derived flags. The two building constructors record the discipline id when the
 * discipline is non-null, add the given age class, and compute genderSortRelevant and
 * teamGroupRelevant from the discipline and age class limits. The copy constructor instead copies
 * both flags as they are stored.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;
import de.daltalix.daltalix.junior.DisciplineType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DisciplineParticipantsSettings extends LightDiscipline {
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> disciplineIds = new ArrayList<>();
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private List<AgeClassType> ageClasses = new ArrayList<>();

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private DisciplineDistributionSettingsType settings;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean genderSortRelevant;
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean teamGroupRelevant;

    public DisciplineParticipantsSettings(DisciplineType discipline, AgeClassType ageClass, int noOfTeams, int noOfStarters, DisciplineDistributionSettingsType settings, Boolean allParticipantsAreRegisteredAutomatically, String attemptLabel) {
        super(discipline, noOfTeams, noOfStarters, allParticipantsAreRegisteredAutomatically, attemptLabel);
        this.settings = settings;
        initIdFromDisc(discipline);
        ageClasses.add(ageClass);
        setRelevantFields(ageClass, discipline);
    }

    /**
     * This constructor takes no settings object, so settings stays null until setSettings is
     * called.
     */
    public DisciplineParticipantsSettings(LightDiscipline copyFrom, AgeClassType ageClass) {
        super(copyFrom);
        initIdFromDisc(copyFrom.getDiscipline());
        ageClasses.add(ageClass);
        setRelevantFields(ageClass, copyFrom.getDiscipline());
    }

    /**
     * Copies the id and age class lists into new lists, so adding to the copy leaves copyFrom
     * unchanged; the settings object itself is shared.
     */
    public DisciplineParticipantsSettings(DisciplineParticipantsSettings copyFrom) {
        super(copyFrom);
        disciplineIds.addAll(copyFrom.disciplineIds);
        ageClasses.addAll(copyFrom.getAgeClasses());
        setSettings(copyFrom.getSettings());
        setGenderSortRelevant(copyFrom.isGenderSortRelevant());
        setTeamGroupRelevant(copyFrom.isTeamGroupRelevant());
    }

    /**
     * Gender sorting matters only for non-team disciplines whose age class allows both sexes. A
     * null maximum counts as unlimited, so maxFemale null with maxMale 0 gives false, while 3 with
     * null gives true.
     */
    private void setRelevantFields(AgeClassType ageClass, DisciplineType discipline) {
        if (discipline == null || discipline.getResultTableType().isTeam() || ageClass == null) {
            genderSortRelevant = false;
        }
        else {
            BigInteger maxFemale = ageClass.getFemaleParticipantsConstraints().getMaxValue();
            BigInteger maxMale = ageClass.getMaleParticipantsConstraints().getMaxValue();
            genderSortRelevant = (maxFemale == null || maxFemale.intValue() > 0) && (maxMale == null || maxMale.intValue() > 0);
        }

        // Team grouping matters when a team may have more than one member. No constraint or no
        // maximum gives true, a maximum of 1 gives false and a maximum of 4 gives true; a null
        // discipline gives false.
        if (discipline == null) {
            teamGroupRelevant = false;
        }
        else if (discipline.getTeamParticipantsConstraints() == null) {
            teamGroupRelevant = true;
        }
        else if (discipline.getTeamParticipantsConstraints().getMaxValue() == null) {
            teamGroupRelevant = true;
        }
        else {
            teamGroupRelevant = discipline.getTeamParticipantsConstraints().getMaxValue().intValue() > 1;
        }
    }

    /**
     * Skips a null discipline, so disciplineIds can be empty while ageClasses already holds one
     * entry, which may itself be null.
     */
    private void initIdFromDisc(DisciplineType discipline) {
        if (discipline != null) {
            disciplineIds.add(discipline.getDisciplineId());
        }
    }

    public DisciplineDistributionSettingsType getSettings() {
        return settings;
    }

    public void setSettings(DisciplineDistributionSettingsType settings) {
        this.settings = settings;
    }

    public List<Integer> getDisciplineIds() {
        return disciplineIds;
    }

    public List<AgeClassType> getAgeClasses() {
        return ageClasses;
    }

    public boolean isGenderSortRelevant() {
        return genderSortRelevant;
    }

    public void setGenderSortRelevant(boolean genderSortRelevant) {
        this.genderSortRelevant = genderSortRelevant;
    }

    public boolean isTeamGroupRelevant() {
        return teamGroupRelevant;
    }

    public void setTeamGroupRelevant(boolean teamGroupRelevant) {
        this.teamGroupRelevant = teamGroupRelevant;
    }
}
