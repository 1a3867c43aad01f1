/*
 * An entity for one key-value pair. PersistenceProviderImpl finds it by infoKey together with
 * associatedId, creates it on the first set and overwrites its value afterwards.
 */
package de.daltalix.junior.persistence;

import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A value the user interface stores under a key for an object (by its id; 0 for none). A value
 * marked as id names another stored object.
 */
@Entity(name = "UiInfo")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class UiInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @Column(name = "INFO_KEY")
    private String infoKey;

    /**
     * Holds the raw long of an ID rather than a reference, so any kind of object can be meant;
     * nothing ties it to an existing row.
     */
    @Column(name = "ASSOCIATED_ID")
    private long associatedId;

    /**
     * Declared with a length of 1000000 characters so that long values fit.
     */
    @Column(name = "INFO_VALUE", length = 1000000)
    private String infoValue;

    @Column(name = "VALUE_AS_ID")
    private boolean valueAsId;

    /**
     * Used only by the persistence layer
     */
    protected UiInfo() {
    }

    public UiInfo(String infoKey, ID associatedId) {
        this.infoKey = infoKey;
        // The value stays null until setValue is called. The ID must not be null, since its value
        // is read here.
        this.associatedId = associatedId.getValue();
    }

    public String getInfoKey() {
        return infoKey;
    }

    public long getAssociatedId() {
        return associatedId;
    }

    public boolean isValueAsId() {
        return valueAsId;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public void setValue(String infoValue, boolean valueAsId) {
        // Value and flag are always set together, so a new value never keeps the flag of an
        // earlier one.
        this.infoValue = infoValue;
        this.valueAsId = valueAsId;
    }
}
