/*
 * A JPA entity, also mapped for JAXB, that links one Result to its participant. It has no
 * behaviour beyond construction and getters, so the code that constructs it decides which of
 * athlete, or team with starterIndex, is filled in.
 */
package de.daltalix.junior.persistence;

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

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Assigns a result to the participant it belongs to: an athlete, or a team starter (the team and
 * its starter index).
 */
@Entity(name = "ResultMapper")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultMapper {

    /**
     * Generated through a table of id values when the object is persisted, and 0 until then. In
     * XML it is the attribute that other objects point at, written through IDAdapter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    /**
     * Like the other references here, this is written to XML as the id of the referenced object,
     * not as the object itself.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "RESULT_ID")
    private Result result;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "ATHLETE_ID")
    private Athlete athlete;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "TEAM_ID")
    private Team team;

    /**
     * Stored as given, null included. Nothing in this class ties it to team being set.
     */
    @Column(name = "STARTER_INDEX")
    private Integer starterIndex;

    /**
     * Used only by the persistence layer
     */
    protected ResultMapper() {
    }

    public ResultMapper(Result result, Athlete athlete, Team team, Integer starterIndex) {
        this.result = result;
        this.athlete = athlete;
        this.team = team;
        this.starterIndex = starterIndex;
    }

    public Result getResult() {
        return result;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public Team getTeam() {
        return team;
    }

    public Integer getStarterIndex() {
        return starterIndex;
    }
}
