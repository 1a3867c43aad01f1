/*
 * Holds per-squad extras keyed by squad id and supplies defaults for unset values: getHeatNumber
 * returns 1 while no heat number is set, and hasDelayedStart returns false while delayedStart is
 * null.
 */
package de.daltalix.webclient.rest.services.classes;

public class AdditionalSquadInfo {
    private int squadId;
    private Integer heatNumber;
    private Boolean delayedStart;

    public AdditionalSquadInfo(int squadId) {
        this.squadId = squadId;
    }

    public void setHeatNumber(Integer heatNumber) {
        this.heatNumber = heatNumber;
    }

    public void setDelayedStart(Boolean delayedStart) {
        this.delayedStart = delayedStart;
    }

    public int getSquadId() {
        return squadId;
    }

    public int getHeatNumber() {
        if(heatNumber == null) {
            return 1;
        }
        return heatNumber;
    }

    public boolean hasDelayedStart() {
        return Boolean.TRUE.equals(delayedStart);
    }
}
