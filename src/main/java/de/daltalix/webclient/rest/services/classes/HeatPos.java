/*
 * Identifies a slot by heat number, position and optional attempt number. equals and hashCode use
 * the same three fields as compareTo, so sorted and hashed collections agree on what counts as a
 * duplicate.
 */
package de.daltalix.webclient.rest.services.classes;

import java.util.Comparator;
import java.util.Objects;

/**
 * A position in a heat that still lacks a result, with the first attempt missing there. Ordered
 * by heat, then position, then attempt (a null attempt first).
 */
public class HeatPos implements Comparable<HeatPos> {
    private int heatNo;
    private int pos;
    private Integer attempt;

    public HeatPos(int heatNo, int pos, Integer attempt) {
        this.heatNo = heatNo;
        this.pos = pos;
        this.attempt = attempt;
    }

    public int getHeatNo() {
        return heatNo;
    }

    public int getPos() {
        return pos;
    }

    public Integer getAttempt() {
        return attempt;
    }

    @Override
    public int compareTo(HeatPos o) {
        // Example: (heat 1, pos 2, attempt null) sorts before (1, 2, 0), which sorts before (1, 3,
        // null); the heat decides first and the position only breaks heat ties.
        int comp = Integer.compare(heatNo, o.heatNo);
        if (comp == 0) {
            comp = Integer.compare(pos, o.pos);
        }
        if (comp == 0) {
            // nullsFirst lets either attempt be null without throwing; calling compareTo on a null
            // Integer would fail.
            comp = Comparator.nullsFirst(Comparator.<Integer>naturalOrder()).compare(attempt, o.attempt);
        }
        return comp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HeatPos)) {
            return false;
        }
        HeatPos other = (HeatPos) o;
        // Objects.equals treats two null attempts as equal, matching compareTo returning 0 for
        // them.
        return heatNo == other.heatNo && pos == other.pos && Objects.equals(attempt, other.attempt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(heatNo, pos, attempt);
    }
}
