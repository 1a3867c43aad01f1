/*
 * An entity for a squad that also passes team changes on to disciplines. The team and athlete
 * events are called with a team and, on removal, with the squad it moves to. They either mark
 * every discipline of this squad as changed since auto distribution, or strip the participant's
 * results and discipline list entries from the disciplines it no longer reaches. All lookups go
 * through the PersistenceProviderImpl singleton, so these methods and getSoapType only work inside
 * an open transaction. Teams are not held by the squad; they are found by querying the teams that
 * point at it.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A group of teams that start together. Disciplines get their participants from the squads
 * assigned to them, so the squad tells those disciplines when its teams change.
 */
@Entity(name = "Squad")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Squad implements ApjDataBaseObject {

    /**
     * Generated from a table when persisted. Until then it is 0, which getId and getName then
     * report.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "AC_ID")
    private AgeClass ageClass;

    @Column(name = "CUSTOM_NAME")
    private String customName;

    @Column(name = "ORDER_INDEX")
    private Integer orderIndex;

    /**
     * Used only by the persistence layer
     */
    protected Squad() {
    }

    public Squad(Competition competition, AgeClass ageClass, String customName, Integer orderIndex) {
        this.competition = competition;
        this.ageClass = ageClass;
        this.customName = customName;
        this.orderIndex = orderIndex;
    }

    @Override
    public ID getId() {
        // Wraps the raw value in a new ID on every call.
        return new ID(id);
    }

    /**
     * The custom name, or the id for a squad without one.
     */
    @Override
    public String getName() {
        // Example: a stored squad with id 42 and no custom name is named "42"; an unsaved one is
        // named "0".
        return customName != null ? customName : String.valueOf(id);
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    public AgeClass getAgeClass() {
        return ageClass;
    }

    public void setAgeClass(AgeClass ageClass) {
        this.ageClass = ageClass;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public List<Team> getAssignedTeams() throws PersistenceException {
        // Queried afresh on each call, in the teams' squad order, so it needs an open transaction.
        return PersistenceProviderImpl.getInstance().getTeamsOfSquad(this);
    }

    public SquadInfoDataType getInfoDataSoapType() {
        // Holds only the two plain values; unlike getSoapType it needs no database access.
        SquadInfoDataType result = new SquadInfoDataType();
        result.setCustomName(customName);
        result.setOrderIndex(orderIndex);
        return result;
    }

    public SquadType getSoapType() throws PersistenceException {
        SquadType result = new SquadType();
        // The age class is left unset when there is none, and each assigned team is converted with
        // getSoapType(false).
        result.setSquadId(getId().getSoapId());
        result.setCustomName(customName);
        result.setOrderIndex(orderIndex);
        if (ageClass != null) {
            result.setAgeClass(ageClass.getSoapType());
        }
        for (Team team : getAssignedTeams()) {
            result.getAssignedTeams().add(team.getSoapType(false));
        }
        return result;
    }

    /**
     * The team leaves this squad for newSquad (null for none): it and its athletes leave the
     * disciplines of this squad that newSquad does not have.
     */
    public void teamRemovedEvent(Team team, Squad newSquad, boolean forceRemoveAssignedResults) throws PersistenceException {
        // The team itself is handled before its athletes, each against the same target squad,
        // since both kinds of participant can hold entries in this squad's disciplines.
        leaveDisciplines(team, newSquad, forceRemoveAssignedResults);
        for (Athlete athlete : PersistenceProviderImpl.getInstance().getAthletesOfTeam(team)) {
            leaveDisciplines(athlete, newSquad, forceRemoveAssignedResults);
        }
    }

    public void teamAddedEvent(Team team) throws PersistenceException {
        // Adding a team only marks the disciplines as changed since auto distribution; nothing is
        // created for the team here.
        markDisciplinesChanged();
    }

    /**
     * An athlete left the team of this squad; newSquad is the squad of its new team.
     */
    public void teamAthleteRemovedEvent(Team team, Athlete athlete, Squad newSquad, boolean forceRemoveAssignedResults)
            throws PersistenceException {
        // Only the athlete is handled here, not the rest of its team.
        leaveDisciplines(athlete, newSquad, forceRemoveAssignedResults);
    }

    public void teamAthleteAddedEvent(Team team, Athlete athlete) throws PersistenceException {
        markDisciplinesChanged();
    }

    private void markDisciplinesChanged() throws PersistenceException {
        // Every discipline that lists this squad is marked, whether or not the participant has
        // entries there.
        for (Disciplin disc : PersistenceProviderImpl.getInstance().getDisciplinsForSquad(this)) {
            disc.setChangedSinceAutoDistribution();
        }
    }

    /**
     * Results of the participant in a discipline it leaves block the change unless forced; forced,
     * they are removed with its discipline list entries.
     */
    private void leaveDisciplines(AbstractAthlete participant, Squad newSquad, boolean forceRemoveAssignedResults)
            throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        // The disciplines of the new squad are kept. Example: this squad is in disciplines A and B
        // and the new one in B and C, so only A is left and only the participant's entries in A
        // are touched. With no new squad, every discipline of this squad is left.
        Set<Disciplin> keptDisciplines = newSquad == null ? Set.of() : ppi.getDisciplinsForSquad(newSquad);
        for (Disciplin disc : ppi.getDisciplinsForSquad(this)) {
            if (keptDisciplines.contains(disc)) {
                continue;
            }
            // Both lookups are limited to this one discipline, so the participant's entries in
            // other disciplines stay.
            Set<ResultMapper> results = ppi.getResults(participant, Optional.of(disc));
            // This check runs for each discipline before anything of that discipline is removed.
            // With results and no force, a team gets TEAM_HAS_RESULTS_ASSIGNED and an athlete gets
            // ATHLETE_HAS_RESULTS_ASSIGNED.
            if (!results.isEmpty() && !forceRemoveAssignedResults) {
                throw new PersistenceException(participant instanceof Team
                        ? KnownExceptions.TEAM_HAS_RESULTS_ASSIGNED : KnownExceptions.ATHLETE_HAS_RESULTS_ASSIGNED);
            }
            boolean changed = false;
            for (ResultMapper result : results) {
                // removeResult drops the whole result with all of its assignments, not only this
                // participant's mapper.
                ppi.removeResult(result);
                changed = true;
            }
            for (DiscListMapper dlm : ppi.getDisciplinList(participant, Optional.of(disc))) {
                // This removes the whole discipline list entry the mapper belongs to, together
                // with its other mappers.
                ppi.removeDisciplinList(dlm);
                changed = true;
            }
            // The discipline is flagged only when something of it was removed; a participant
            // without entries there leaves the flag alone.
            if (changed) {
                disc.setChangedSinceAutoDistribution();
            }
        }
    }
}
