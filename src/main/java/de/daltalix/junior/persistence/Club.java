/*
 * Club is a persisted entity, also written to XML through JAXB, that holds a name, a comment and
 * the competition it belongs to. The persistence layer creates it through the protected
 * no-argument constructor, and application code uses the three-argument one. The id stays at its
 * initial 0 until a table-generated id is assigned. getSoapShortType copies the id, name and
 * comment into the short SOAP form and leaves out the competition.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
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
 * A club that athletes belong to and that teams are billed to.
 */
@Entity(name = "Club")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Club implements ApjDataBaseObject {

    /**
     * In XML this id is the value that references from other objects point to, converted through
     * IDAdapter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CLUB_COMMENT")
    private String comment;

    /**
     * Written to XML as a reference to the competition's id, not as a nested copy of the
     * competition.
     */
    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    /**
     * Used only by the persistence layer
     */
    protected Club() {
    }

    public Club(String name, String comment, Competition competition) {
        this.name = name;
        this.comment = comment;
        this.competition = competition;
    }

    @Override
    public ID getId() {
        // A new ID wrapper is built on every call, so a club that is not yet persisted reports an
        // id of 0.
        return new ID(id);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    public ClubShortType getSoapShortType() {
        ClubShortType result = new ClubShortType();
        // The SOAP id comes from the same ID wrapper, so it follows the generated id once one is
        // assigned.
        result.setClubId(getId().getSoapId());
        result.setName(name);
        result.setComment(comment);
        return result;
    }
}
