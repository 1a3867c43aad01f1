/*
 * Pairs an athlete with that athlete's discipline registrations. Participants are ordered by their
 * athletes, using a single AthleteTeamOrderIndexSorter shared by all instances.
 */
package de.daltalix.webclient.rest.services.classes;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.webclient.rest.services.helper.AthleteTeamOrderIndexSorter;

import java.util.Comparator;
import java.util.List;

public class RegisteredParticipant implements Comparable<RegisteredParticipant>
{
    /**
     * Created once and reused by every compareTo call across all instances.
     */
    private static final Comparator<AthleteType> sorter = new AthleteTeamOrderIndexSorter();

    private AthleteType athlete;
    private List<DisciplineRegistration> registrations;

    public AthleteType getAthlete ()
    {
        return athlete;
    }

    public void setAthlete (AthleteType athlete)
    {
        this.athlete = athlete;
    }

    public List<DisciplineRegistration> getRegistrations ()
    {
        return registrations;
    }

    public void setRegistrations (List<DisciplineRegistration> registration)
    {
        this.registrations = registration;
    }

    @Override
    public int compareTo (RegisteredParticipant oth)
    {
        // Delegates entirely to the sorter with the two athletes; registrations play no part in
        // the order.
        return sorter.compare(getAthlete(), oth.getAthlete());
    }
}
