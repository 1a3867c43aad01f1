/*
 * Config holder for height lists, read through getters only. The default count and the special
 * lists stand side by side; matching a special list to a class and team type is left to the code
 * that reads them.
 */
package de.daltalix.webclient.config.classes;

import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;

import java.util.List;

/**
 * Height lists of the height disciplines: the number of heights a list offers by default, and the
 * lists that replace a template's list for certain competition classes and team types.
 */
public class HeightListConfig {
    /**
     * Number of heights offered when no special list applies.
     */
    private Integer numberOfHeights;
    private List<SpecialHeightListConfig> specialHeightLists;

    /**
     * A height list (heights in cm) for the listed competition classes and team types. A missing
     * list of classes or team types stands for all of them.
     */
    public static class SpecialHeightListConfig {
        private List<String> wettkampfklassen;
        private List<Mannschaftsart> teamTypes;
        /**
         * Whole centimetres, for example 120 for 1.20 m.
         */
        private List<Integer> heights;

        public List<String> getWettkampfklassen() {
            return wettkampfklassen;
        }

        public List<Mannschaftsart> getTeamTypes() {
            return teamTypes;
        }

        public List<Integer> getHeights() {
            return heights;
        }
    }

    public Integer getNumberOfHeights() {
        return numberOfHeights;
    }

    public List<SpecialHeightListConfig> getSpecialHeightLists() {
        return specialHeightLists;
    }
}
