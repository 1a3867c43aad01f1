/*
 * Competition is a persisted, XML-mappable entity for one event: a name, a date, a price per
 * athlete and an optional schedule window. It also owns the per-class counters behind custom ids.
 * Other entities call generateNextCustomId from their constructors, so each new object of a class
 * gets the next number within its competition, and the updated map is stored with the competition.
 * getSoapType converts the dates through toXmlCalendar, which maps null to null. equals compares
 * name and date while hashCode uses only the name, so competitions that are equal always land in
 * the same hash bucket.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A competition on one date. Every other object belongs to exactly one competition. Two
 * competitions with the same name and date are the same competition.
 */
@Entity(name = "Competition")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Competition {

    /**
     * Stays 0 until the persistence layer assigns a generated id; getId wraps whatever value is
     * current.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @Column(name = "NAME")
    private String name;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "COMP_DATE")
    private Date date;

    /**
     * Defaults to 0; it can be set here but is not part of the output of getSoapType.
     */
    @Column(name = "PRICE_PER_ATHLETE")
    private float pricePerAthlete = 0.0f;

    @Column(name = "SCHEDULE_DISABLED")
    private boolean scheduleDisabled = false;

    /**
     * The schedule start and end are sent to SOAP as XML calendars, or as null when unset.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "SCHEDULE_START")
    private Date scheduleStart;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "SCHEDULE_END")
    private Date scheduleEnd;

    /**
     * The last custom id handed out, per simple class name of the objects that carry one.
     */
    @ElementCollection
    @CollectionTable(name = "COMP_CUSTOM_IDS")
    @MapKeyColumn(name = "ITEM_CLASS")
    @Column(name = "LAST_ID")
    private Map<String, Integer> lastCustomIds = new HashMap<>();

    /**
     * Used only by the persistence layer
     */
    protected Competition() {
    }

    public Competition(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public ID getId() {
        return new ID(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPricePerAthlete(float pricePerAthlete) {
        this.pricePerAthlete = pricePerAthlete;
    }

    public boolean isScheduleDisabled() {
        return scheduleDisabled;
    }

    public void setScheduleDisabled(boolean scheduleDisabled) {
        this.scheduleDisabled = scheduleDisabled;
    }

    public Date getScheduleStart() {
        return scheduleStart;
    }

    public void setScheduleStart(Date scheduleStart) {
        this.scheduleStart = scheduleStart;
    }

    public Date getScheduleEnd() {
        return scheduleEnd;
    }

    public void setScheduleEnd(Date scheduleEnd) {
        this.scheduleEnd = scheduleEnd;
    }

    /**
     * Hands out the next custom id (barcode) for objects of the given class, counting from 1 per
     * class and competition.
     */
    public Integer generateNextCustomId(Class<?> itemClass) {
        // A class seen for the first time starts from the default 0, so the first call returns 1
        // and the second returns 2. Two classes with the same simple name share one counter.
        Integer next = lastCustomIds.getOrDefault(itemClass.getSimpleName(), 0) + 1;
        // The new value must be written back before returning, or the next call would hand out the
        // same id again.
        lastCustomIds.put(itemClass.getSimpleName(), next);
        return next;
    }

    public CompetitionType getSoapType() {
        CompetitionType result = new CompetitionType();
        result.setId(getId().getSoapId());
        result.setName(name);
        result.setDate(toXmlCalendar(date));
        result.setScheduleDisabled(scheduleDisabled);
        result.setScheduleStart(toXmlCalendar(scheduleStart));
        result.setScheduleEnd(toXmlCalendar(scheduleEnd));
        return result;
    }

    /**
     * null stays null.
     */
    static XMLGregorianCalendar toXmlCalendar(Date date) {
        if (date == null) {
            return null;
        }
        // The calendar uses the default time zone, so the XML value carries that zone's offset.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        try {
            // A new factory is obtained on each call, and its checked configuration exception is
            // rethrown unchecked so getSoapType need not declare it.
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Competition) {
            // Compared by time value, as a date read back from the database may be a Timestamp.
            Date otherDate = ((Competition) obj).getDate();
            // Names are compared null-safely. A null date equals only another null date, and two
            // non-null dates must have the same millisecond value.
            return Objects.equals(((Competition) obj).getName(), name)
                    && (date == null ? otherDate == null : otherDate != null && date.getTime() == otherDate.getTime());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the name goes into the hash, which fits equals because equal competitions always
        // have equal names.
        return Objects.hashCode(name);
    }
}
