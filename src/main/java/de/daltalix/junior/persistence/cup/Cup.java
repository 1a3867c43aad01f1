/*
 * Keeps cups, each a set of competitions, and keeps their cup items in step with the objects
 * gathered under one name. The static methods find an object's cups through its competition and
 * look up that cup's items of the given class. They then edit the stored id sets, storing a new
 * cup item or removing an emptied one through the shared persistence provider.
 * genericCompetitionRemoval does the same at once for every object of one competition.
 */
package de.daltalix.junior.persistence.cup;

import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A series of competitions evaluated together. Its cup items join the age classes, teams and
 * athletes of the same name across the competitions of the cup.
 */
@Entity(name = "Cup")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Cup {

    /**
     * Starts at 0 until the persistence layer assigns a generated value; in XML it is the cup's
     * ID, written with the adapter's prefix.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    /**
     * Written in XML as references to the competitions' ids, not as nested copies; the join table
     * holds one row per cup and competition pair.
     */
    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "CUP_COMPETITIONS", joinColumns = @JoinColumn(name = "CUP_ID"),
            inverseJoinColumns = @JoinColumn(name = "COMP_ID"))
    private Set<Competition> assignedCompetitions = new HashSet<>();

    /**
     * Used only by the persistence layer
     */
    protected Cup() {
    }

    /**
     * The stored set itself, so changes to it are saved.
     */
    public Set<Competition> getAssignedCompetitions() {
        return assignedCompetitions;
    }

    /**
     * Adds the item to the cup item of its name in every cup of its competition, making the cup
     * item where there is none yet.
     */
    public static <C extends CupItem> void addItemToCups(Class<C> cupItemClass, ApjDataBaseObject item) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        // Each cup the item's competition belongs to gets its own cup item, so an age class named
        // U12 in a competition of two cups ends up in two CupAgeClass objects, one per cup.
        for (Cup cup : ppi.getCupsOfCompetition(item.getCompetition())) {
            CupItem cupItem = null;
            // Names are compared exactly with equals; there is no break, so when several cup items
            // share the name the last one in the list is used.
            for (C candidate : ppi.getCupItems(cup, cupItemClass)) {
                if (candidate.getName().equals(item.getName())) {
                    cupItem = candidate;
                }
            }
            if (cupItem == null) {
                cupItem = CupItem.create(cupItemClass, cup, item.getName());
                ppi.persistObject(cupItem);
            }
            cupItem.getItemIds().add(item.getId().getValue());
        }
    }

    /**
     * Takes the item out of every cup item of the class; cup items left empty are removed.
     */
    public static <C extends CupItem> void removeItemFromCups(ApjDataBaseObject item, Class<C> cupItemClass) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        // Only cup items whose ids contain the item are touched; a cup item stays while another
        // object still shares its name.
        for (C cupItem : ppi.getCupItemsWithItem(cupItemClass, item.getId())) {
            cupItem.getItemIds().remove(item.getId().getValue());
            if (cupItem.getItemIds().isEmpty()) {
                ppi.removeObject(cupItem);
            }
        }
    }

    /**
     * After a change of the item's name: the item moves to the cup item of its new name.
     */
    public static <C extends CupItem> void checkItemModificationForCups(Class<C> cupItemClass, ApjDataBaseObject item) throws PersistenceException {
        // Removal must come first: if the item were added first, the removal would also take it
        // out of the cup item of its new name.
        removeItemFromCups(item, cupItemClass);
        addItemToCups(cupItemClass, item);
    }

    /**
     * Takes all items of the competition out of this cup's items of the class; cup items left
     * empty are removed.
     */
    public <C extends CupItem, T extends ApjDataBaseObject> void genericCompetitionRemoval(Competition competition,
            Class<C> cupItemClass, Class<T> itemClass) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        List<C> cupItems = ppi.getCupItems(this, cupItemClass);
        for (C cupItem : cupItems) {
            // The stored ids are turned into ID objects and loaded as objects of itemClass, since
            // only the loaded objects tell which competition they belong to.
            for (T item : ppi.getDataBaseObjectsByIds(cupItem.getItemIds().stream().map(ID::new).toList(), itemClass)) {
                if (competition.equals(item.getCompetition())) {
                    cupItem.getItemIds().remove(item.getId().getValue());
                }
            }
            if (cupItem.getItemIds().isEmpty()) {
                ppi.removeObject(cupItem);
            }
        }
    }
}
