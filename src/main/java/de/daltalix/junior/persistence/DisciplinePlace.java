/*
 * Persistent place of a competition with a name, a type with an index inside it, a maximum group
 * size and an ordered list of lanes, convertible into two SOAP forms. The light form holds only
 * the place's own fields. The full form adds the disciplines the persistence provider returns for
 * this place, sorted first. Both forms are filled by one shared helper, so they always agree on
 * those fields. Places sort by type, index, name and id, with missing values first.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.DisciplinePlaceLightType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A place where disciplines are held, such as a track or a pit, with its lanes.
 */
@Entity(name = "DisciplinePlace")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class DisciplinePlace implements ApjDataBaseObject, Comparable<DisciplinePlace> {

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

    @Column(name = "NAME")
    private String name;

    @Column(name = "PLACE_COMMENT")
    private String comment;

    @Column(name = "TYPE_ID")
    private String typeId;

    @Column(name = "TYPE_INDEX")
    private Integer typeIndex;

    @Column(name = "MAX_GROUP_SIZE")
    private Integer maxGroupSize;

    /**
     * Lane numbers are kept in a separate table, and LANE_ORDER keeps them in the order given, so
     * lanes need not be ascending.
     */
    @ElementCollection
    @CollectionTable(name = "PLACE_LANES")
    @Column(name = "LANE")
    @OrderColumn(name = "LANE_ORDER")
    private List<Integer> availableLanes = new ArrayList<>();

    /**
     * Used only by the persistence layer
     */
    protected DisciplinePlace() {
    }

    public DisciplinePlace(String name, Competition competition) {
        this.name = name;
        this.competition = competition;
    }

    @Override
    public ID getId() {
        // Wraps the raw id in a new ID on each call. IDs compare by value, so separate calls still
        // give equal results. Before the place is stored this is 0.
        return new ID(id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeIndex(Integer typeIndex) {
        this.typeIndex = typeIndex;
    }

    public Integer getMaxGroupSize() {
        return maxGroupSize;
    }

    public void setMaxGroupSize(Integer maxGroupSize) {
        this.maxGroupSize = maxGroupSize;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes become changes to the stored
     * lanes.
     */
    public List<Integer> getAvailableLanes() {
        return availableLanes;
    }

    public void setAvailableLanes(List<Integer> availableLanes) {
        this.availableLanes = availableLanes;
    }

    /**
     * Holds only the place's own fields, without the database query the full form needs.
     */
    public DisciplinePlaceLightType getLightSoapType() {
        DisciplinePlaceLightType result = new DisciplinePlaceLightType();
        fillSoapType(result);
        return result;
    }

    /**
     * With the disciplines held at the place, in their natural order.
     */
    public DisciplinePlaceType getSoapType() throws PersistenceException {
        DisciplinePlaceType result = new DisciplinePlaceType();
        fillSoapType(result);
        // Copied into a new list so that sorting does not reorder the collection the provider
        // returned.
        List<Disciplin> disciplines = new ArrayList<>(PersistenceProviderImpl.getInstance().getDisciplinesForPlace(this));
        Collections.sort(disciplines);
        for (Disciplin disc : disciplines) {
            result.getAssociatedDisciplines().add(disc.getSoapType());
        }
        return result;
    }

    private void fillSoapType(DisciplinePlaceLightType result) {
        result.setDisciplinePlaceId(getId().getSoapId());
        result.setName(name);
        result.setComment(comment);
        result.setTypeId(typeId);
        // Null stays null instead of becoming 0, so an unset index is kept apart from index 0; for
        // example, 3 becomes BigInteger 3.
        result.setIndexInType(typeIndex == null ? null : BigInteger.valueOf(typeIndex));
        result.setMaxGroupSize(maxGroupSize == null ? null : BigInteger.valueOf(maxGroupSize));
        // Each lane is unboxed for BigInteger.valueOf, so a null element in the list throws a
        // NullPointerException.
        for (Integer lane : availableLanes) {
            result.getAvailableLanes().add(BigInteger.valueOf(lane));
        }
    }

    /**
     * By type, index within the type and name, then by id.
     */
    @Override
    public int compareTo(DisciplinePlace other) {
        // Later keys only decide ties of earlier ones. A place without a type sorts before one of
        // type "track", whatever its name. Places equal in type, index and name are ordered by id,
        // so stored places, whose ids differ, never compare as 0.
        return Comparator.comparing((DisciplinePlace p) -> p.typeId, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(p -> p.typeIndex, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
                .thenComparing(p -> p.name, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(p -> p.id)
                .compare(this, other);
    }
}
