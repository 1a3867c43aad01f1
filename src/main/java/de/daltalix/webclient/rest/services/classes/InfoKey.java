/*
 * Builds and compares keys for UI info values attached to an id. The static factories compose the
 * key string from a person prefix and a suffix; e.g. getVLNameKey(7) gives id 7 with key
 * "Team_ResponsiblePerson_Name", and getContactInfoKey(7, "Team_Coach") gives
 * "Team_Coach_Contact". equals and hashCode use both the id and the key string, so the same key
 * under two ids gives two distinct map entries.
 */
package de.daltalix.webclient.rest.services.classes;

import java.util.Objects;

/**
 * Map key for a UI info: the id it belongs to and the key name.
 */
public class InfoKey {
    private static final String TEAM_ALIAS = "Team_Alias";
    private static final String TEAM_RESPONSIBLE_PERSON = "Team_ResponsiblePerson";
    private static final String TEAM_COACH = "Team_Coach";
    private static final String NAME_SUFFIX = "_Name";
    private static final String CONTACT_SUFFIX = "_Contact";

    private final int associatedId;
    private final String key;

    public InfoKey(int associatedId, String key) {
        this.associatedId = associatedId;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Uses the fixed key "Team_Alias" with no suffix, unlike the name and contact factories.
     */
    public static InfoKey getAliasInfoKey(int teamId) {
        return new InfoKey(teamId, TEAM_ALIAS);
    }

    /**
     * Name of a person stored for the id, e.g. "Team_Coach" gives key "Team_Coach_Name".
     */
    public static InfoKey getNameKey(int associatedId, String personKey) {
        // A null personKey is concatenated as the text "null", giving "null_Name" rather than
        // failing.
        return new InfoKey(associatedId, personKey + NAME_SUFFIX);
    }

    /**
     * Contact data of a person stored for the id, e.g. "Team_Coach" gives key
     * "Team_Coach_Contact".
     */
    public static InfoKey getContactInfoKey(int associatedId, String personKey) {
        return new InfoKey(associatedId, personKey + CONTACT_SUFFIX);
    }

    /**
     * Name of the team's responsible teacher (VL).
     */
    public static InfoKey getVLNameKey(int teamId) {
        return getNameKey(teamId, TEAM_RESPONSIBLE_PERSON);
    }

    /**
     * Same as getNameKey(teamId, "Team_Coach"), so the key is "Team_Coach_Name".
     */
    public static InfoKey getBetreuerNameKey(int teamId) {
        return getNameKey(teamId, TEAM_COACH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InfoKey)) {
            return false;
        }
        InfoKey other = (InfoKey) o;
        // associatedId has no getter, so only equality and hashing make use of it.
        return associatedId == other.associatedId && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(associatedId, key);
    }
}
