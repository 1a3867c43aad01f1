/*
 * Persists one athlete through JPA and also binds it to XML, where competition, team and club are
 * written as ID references. The constructor draws a custom ID from the competition. Squad and age
 * classes are read from the athlete's team. setTeam tells the old team and then the new one about
 * a move. getSoapType builds the outgoing record, including the team's own record.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.AthleteNameType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.businessobjects.AgeClassInterface;
import de.daltalix.junior.persistence.core.ApjDataBaseObjectWithCustomId;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A single participant of a competition, usually member of a team.
 */
@Entity(name = "Athlete")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Athlete implements AbstractAthlete, ApjDataBaseObjectWithCustomId, ExternalCompetitionSystemMapable {

    /**
     * Starts at 0 and is filled by table generation on persist; the XML adapter turns it into the
     * XML ID that references elsewhere point to.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    /**
     * Written to XML as a reference to the competition's XML ID, not as a nested copy.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    @Column(name = "GIVEN_NAME")
    private String givenName;

    @Column(name = "SUR_NAME")
    private String surName;

    @Enumerated(EnumType.STRING)
    @Column(name = "GENDER")
    private Gender gender;

    @Column(name = "YEAR_OF_BIRTH")
    private Integer yearOfBirth;

    /**
     * Read and written through the external competition system methods below, and copied into the
     * SOAP record.
     */
    @Column(name = "EXT_CS_ID")
    private String extCSId;

    /**
     * Only set in the constructor, and only when a competition is given, so it stays null
     * otherwise; the SOAP record uses it as the barcode.
     */
    @Column(name = "CUSTOM_ID")
    private Integer customId;

    /**
     * In this class only setTeam changes it, and that also sends events to the old and new team.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "TEAM_ID")
    private Team team;

    /**
     * Defaults to 0 and is passed unchanged into the SOAP record.
     */
    @Column(name = "TEAM_ORDER_INDEX")
    private int teamOrderIndex = 0;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "CLUB_ID")
    private Club club;

    /**
     * The order column keeps the bibs in list order in storage, and the empty initial list means a
     * new athlete never has a null list.
     */
    @ElementCollection
    @CollectionTable(name = "ATHLETE_BIBS")
    @Column(name = "BIB")
    @OrderColumn(name = "BIB_ORDER")
    private List<Integer> assignedBibs = new ArrayList<>();

    /**
     * Used only by the persistence layer
     */
    protected Athlete() {
    }

    /**
     * Each construction with a competition takes the next custom ID that the competition hands out
     * for the runtime class.
     */
    public Athlete(Competition competition, String givenName, String surName, Gender gender, Integer yearOfBirth) {
        this.competition = competition;
        this.givenName = givenName;
        this.surName = surName;
        this.gender = gender;
        this.yearOfBirth = yearOfBirth;
        if (competition != null) {
            customId = competition.generateNextCustomId(getClass());
        }
    }

    @Override
    public ID getId() {
        // A new wrapper is made on every call; before persisting it wraps 0.
        return new ID(id);
    }

    @Override
    public Integer getCustomId() {
        return customId;
    }

    @Override
    public String getName() {
        // A null part appears as the text null, e.g. "Anna" and null give "Anna null".
        return givenName + " " + surName;
    }

    public Gender getGender() {
        return gender;
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    public int getTeamOrderIndex() {
        return teamOrderIndex;
    }

    /**
     * Moves the athlete to another team (or to none). The old team is told first, so that it
     * can drop the athlete from its discipline lists, then the new team.
     */
    public void setTeam(Team newTeam, boolean forceRemoveAssignedResults) throws PersistenceException {
        Team oldTeam = team;
        // Compares references, so moving to the same team, or from no team to none, does nothing
        // and sends no events.
        if (oldTeam == newTeam) {
            return;
        }
        // Set before the events, so both teams already see the athlete's new team when they are
        // notified.
        team = newTeam;
        if (oldTeam != null) {
            // The old team receives the new team's squad, or null when the athlete leaves all
            // teams, plus the force flag for removing assigned results.
            oldTeam.athleteRemovedEvent(this, newTeam == null ? null : newTeam.getSquad(), forceRemoveAssignedResults);
        }
        if (newTeam != null) {
            newTeam.athleteAddedEvent(this);
        }
    }

    /**
     * The squad of the athlete's team.
     */
    @Override
    public Squad getSquad() {
        return team == null ? null : team.getSquad();
    }

    @Override
    public Set<AgeClassInterface> getAgeClasses() {
        // Holds at most one entry, the team's age class, and is empty without a team or when the
        // team has no age class.
        Set<AgeClassInterface> result = new HashSet<>();
        if (team != null && team.getAgeClass() != null) {
            result.add(team.getAgeClass());
        }
        return result;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    /**
     * The stored list itself, so changes to it are saved.
     */
    public List<Integer> getAssignedBibs() {
        return assignedBibs;
    }

    /**
     * The athlete with its bibs and its team.
     */
    public AthleteType getSoapType() throws PersistenceException {
        AthleteType result = new AthleteType();
        result.setAthleteId(getId().getSoapId());
        result.setBarcode(customId);
        AthleteNameType name = new AthleteNameType();
        name.setGivenName(givenName);
        name.setSurName(surName);
        result.setName(name);
        // Mapped by enum constant name; valueOf throws IllegalArgumentException when GenderType
        // has no constant with that name, and a null gender leaves the field unset.
        if (gender != null) {
            result.setGender(GenderType.valueOf(gender.name()));
        }
        result.setYearOfBirth(yearOfBirth);
        result.setExternalCompetitionSystemId(extCSId);
        result.getBib().addAll(assignedBibs);
        if (team != null) {
            // Nests the team's full SOAP record, whose building can throw PersistenceException.
            result.setTeam(team.getSoapType());
        }
        result.setTeamOrderIndex(teamOrderIndex);
        return result;
    }

    @Override
    public String getExternalCompetitionSystemId() {
        return extCSId;
    }

    @Override
    public void setExternalCompetitionSystemId(String id) {
        extCSId = id;
    }
}
