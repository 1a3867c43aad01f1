/*
 * Persistent key with a numeric value, belonging to one competition, which is written to XML as an
 * id reference. The key is fixed at construction and also serves as the object's name through
 * ApjDataBaseObject. Only the value can change afterwards.
 */
package de.daltalix.junior.persistence;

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
 * A named value of a competition. Result aggregators can name it instead of a number in their
 * parameters.
 */
@Entity(name = "GlobalParameter")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalParameter implements ApjDataBaseObject {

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

    @Column(name = "PARAM_KEY")
    private String key;

    /**
     * A boxed Double, so a parameter can be stored with no value, and anyone reading it must allow
     * for null.
     */
    @Column(name = "PARAM_VALUE")
    private Double value;

    /**
     * Used only by the persistence layer
     */
    protected GlobalParameter() {
    }

    /**
     * Key and value are stored as given; nothing here checks that a key is unique within the
     * competition.
     */
    public GlobalParameter(Competition competition, String key, Double value) {
        this.competition = competition;
        this.key = key;
        this.value = value;
    }

    @Override
    public ID getId() {
        return new ID(id);
    }

    @Override
    public String getName() {
        // The key doubles as the name, so anything listing named objects shows the key.
        return key;
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    public String getKey() {
        return key;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
