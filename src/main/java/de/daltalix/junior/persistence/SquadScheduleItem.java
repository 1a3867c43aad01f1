/*
 * An entity for one slot of the schedule, plus the logic that groups slots. Two items are linked
 * when they start at the same instant and one of their discipline place mappers refers to the same
 * DisciplinePlace. getLinkedItems finds that group in a given collection, and getSoapType writes
 * the item with its linked items nested one level deep. PersistenceProviderImpl.setScheduleItem
 * runs checkScheduleItemInRange against the competition's schedule start and end after it has
 * placed or moved an item.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * An entry of the schedule: a squad (or none) at a time on one or more discipline places.
 */
@Entity(name = "SquadScheduleItem")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SquadScheduleItem {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "SQUAD_ID")
    private Squad squad;

    /**
     * An ordered many-to-many through a join table: the PLACE_ORDER column keeps the list order
     * across loads, and the same mapper may serve several items.
     */
    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "SCHEDULE_ITEM_PLACES", joinColumns = @JoinColumn(name = "ITEM_ID"),
            inverseJoinColumns = @JoinColumn(name = "MAPPER_ID"))
    @OrderColumn(name = "PLACE_ORDER")
    private List<DisciplinePlaceDisciplineMapper> disciplinePlace = new ArrayList<>();

    /**
     * Both times may be null; the range check and sameTime handle null.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "START_TIME")
    private Date time;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "PLANNED_END")
    private Date plannedEnd;

    /**
     * A new item starts out not printed.
     */
    @Column(name = "PRINTED")
    private boolean printed = false;

    /**
     * Used only by the persistence layer
     */
    protected SquadScheduleItem() {
    }

    public SquadScheduleItem(Squad squad, List<DisciplinePlaceDisciplineMapper> disciplinePlace, Date time, Date plannedEnd) {
        this.squad = squad;
        // The list is copied, so later changes to the caller's list do not reach the item;
        // setDisciplinePlace copies the same way.
        this.disciplinePlace = new ArrayList<>(disciplinePlace);
        this.time = time;
        this.plannedEnd = plannedEnd;
    }

    public ID getId() {
        return new ID(id);
    }

    public Squad getSquad() {
        return squad;
    }

    /**
     * The stored list itself, so changes to it are saved.
     */
    public List<DisciplinePlaceDisciplineMapper> getDisciplinePlace() {
        return disciplinePlace;
    }

    public void setDisciplinePlace(List<DisciplinePlaceDisciplineMapper> disciplinePlace) {
        this.disciplinePlace = new ArrayList<>(disciplinePlace);
    }

    public void setTime(Date time, Date plannedEnd) {
        this.time = time;
        this.plannedEnd = plannedEnd;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    /**
     * The item must start at or after start and end (its planned end, else its start) at or
     * before end. A missing bound is not checked.
     */
    public void checkScheduleItemInRange(Date start, Date end) throws PersistenceException {
        // Without a planned end, the start time stands for the end. Example with a range of 9:00
        // to 12:00: an item at 8:30 fails, one at 11:00 with no planned end passes, one at 11:00
        // ending 12:30 fails, and one ending exactly at 12:00 passes, because after is strict.
        Date itemEnd = plannedEnd != null ? plannedEnd : time;
        if ((start != null && time != null && time.before(start)) || (end != null && itemEnd != null && itemEnd.after(end))) {
            throw new PersistenceException(KnownExceptions.INVALID_SCHEDULE_RANGE);
        }
    }

    /**
     * The items among the given ones (this one included) that start at the same time on one of
     * this item's discipline places.
     */
    public List<SquadScheduleItem> getLinkedItems(Collection<SquadScheduleItem> items) {
        List<SquadScheduleItem> result = new ArrayList<>();
        for (SquadScheduleItem item : items) {
            // Identity, not equality, selects this item, so a different object for the same row
            // joins only through the time and place test.
            if (item == this || (sameTime(item.time, time) && sharesPlace(item))) {
                result.add(item);
            }
        }
        // This item is always in the result; when the collection lacked it, it is put first.
        if (!result.contains(this)) {
            result.add(0, this);
        }
        return result;
    }

    private boolean sharesPlace(SquadScheduleItem other) {
        for (DisciplinePlaceDisciplineMapper mapper : disciplinePlace) {
            for (DisciplinePlaceDisciplineMapper otherMapper : other.disciplinePlace) {
                // This compares the places behind the mappers, so two mappers for different
                // disciplines on the same place count as shared.
                if (mapper.getDisciplinePlace().equals(otherMapper.getDisciplinePlace())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameTime(Date a, Date b) {
        // Instants are compared in milliseconds. Two null times are equal; one null time is not.
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    /**
     * The item with its places and, as linkedWith, the other items linked to it among the given
     * ones (without their own links).
     */
    public ScheduleItemType getSoapType(List<SquadScheduleItem> items) throws PersistenceException {
        ScheduleItemType result = getSoapTypeWithoutLinks();
        for (SquadScheduleItem linked : getLinkedItems(items)) {
            // Linked items are written without their own links, so two items linked to each other
            // do not recurse into each other.
            if (linked != this) {
                result.getLinkedWith().add(linked.getSoapTypeWithoutLinks());
            }
        }
        return result;
    }

    private ScheduleItemType getSoapTypeWithoutLinks() throws PersistenceException {
        ScheduleItemType result = new ScheduleItemType();
        result.setScheduleItemId(getId().getSoapId());
        result.setTime(Competition.toXmlCalendar(time));
        result.setPlannedEnd(Competition.toXmlCalendar(plannedEnd));
        if (squad != null) {
            // Squad.getSoapType queries the squad's teams, so this needs an open transaction.
            result.setSquad(squad.getSoapType());
        }
        for (DisciplinePlaceDisciplineMapper mapper : disciplinePlace) {
            result.getDisciplinePlace().add(mapper.getSoapType());
        }
        result.setPrinted(printed);
        return result;
    }
}
