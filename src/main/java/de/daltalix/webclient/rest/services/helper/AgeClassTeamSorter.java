/*
 * Team comparator that chains three keys. Each key is consulted only when all earlier keys tie, so
 * compare returns zero only for teams with equal age class name, equal name and equal id.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.TeamType;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders teams by age class name (teams without age class first), then by team name, in German
 * alphabetical order, and finally by team id.
 */
public class AgeClassTeamSorter implements Comparator<TeamType> {

    /**
     * A German collator ranks words by their base letters first, so "Ärzte" sorts next to "Arzt"
     * rather than after "Z" as it would with String.compareTo.
     */
    private final Collator collator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(TeamType team1, TeamType team2) {
        AgeClassType ageClass1 = team1.getAgeClass();
        AgeClassType ageClass2 = team2.getAgeClass();
        int comp;
        if (ageClass1 == null) {
            // Two teams without an age class tie here and go on to the name comparison.
            comp = ageClass2 == null ? 0 : -1;
        } else if (ageClass2 == null) {
            comp = 1;
        } else {
            comp = collator.compare(ageClass1.getName(), ageClass2.getName());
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
