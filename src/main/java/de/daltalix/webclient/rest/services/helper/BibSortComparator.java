package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.TeamType;

import java.text.Collator;
import java.util.Locale;

/**
 * Order of the bib list and of bib generation: by lowest bib (numerically, athletes without bib
 * last), then by age class and team name so that the members of a team stay together (athletes
 * without team first), then by the athlete name order of AthleteSorter.
 */
public class BibSortComparator extends AthleteSorter {

    private final Collator collator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(AthleteType athlete1, AthleteType athlete2) {
        int comp = BibAthleteSorter.compareBibs(athlete1, athlete2);
        if (comp == 0) {
            comp = compareTeams(athlete1.getTeam(), athlete2.getTeam());
        }
        if (comp == 0) {
            comp = super.compare(athlete1, athlete2);
        }
        return comp;
    }

    private int compareTeams(TeamType team1, TeamType team2) {
        if (team1 == null) {
            return team2 == null ? 0 : -1;
        }
        if (team2 == null) {
            return 1;
        }
        int comp = 0;
        if (team1.getAgeClass() != null && team2.getAgeClass() != null) {
            comp = collator.compare(team1.getAgeClass().getName(), team2.getAgeClass().getName());
        }
        if (comp == 0) {
            comp = collator.compare(team1.getName(), team2.getName());
        }
        if (comp == 0) {
            comp = Integer.compare(team1.getTeamId(), team2.getTeamId());
        }
        return comp;
    }
}
