/*
 * Stores a competition's age class as a database entity that is also written to XML, holding its
 * name, team price, participant limits, external system id and two mode flags. The constructor
 * cleans the name and draws a custom id from the competition. The three constraint getters rebuild
 * their constraints from the deprecated integer columns when a row has no embedded values.
 * getSoapType reads through these getters, so the legacy fallbacks and null-to-false defaults
 * reach the export. Two age classes are equal when they have the same name and competition.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AgeClassInterface;
import de.daltalix.junior.persistence.core.ApjDataBaseObjectWithCustomId;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.jaxb.IDAdapter;
import de.daltalix.junior.tools.CharTool;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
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

import java.util.Objects;

@Entity(name = "AgeClass")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(value = XmlAccessType.FIELD)
public class AgeClass
        implements
        AgeClassInterface,
        ApjDataBaseObjectWithCustomId,
        ExternalCompetitionSystemMapable
{
    /**
     * Starts at 0 until the table generator assigns a value; written to XML as an ID attribute
     * through IDAdapter and exposed by getId wrapped in ID.
     */
    @Id
    @GeneratedValue(strategy= GenerationType.TABLE)
    @XmlAttribute()
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @Column(name = "NAME")
    private String name;

    @XmlIDREF()
    @ManyToOne()
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    @Column(name="TEAMPRICE")
    private float pricePerTeam = 0.0f;

    /**
     * Read only by the fallback in getTeamPartConstraints; the constructor sets it to 0, which
     * getLegacyMinValue reads as no limit.
     */
    @Column(name="MINTEAMMEM")
    @Deprecated
    private Integer minTeamMembers = null; // superseded by teamPartConstraints

    /**
     * Read only by the fallback in getTeamPartConstraints; the constructor sets it to -1, which
     * getLegacyMaxValue reads as no limit.
     */
    @Column(name="MAXTEAMMEM")
    @Deprecated
    private Integer maxTeamMembers = null; // superseded by teamPartConstraints

    /**
     * Stays null when the age class is built without a competition; exported as the barcode.
     */
    @Column(name = "CUSTOM_ID")
    private Integer customId = null;

    /**
     * Supplies the lower bound for both the male and the female fallback constraints.
     */
    @Column(name = "MIN_GENK")
    @Deprecated
    private Integer minMembersPerGender = null;

    @Column(name = "MAX_MALE")
    @Deprecated
    private Integer maxMaleMembers = null;

    @Column(name = "MAX_FEMALE")
    @Deprecated
    private Integer maxFemaleMembers = null;

    /**
     * Each of the three embedded constraints overrides both column names, so three instances of
     * the same embeddable map to separate columns.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "MALE_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "MALE_PART_MIN")),
    })
    private IntegerConstraints maleParticipantConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "FEMALE_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "FEMALE_PART_MIN")),
    })
    private IntegerConstraints femaleParticipantConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "TEAM_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "TEAM_PART_MIN")),
    })
    private IntegerConstraints teamPartConstraints;

    @Column(name = "EXT_CS_ID")
    private String extCSId;

    @Column(name = "MAX_DISC_PER_PART")
    private Integer maxDisciplinesPerParticipant = null;

    /**
     * Nullable so that rows without a value read as false in isAllRegisteredMode.
     */
    @Column(name = "ALL_REG_MODE")
    private Boolean allRegisteredMode = null;

    @Column(name = "READ_ONLY_SCHEDULE")
    private Boolean readonlySchedule;

    /**
     * Used only by the persistence layer
     */
    protected AgeClass()
    {
        // Nothing to do
    }

    /**
     * The name is set first, so an empty name throws before any other field is filled.
     * teamPartConstraints is left null here, so its getter falls back to the legacy values 0 and
     * -1 and returns a constraint with both bounds null.
     */
    public AgeClass(String name, Competition competition) throws PersistenceException
    {
        setName(name);
        this.competition = competition;
        //  legacy
        this.pricePerTeam = 0.0f;
        this.minTeamMembers = 0;
        this.maxTeamMembers = -1;
        //  new
        if (getCompetition() != null)
        {
            // The id comes from the competition and is keyed by the runtime class of this object.
            this.customId = getCompetition().generateNextCustomId(getClass());
        }
        this.allRegisteredMode = false;
        this.readonlySchedule = false;
        maleParticipantConstraints = new IntegerConstraints();
        femaleParticipantConstraints = new IntegerConstraints();
    }

    @Override
    public Integer getCustomId()
    {
        return customId;
    }

    @Override
    public Competition getCompetition()
    {
        return competition;
    }

    @Override
    public ID getId()
    {
        return new ID(id);
    }

    public float getPricePerTeam()
    {
        return pricePerTeam;
    }

    public IntegerConstraints getMaleParticipantConstraints()
    {
        // The built constraint is stored in the field, so later calls return the same instance.
        // Example: maxMaleMembers 5 and minMembersPerGender 0 give max 5 and min null.
        if (maleParticipantConstraints == null)
        {   // legacy data
            maleParticipantConstraints = new IntegerConstraints();
            maleParticipantConstraints.setMaxValue(getLegacyMaxValue(maxMaleMembers));
            maleParticipantConstraints.setMinValue(getLegacyMinValue(minMembersPerGender));
        }
        return maleParticipantConstraints;
    }

    public IntegerConstraints getFemaleParticipantConstraints()
    {
        if (femaleParticipantConstraints == null)
        {   // legacy data
            femaleParticipantConstraints = new IntegerConstraints();
            femaleParticipantConstraints.setMaxValue(getLegacyMaxValue(maxFemaleMembers));
            femaleParticipantConstraints.setMinValue(getLegacyMinValue(minMembersPerGender));
        }
        return femaleParticipantConstraints;
    }

    public IntegerConstraints getTeamPartConstraints()
    {
        // Example for a new age class: maxTeamMembers -1 and minTeamMembers 0 give a constraint
        // with max null and min null.
        if (teamPartConstraints == null)
        {   // legacy data
            teamPartConstraints = new IntegerConstraints();
            teamPartConstraints.setMaxValue(getLegacyMaxValue(maxTeamMembers));
            teamPartConstraints.setMinValue(getLegacyMinValue(minTeamMembers));
        }
        return teamPartConstraints;
    }

    /**
     * Any negative value means no upper bound: -1 gives null, while 0 stays 0 and is kept as a
     * real maximum.
     */
    private Integer getLegacyMaxValue(Integer value)
    {
        if (value == null)
        {
            return null;
        }
        if (value < 0)
        {
            return null;
        }
        return value;
    }

    /**
     * Only zero is turned into null here; a negative value such as -3 is returned unchanged.
     */
    private Integer getLegacyMinValue(Integer value)
    {
        if (value == null)
        {
            return null;
        }
        if (value.equals(0))
        {   // zero was the legacy value for no constraint
            return null;
        }
        return value;
    }

    public void setPricePerTeam(float pricePerTeam)
    {
        this.pricePerTeam = pricePerTeam;
    }

    @Override
    public AgeClassType getSoapType()
    {
        // The name is read from the field directly, while all other values go through getters so
        // legacy defaults apply.
        AgeClassType result = new AgeClassType();
        result.setName(this.name);
        result.setAgeClassId(getId().getSoapId());
        result.setBillingPricePerTeam(getPricePerTeam());
        result.setBarcode(getCustomId());
        result.setTeamParticipantsConstraints(getTeamPartConstraints().getSoapType());
        result.setMaleParticipantsConstraints(getMaleParticipantConstraints().getSoapType());
        result.setFemaleParticipantsConstraints(getFemaleParticipantConstraints().getSoapType());
        result.setExternalCompetitionSystemId(getExternalCompetitionSystemId());
        result.setMaxDisciplinesPerParticipant(getMaxDisciplinesPerParticipant());
        result.setAllParticipantsAreRegisteredAutomatically(isAllRegisteredMode());
        result.setReadOnlySchedule(getReadonlySchedule());

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Ids are ignored, so two age classes with the same name in the same competition are
        // equal. The competitions are compared null-safely, but the name is not.
        if (obj instanceof AgeClass)
        {
            return
                    Objects.equals(((AgeClass)obj).competition, competition) &&
                            ((AgeClass)obj).getName().equals(getName());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, combined with XOR.
        return getName().hashCode() ^ Objects.hashCode(competition);
    }


    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name) throws PersistenceException
    {
        // The stored name is the cleaned one; a name that is empty after cleaning is rejected like
        // a null name.
        String cleanName = CharTool.removeIllegalChars(name);
        if ((cleanName == null) || "".equals(cleanName))
        {
            throw new PersistenceException(KnownExceptions.EMPTY_AGE_CLASS_NAME);
        }
        this.name = cleanName;
    }

    @Override
    public String getExternalCompetitionSystemId()
    {
        return extCSId;
    }

    @Override
    public void setExternalCompetitionSystemId(String id)
    {
        extCSId = id;
    }

    public Integer getMaxDisciplinesPerParticipant()
    {
        return maxDisciplinesPerParticipant;
    }

    public void setMaxDisciplinesPerParticipant(Integer maxDisciplinesPerParticipant)
    {
        this.maxDisciplinesPerParticipant = maxDisciplinesPerParticipant;
    }

    /**
     * If set, all participants included in this age class get automatically assigned to all disciplines of the corresponding age class
     * @param allRegisteredMode
     */
    public void setAllRegisteredMode(boolean allRegisteredMode)
    {
        this.allRegisteredMode = allRegisteredMode;
    }

    public boolean isAllRegisteredMode()
    {
        // Rows without a value in this column read as false.
        if (allRegisteredMode == null)
        {
            return false;
        }
        return allRegisteredMode;
    }

    /**
     * Takes a Boolean, so null can be stored; getReadonlySchedule then returns false.
     */
    public void setReadonlySchedule(Boolean readonlySchedule)
    {
        this.readonlySchedule = readonlySchedule;
    }

    public boolean getReadonlySchedule()
    {
        if (readonlySchedule == null)
        {   // legacy data
            return false;
        }
        return readonlySchedule;
    }
}
