/*
 * Persistent entry placing one starter of a discipline into a heat and a position, mapped by JPA
 * to a table and by JAXB to XML. The discipline is written to XML as a reference to its id, so it
 * must be present in the same document. Heat and position are set separately once the starters are
 * distributed.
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
 * One starter in the list of a discipline, with the heat and position it starts in (null while
 * not yet distributed). Discipline list mappers tell who the starter is.
 */
@Entity(name = "DisciplinList")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class DisciplinList {

    /**
     * Generated from a table sequence when first stored, and 0 before that. Written as the XML id
     * through IDAdapter.
     */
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

    @Column(name = "HEAT_NO")
    private Integer heat;

    @Column(name = "HEAT_POS")
    private Integer position;

    /**
     * Used only by the persistence layer
     */
    protected DisciplinList() {
    }

    /**
     * Leaves heat and position null, so a new entry counts as not yet distributed.
     */
    public DisciplinList(Disciplin disciplin) {
        this.disciplin = disciplin;
    }

    public Disciplin getDisciplin() {
        return disciplin;
    }

    public Integer getHeat() {
        return heat;
    }

    public void setHeat(Integer heat) {
        this.heat = heat;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
