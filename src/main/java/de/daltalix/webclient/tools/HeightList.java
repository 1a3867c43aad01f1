/*
 * Holds one height discipline's heights in cm, as HeightListHelper builds and serialises them.
 */
package de.daltalix.webclient.tools;

import java.util.List;

/**
 * The heights (in cm) of a height discipline's list.
 */
public class HeightList {

    /**
     * Stored as given, without copying.
     */
    private final List<Integer> heights;

    public HeightList(List<Integer> heights) {
        this.heights = heights;
    }

    public List<Integer> getHeights() {
        return heights;
    }
}
