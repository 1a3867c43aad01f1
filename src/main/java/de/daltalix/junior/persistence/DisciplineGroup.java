/*
 * Stores a set of disciplines from one competition as a database entity that is also written to
 * XML, together with a start-recommended flag and team, male and female participant limits. The
 * constructor checks that all disciplines share a competition, and getCompetition relies on that
 * by reading only the first discipline. Equality and hash depend only on which disciplines are in
 * the group, not on the id or the limits. getSoapType exports the flags, limits and the
 * disciplines in their natural sort order.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

@Entity(name = "DisciplineGroup")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(value = XmlAccessType.FIELD)
public class DisciplineGroup implements ApjDataBaseObject
{
    /**
     * Starts at 0 until the table generator assigns a value; written to XML as an ID attribute
     * through IDAdapter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id          = 0L;

    @Column(name = "START_REC")
    private boolean startRecommended;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "TEAM_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "TEAM_PART_MIN")),})
    private IntegerConstraints teamPartConstraints;

    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "maxValue", column = @Column(name = "MALE_PART_MAX")),
                         @AttributeOverride(name = "minValue", column = @Column(name = "MALE_PART_MIN"))})
    private IntegerConstraints maleParticipantsConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "FEMALE_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "FEMALE_PART_MIN")),
    })
    private IntegerConstraints femaleParticipantsConstraints;


    /**
     * The join column lives on the discipline side; in XML each discipline is written as an ID
     * reference.
     */
    @XmlIDREF
    @OneToMany
    @JoinColumn(name="DISCIPLINE_GROUP")
    private Collection<Disciplin> disciplines;

    /**
     * The passed collection is stored as given, not copied, and then validated; on a mismatch the
     * constructor throws.
     */
    public DisciplineGroup(Collection<Disciplin> disciplines, boolean startRecommended) throws PersistenceException
    {
        this.startRecommended = startRecommended;
        this.disciplines = disciplines;
        validateDisciplines();
    }

    /**
     * Leaves every field unset and runs no validation.
     */
    DisciplineGroup()
    {
    }

    private void validateDisciplines() throws PersistenceException
    {
        // Holds the competition of the first discipline; every later discipline must equal it. An
        // empty collection passes. Example: disciplines in competitions X, X, Y throw on the
        // third, and the message carries getName.
        Competition comp = null;
        for (Disciplin disc:getDisciplines())
        {
            if (comp == null)
            {
                comp = disc.getCompetition();
            }
            else if(!comp.equals(disc.getCompetition()))
            {
                throw new PersistenceException(KnownExceptions.DISC_GROUP_COMPETITION_MISMATCH_P1, getName());
            }
        }
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DisciplineGroup)
        {
            // Mutual containsAll compares contents regardless of order, so [a, b] equals [b, a],
            // and duplicates are not counted.
            if (! getDisciplines().containsAll(((DisciplineGroup) obj).getDisciplines()))
			{
				return false;
			}
            return ((DisciplineGroup) obj).getDisciplines().containsAll(getDisciplines());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // XOR over the discipline hashes, starting from a fixed seed; as in equals, the order of
        // the disciplines does not change the result.
        int hashcode = 0x0D;
        for (Disciplin disc:getDisciplines())
        {
            hashcode ^= disc.hashCode();
        }
        return hashcode;
    }

    @Override
    public String getName()
    {
        // Example: disciplines named Run and Jump give "[Run, Jump]", in the iteration order of
        // the collection.
        List<String> discNames = getDisciplines().stream()
                .map(Disciplin::getName)
                .collect(Collectors.toList());
        return discNames.toString();
    }

    @Override
    public ID getId()
    {
        return new ID(id);
    }

    @Override
    public Competition getCompetition() throws PersistenceException
    {
        // The validation in the constructor makes the first discipline's competition stand for the
        // whole group. An empty group throws an unchecked exception rather than
        // PersistenceException.
        Iterator<Disciplin> it = getDisciplines().iterator();
        if (!it.hasNext())
		{
			throw new RuntimeException("Technical Error: Disciplinegroup without Disciplines: " + getId());
		}
        return it.next().getCompetition();
    }

    public boolean isStartRecommended()
    {
        return startRecommended;
    }

    public void setStartRecommended(boolean startRecommended)
    {
        this.startRecommended = startRecommended;
    }

    public IntegerConstraints getTeamPartConstraints()
    {
        // Unlike AgeClass, there is no legacy fallback here: a missing value becomes a constraint
        // with both bounds null.
        if (teamPartConstraints == null)
        {
            teamPartConstraints = new IntegerConstraints();
        }
        return teamPartConstraints;
    }

    public IntegerConstraints getMaleParticipantsConstraints()
    {
        if (maleParticipantsConstraints == null)
        {
            maleParticipantsConstraints = new IntegerConstraints();
        }
        return maleParticipantsConstraints;
    }

    public IntegerConstraints getFemaleParticipantsConstraints()
    {
        if (femaleParticipantsConstraints == null)
        {
            femaleParticipantsConstraints = new IntegerConstraints();
        }
        return femaleParticipantsConstraints;
    }

    public Collection<Disciplin> getDisciplines()
    {
        return disciplines;
    }

    public DisciplineGroupType getSoapType() throws PersistenceException
    {
        DisciplineGroupType result = new DisciplineGroupType();
        result.setStartRecommended(isStartRecommended());
        result.setTeamParticipantsConstraints(getTeamPartConstraints().getSoapType());
        result.setMaleParticipantsConstraints(getMaleParticipantsConstraints().getSoapType());
        result.setFemaleParticipantsConstraints(getFemaleParticipantsConstraints().getSoapType());
        result.setDisciplineGroupId(getId().getSoapId());

        // Copied into a new list before sorting, so the stored collection keeps its order; the
        // sort uses the natural ordering of Disciplin.
        List<Disciplin> sortedDiscs = new ArrayList<>(getDisciplines());
        Collections.sort(sortedDiscs);
        result.getDisciplines().addAll
                (
                        sortedDiscs.stream()
                                .map(Disciplin::getSoapType)
                                .collect(Collectors.toList())
                );
        return result;
    }
}
