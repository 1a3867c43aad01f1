/*
 * Reads a club's geo region from its JSON UI info through a shared Jackson mapper. The JsonCreator
 * constructor maps the two properties, and equality uses the id alone, so regions can serve as
 * keys in sets and maps.
 */
package de.daltalix.webclient.businesslogic.classes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import tools.jackson.databind.ObjectMapper;

/**
 * The region a club belongs to at the level below the event's level. A club keeps it as the UI info
 * "geoRegion", written as JSON: {"id":"...","displayName":"..."}.
 */
public class GeoRegion {
    /**
     * One mapper with default settings serves every parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String id;
    private String displayName;

    @JsonCreator
    public GeoRegion(@JsonProperty("id") String id, @JsonProperty("displayName") String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Null for a missing or empty UI info.
     */
    public static GeoRegion parseFromUIInfo(String uiInfo) {
        // isBlank also turns whitespace-only text into null.
        if (uiInfo == null || uiInfo.isBlank()) {
            return null;
        }
        // Malformed JSON raises an unchecked mapper exception, since the method declares none.
        return MAPPER.readValue(uiInfo, GeoRegion.class);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Regions are equal by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // displayName is ignored: id "A" with names "X" and "Y" is equal either way, and two null
        // ids match too.
        return Objects.equals(id, ((GeoRegion) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
