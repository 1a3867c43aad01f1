/*
 * Orders teams by billing club name, with teams that have no billing club placed first. Ties are
 * broken by the parent age-class comparison.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.TeamType;

public class ClubAgeClassTeamSorter extends AgeClassTeamSorter {

    @Override
    public int compare(TeamType team1, TeamType team2) {
        ClubShortType club1 = team1.getBillingClub();
        ClubShortType club2 = team2.getBillingClub();
        if (club1 == null) {
            if (club2 == null) {
                return super.compare(team1, team2);
            } else {
                // A missing club sorts before any named club, so teams without a club come first.
                return -1;
            }
        } else {
            if (club2 == null) {
                return 1;
            } else {
                // Names are compared case-sensitively, and equal names fall through to the parent
                // order.
                int comp =  club1.getName().compareTo(club2.getName());
                if (comp == 0) {
                    return super.compare(team1, team2);
                } else {
                    return comp;
                }
            }
        }
    }

}
