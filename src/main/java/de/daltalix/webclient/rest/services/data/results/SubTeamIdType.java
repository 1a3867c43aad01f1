/*
 * Immutable key used in hash maps of relay participants and team result rows; equals and hashCode
 * both use the id and the sub-team index.
 */
package de.daltalix.webclient.rest.services.data.results;

import java.util.Objects;

/**
 * Map key for an athlete, a team or one sub-team (relay) of a team: the athlete or team id and the
 * sub-team index, which is null for athletes and for a team that is not split.
 */
public class SubTeamIdType {

    private final int id;
    private final Integer subTeamIndex;

    public SubTeamIdType(int id, Integer subTeamIndex) {
        this.id = id;
        this.subTeamIndex = subTeamIndex;
    }

    public int getId() {
        return id;
    }

    public Integer getSubTeamIndex() {
        return subTeamIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubTeamIdType)) {
            return false;
        }
        SubTeamIdType other = (SubTeamIdType) obj;
        // Objects.equals treats null as a value of its own, so (7, null) and (7, 0) are different
        // keys. A whole team and its sub-team 0 therefore never share a row.
        return id == other.id && Objects.equals(subTeamIndex, other.subTeamIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, subTeamIndex);
    }
}
