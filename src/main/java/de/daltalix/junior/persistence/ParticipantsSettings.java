/*
 * Persistent set of heat-distribution options tied one-to-one to a discipline: three grouping
 * flags, a flag for filling the fastest heats first, and a sorting string. The flags are read one
 * by one but written only together, through setValues. setValues reports whether anything changed.
 */
package de.daltalix.junior.persistence;

import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Objects;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * How the participants of a discipline are distributed to heats: grouped by gender, team or age
 * class, fastest heats filled first, and in which order.
 */
@Entity(name = "ParticipantsSettings")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ParticipantsSettings {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @OneToOne
    @JoinColumn(name = "DISC_ID")
    private Disciplin disciplin;

    /**
     * Primitive booleans, so a new settings object starts with every grouping and the
     * fastest-heats option off.
     */
    @Column(name = "GENDER_GROUP")
    private boolean genderGroup;

    @Column(name = "TEAM_GROUP")
    private boolean teamGroup;

    @Column(name = "AGE_CLASS_GROUP")
    private boolean ageClassGroup;

    @Column(name = "FILL_FASTEST_HEATS")
    private boolean fillFastestHeats;

    /**
     * Free text whose meaning is left to the code that distributes participants. It is null until
     * setValues is called.
     */
    @Column(name = "SORTING")
    private String sorting;

    /**
     * Used only by the persistence layer
     */
    protected ParticipantsSettings() {
    }

    public ParticipantsSettings(Disciplin disciplin) {
        this.disciplin = disciplin;
    }

    public boolean isGenderGroup() {
        return genderGroup;
    }

    public boolean isTeamGroup() {
        return teamGroup;
    }

    public boolean isAgeClassGroup() {
        return ageClassGroup;
    }

    public boolean isFillFastestHeats() {
        return fillFastestHeats;
    }

    public String getSorting() {
        return sorting;
    }

    /**
     * Returns whether any value changed.
     */
    public boolean setValues(boolean genderGroup, boolean teamGroup, boolean ageClassGroup, boolean fillFastestHeats, String sorting) {
        // Computed before the fields are overwritten, because afterwards every comparison would be
        // equal. Objects.equals lets a null sorting compare without error: null against null is no
        // change, and null against "A" is a change.
        boolean changed = this.genderGroup != genderGroup || this.teamGroup != teamGroup || this.ageClassGroup != ageClassGroup
                || this.fillFastestHeats != fillFastestHeats || !Objects.equals(this.sorting, sorting);
        // All five fields are written even when nothing changed; the return value, not the writes,
        // tells the caller.
        this.genderGroup = genderGroup;
        this.teamGroup = teamGroup;
        this.ageClassGroup = ageClassGroup;
        this.fillFastestHeats = fillFastestHeats;
        this.sorting = sorting;
        return changed;
    }
}
