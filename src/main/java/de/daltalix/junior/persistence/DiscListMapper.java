/*
 * DiscListMapper is a persisted entry that links a discipline list to one athlete, or through its
 * subclass to one team, together with a starter index. Both kinds live in one table, told apart by
 * a discriminator column, and the XML mapping names the subclass so that entries of either kind
 * can be read back. The public constructor always builds an athlete entry with no team; the
 * protected four-argument constructor lets the subclass set the team instead. Disciplin reads
 * these entries to build the set of starters that must have results.
 */
package de.daltalix.junior.persistence;

import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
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
import jakarta.xml.bind.annotation.XmlSeeAlso;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * Says who stands in a discipline list entry: an athlete here, a team in DiscListTeamMapper. The
 * starter index tells several starters of one participant in a discipline apart.
 */
@Entity(name = "DiscListMapper")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "MAPPER_TYPE")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(DiscListTeamMapper.class)
public class DiscListMapper {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    /**
     * Stored in XML as a reference by id, as are the athlete and team below.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "DISC_LIST_ID")
    private DisciplinList disciplineList;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "ATHLETE_ID")
    private Athlete athlete;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "TEAM_ID")
    private Team team;

    /**
     * Together with the athlete or team, this forms the participant key that Disciplin matches
     * results by, so two entries of one participant differ only here.
     */
    @Column(name = "STARTER_INDEX")
    private Integer starterIndex;

    /**
     * Used only by the persistence layer
     */
    protected DiscListMapper() {
    }

    public DiscListMapper(DisciplinList disciplineList, Athlete athlete, Integer starterIndex) {
        // Passes a null team, so an entry made here is always an athlete entry.
        this(disciplineList, athlete, null, starterIndex);
    }

    protected DiscListMapper(DisciplinList disciplineList, Athlete athlete, Team team, Integer starterIndex) {
        this.disciplineList = disciplineList;
        this.athlete = athlete;
        this.team = team;
        this.starterIndex = starterIndex;
    }

    public ID getId() {
        // A fresh wrapper each call, holding 0 until the entry is persisted.
        return new ID(id);
    }

    public DisciplinList getDisciplineList() {
        return disciplineList;
    }

    /**
     * The athlete of an athlete entry, null for a team entry.
     */
    public Athlete getAthlete() {
        return athlete;
    }

    /**
     * The team of a team entry, null for an athlete entry.
     */
    public Team getTeam() {
        return team;
    }

    public Integer getStarterIndex() {
        return starterIndex;
    }
}
