/*
 * Holds, per cup and name, the ids of the age classes, teams or athletes gathered under that name,
 * with one subclass for each kind. All kinds share one table, told apart by the ITEM_TYPE column,
 * and the ids live in their own collection table. Cup makes instances through create and edits the
 * id set directly.
 */
package de.daltalix.junior.persistence.cup;

import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * The objects of one name (age classes, teams or athletes, by subclass) across the competitions
 * of a cup, kept by their ids.
 */
@Entity(name = "CupItem")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "ITEM_TYPE")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CupItem {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "CUP_ID")
    private Cup cup;

    @Column(name = "NAME")
    private String name;

    /**
     * Plain Long values rather than entity references, so nothing here follows the objects by
     * itself; Cup's methods add and remove the ids.
     */
    @ElementCollection
    @CollectionTable(name = "CUP_ITEM_IDS")
    @Column(name = "ITEM_ID")
    private Set<Long> itemIds = new HashSet<>();

    /**
     * Needs a subclass with a no-argument constructor; passing CupItem itself fails to instantiate
     * and ends in IllegalStateException.
     */
    static <C extends CupItem> C create(Class<C> cupItemClass, Cup cup, String name) {
        try {
            // The casts below are needed because the private fields of CupItem cannot be reached
            // through the type variable C.
            C item = cupItemClass.getDeclaredConstructor().newInstance();
            ((CupItem) item).cup = cup;
            ((CupItem) item).name = name;
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The stored set itself, so changes to it are saved.
     */
    public Set<Long> getItemIds() {
        return itemIds;
    }
}
