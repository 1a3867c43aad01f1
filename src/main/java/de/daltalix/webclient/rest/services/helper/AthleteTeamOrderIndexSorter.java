/*
 * Orders athletes by ascending team order index, and falls back to the parent sorter's comparison
 * when two athletes share an index.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AthleteType;

public class AthleteTeamOrderIndexSorter extends AthleteSorter {

    @Override
    public int compare(AthleteType athlete1, AthleteType athlete2) {
        int comp = Integer.compare(athlete1.getTeamOrderIndex(), athlete2.getTeamOrderIndex());
        if (comp == 0) {
            comp = super.compare(athlete1, athlete2);
        }
        return comp;
    }
}
