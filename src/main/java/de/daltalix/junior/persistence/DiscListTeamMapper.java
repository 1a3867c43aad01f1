/*
 * DiscListTeamMapper is the team kind of discipline list entry. It is stored in the same table as
 * its parent with the athlete left null, and it adds an ordered list of the team's starting
 * athletes kept in a join table. The order column stores each athlete's position, so the list
 * reads back in the order it was set.
 */
package de.daltalix.junior.persistence;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OrderColumn;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * A team in a discipline list, with the athletes of the team that start for it.
 */
@Entity(name = "DiscListTeamMapper")
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class DiscListTeamMapper extends DiscListMapper {

    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "DISC_LIST_TEAM_ATHLETES", joinColumns = @JoinColumn(name = "MAPPER_ID"),
            inverseJoinColumns = @JoinColumn(name = "ATHLETE_ID"))
    @OrderColumn(name = "ATHLETE_ORDER")
    private List<Athlete> assignedAthletes = new ArrayList<>();

    /**
     * Used only by the persistence layer
     */
    protected DiscListTeamMapper() {
    }

    public DiscListTeamMapper(DisciplinList disciplineList, Team team, Integer starterIndex, List<Athlete> assignedAthletes) {
        super(disciplineList, null, team, starterIndex);
        // The given list is copied, so later changes to the caller's list do not reach this entry.
        this.assignedAthletes = new ArrayList<>(assignedAthletes);
    }

    public List<Athlete> getAssignedAthletes() {
        return assignedAthletes;
    }

    public void setAssignedAthletes(List<Athlete> assignedAthletes) {
        // Stores the given list itself rather than a copy, so later changes to that list show
        // here.
        this.assignedAthletes = assignedAthletes;
    }

    public void removeAssignedAthlete(Athlete athlete) {
        // Removes only the first element equal to the athlete, and does nothing when the athlete
        // is not assigned.
        assignedAthletes.remove(athlete);
    }
}
