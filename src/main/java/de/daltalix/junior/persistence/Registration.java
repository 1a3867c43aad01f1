/*
 * Persistent link from an athlete to a discipline, optionally through a team and a starter index.
 * The discipline, athlete and team are written to XML as id references. The link is built once
 * with all its values and has only getters, so a changed registration is a new object rather than
 * an edited one.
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
 * The registration of an athlete (of a team) for a discipline, made before the participants are
 * put into the discipline lists.
 */
@Entity(name = "Registration")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Registration {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "DISC_ID")
    private Disciplin disciplin;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "ATHLETE_ID")
    private Athlete athlete;

    /**
     * Nothing here requires a team, so an individual registration can carry none.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "TEAM_ID")
    private Team team;

    /**
     * The starter of the team the athlete starts for, in a team discipline; null otherwise.
     */
    @Column(name = "STARTER_INDEX")
    private Integer starterIndex;

    /**
     * Used only by the persistence layer
     */
    protected Registration() {
    }

    /**
     * Stores the values unchecked: nothing here ties starterIndex to a team being set or to the
     * discipline being a team discipline.
     */
    public Registration(Disciplin disciplin, Athlete athlete, Team team, Integer starterIndex) {
        this.disciplin = disciplin;
        this.athlete = athlete;
        this.team = team;
        this.starterIndex = starterIndex;
    }

    public Disciplin getDisciplin() {
        return disciplin;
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
