/*
 * Widens a lane count so that it covers every lane the places of a discipline offer.
 */
package de.daltalix.webclient.tools;

import de.daltalix.daltalix.junior.PlaceOfDisciplineType;

import java.math.BigInteger;
import java.util.List;

public class LaneHelper {

    private LaneHelper() {
    }

    /**
     * The higher of maxLane and the highest available lane of the places, so a list shows every
     * lane of its places even when nobody starts on the last ones.
     */
    public static int getMaxLane(int maxLane, List<PlaceOfDisciplineType> places) {
        // With maxLane 4 and places offering lanes 1 to 6, the result is 6; with no places, or no
        // lanes above 4, it stays 4.
        int result = maxLane;
        for (PlaceOfDisciplineType place : places) {
            for (BigInteger lane : place.getPlace().getAvailableLanes()) {
                result = Math.max(result, lane.intValue());
            }
        }
        return result;
    }
}
