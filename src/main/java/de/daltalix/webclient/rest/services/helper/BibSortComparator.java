/*
 * Athlete comparator for bib order. It places a team step between the bib rule shared with
 * BibAthleteSorter and the name order inherited from AthleteSorter.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.TeamType;

import java.util.Comparator;

/**
 * Order of the bib list and of bib generation: by lowest bib (numerically, athletes without bib
 * last), then by team in the order of AgeClassTeamSorter so that the members of a team stay
 * together (athletes without team first), then by the athlete name order of AthleteSorter.
 */
public class BibSortComparator extends AthleteSorter {

    /**
     * nullsFirst wraps the team sorter, so athletes whose getTeam returns null compare before any
     * team instead of passing null into AgeClassTeamSorter.
     */
    private final Comparator<TeamType> teamComparator = Comparator.nullsFirst(new AgeClassTeamSorter());

    @Override
    public int compare(AthleteType athlete1, AthleteType athlete2) {
        int comp = BibAthleteSorter.compareBibs(athlete1, athlete2);
        if (comp == 0) {
            // Example: two athletes without a bib tie on compareBibs and are then grouped by their
            // team before their names are compared.
            comp = teamComparator.compare(athlete1.getTeam(), athlete2.getTeam());
        }
        if (comp == 0) {
            comp = super.compare(athlete1, athlete2);
        }
        return comp;
    }
}
