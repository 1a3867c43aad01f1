/*
 * Athlete comparator that puts the bib key in front of the inherited name order. compareBibs is
 * package-visible and static, so BibSortComparator applies the same bib rule and then adds its own
 * tie-breaks.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.daltalix.junior.AthleteType;

import java.util.List;

/**
 * Orders athletes by their lowest bib, athletes without a bib last; equal bibs and athletes
 * without bib fall back to the name order of AthleteSorter.
 */
public class BibAthleteSorter extends AthleteSorter {

    @Override
    public int compare(AthleteType athlete1, AthleteType athlete2) {
        int comp = compareBibs(athlete1, athlete2);
        if (comp == 0) {
            comp = super.compare(athlete1, athlete2);
        }
        return comp;
    }

    /**
     * Compares the lowest bibs numerically, e.g. 9 before 10. An athlete without a bib sorts after
     * every athlete with one; two athletes without a bib compare equal.
     */
    static int compareBibs(AthleteType athlete1, AthleteType athlete2) {
        Integer bib1 = getLowestBib(athlete1.getBib());
        Integer bib2 = getLowestBib(athlete2.getBib());
        if (bib1 == null) {
            // Example: bib lists [] and [5] give null and 5, so the first athlete returns 1 and
            // sorts after the second.
            return bib2 == null ? 0 : 1;
        }
        if (bib2 == null) {
            return -1;
        }
        return Integer.compare(bib1, bib2);
    }

    /**
     * Linear scan for the minimum; an empty list yields null, which compareBibs treats as no bib.
     * Example: bibs [12, 7, 30] give 7.
     */
    private static Integer getLowestBib(List<Integer> bibs) {
        Integer lowest = null;
        for (Integer bib : bibs) {
            if (lowest == null || bib < lowest) {
                lowest = bib;
            }
        }
        return lowest;
    }
}
