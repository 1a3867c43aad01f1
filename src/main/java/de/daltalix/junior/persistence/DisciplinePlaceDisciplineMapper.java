/*
 * Stores the assignment of one discipline to one discipline place as a database entity that is
 * also written to XML, along with the heat numbers run at that place. The constructor rejects a
 * discipline and place from different competitions. Equality uses the place and discipline, and
 * sorting orders by discipline first and then place. getSoapType builds the export with sorted
 * heats and, when the discipline has one, age class details.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.jaxb.IDAdapter;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

@Entity (name = "DiscPlaceDiscMapper")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(value = XmlAccessType.FIELD)
public class DisciplinePlaceDisciplineMapper
        implements ApjDataBaseObject, Comparable<DisciplinePlaceDisciplineMapper>
{
    // Starts at 0 until the table generator assigns a value; written to XML as an ID attribute
    // through IDAdapter.
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
	@XmlAttribute()
	@XmlID
	@XmlJavaTypeAdapter(IDAdapter.class)
	private Long id = 0L;

    @XmlIDREF()
    @ManyToOne
    @JoinColumn(name = "DISC_PLACE")
    private DisciplinePlace place;

    @XmlIDREF()
    @ManyToOne
    @JoinColumn(name = "DISC")
    private Disciplin discipline;

    // Kept as a separate element collection; legacy rows load it as null, which getHeats replaces
    // with an empty list.
    @Column(name = "ASSIGNED_HEATS")
    @ElementCollection
    private List<Integer> heats;


    public DisciplinePlaceDisciplineMapper(DisciplinePlace place, Disciplin discipline)
            throws PersistenceException
    {
        // Both sides must report equal competitions; otherwise the exception names the discipline
        // and the place.
        if (!discipline.getCompetition().equals(place.getCompetition()))
        {
            throw new PersistenceException(KnownExceptions.DISC_PLACE_COMPETITION_MISMATCH_P2,
                    discipline.getName(),
                    place.getName()
            );
        }
        this.discipline = discipline;
        this.place = place;
    }

    // Sets no fields and skips the competition check.
    DisciplinePlaceDisciplineMapper()
    {
        // Nothing to do
    }

    public Disciplin getDiscipline()
    {
        return discipline;
    }

    public DisciplinePlace getDisciplinePlace()
    {
        return place;
    }

    @Override
    public ID getId()
    {
        return new ID(id);
    }

    @Override
    public Competition getCompetition()
    {
        // Taken from the discipline; the constructor ensured the place has the same competition.
        return getDiscipline().getCompetition();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof DisciplinePlaceDisciplineMapper)
        {
            return getDisciplinePlace().equals(((DisciplinePlaceDisciplineMapper) o).getDisciplinePlace())
                    && getDiscipline().equals(((DisciplinePlaceDisciplineMapper) o).getDiscipline());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Built from the ids of place and discipline, while equals compares the objects
        // themselves.
        return getDisciplinePlace().getId().hashCode() ^ getDiscipline().getId().hashCode();
    }

    @Override
    public String getName()
    {
        // Example: place "Pool" and discipline "100m" give "Pool:100m".
        return place.getName() + ":" + discipline.getName();
    }

    public PlaceOfDisciplineType getSoapType() throws PersistenceException
    {
        PlaceOfDisciplineType result = new PlaceOfDisciplineType();
        result.setId(getId().getSoapId());
        result.setDiscipline(getDiscipline().getSoapType());
        result.setPlace(getDisciplinePlace().getLightSoapType());
        // getHeats returns the stored list itself, so this sort reorders the entity's own heats.
        // Example: [3, 1, 2] is exported as 1, 2, 3 as BigInteger values.
        List<Integer> sortedHeats = getHeats();
        Collections.sort(sortedHeats);
        for (Integer heatNo : sortedHeats)
        {
            result.getAssignedHeats().add(BigInteger.valueOf(heatNo));
        }
        AgeClass ageClass = getDiscipline().getAgeClass();
        // A discipline without an age class leaves the three age class fields of the result unset.
        if (ageClass != null)
        {   // null is a valid age class
            result.setAgeClassName(ageClass.getName());
            result.setAgeClassAllRegMode(ageClass.isAllRegisteredMode());
            result.setAgeClassReadOnlySchedule(ageClass.getReadonlySchedule());
        }
        return result;
    }

    @Override
    public int compareTo(DisciplinePlaceDisciplineMapper other)
    {
        // Ties on the discipline fall back to the place, so two mappings compare as 0 only when
        // both parts compare as 0.
        int comp = getDiscipline().compareTo(other.getDiscipline());
        if (comp == 0)
        {   // Discipline is the same
            comp = getDisciplinePlace().compareTo(other.getDisciplinePlace());
        }
        return comp;
    }

    public List<Integer> getHeats()
    {
        if (heats == null)
        {   // legacy data
            heats = new ArrayList<>();
        }
        return heats;
    }
}
