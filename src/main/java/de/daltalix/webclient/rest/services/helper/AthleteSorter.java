/*
 * Base athlete comparator. BibAthleteSorter and BibSortComparator extend it and call its compare
 * as their last tie-breaker.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AthleteType;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders athletes by surname, then given name, in German alphabetical order (umlauts next to their
 * base letters), and finally by athlete id so that the order is total.
 */
public class AthleteSorter implements Comparator<AthleteType> {

    private final Collator collator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(AthleteType athlete1, AthleteType athlete2) {
        int comp = collator.compare(athlete1.getName().getSurName(), athlete2.getName().getSurName());
        if (comp == 0) {
            comp = collator.compare(athlete1.getName().getGivenName(), athlete2.getName().getGivenName());
        }
        if (comp == 0) {
            // Without the id step, two athletes with identical names would compare equal, and a
            // sorted set or map built with this comparator would keep only one of them.
            comp = Integer.compare(athlete1.getAthleteId(), athlete2.getAthleteId());
        }
        return comp;
    }
}
