/*
 * Typed meta data entry that the client sends and receives as JSON and that the server stores as a
 * competition UI info. Jackson builds it through the annotated constructor. There are no setters,
 * so the fields keep the values given there. getUIInfoKey and getUIInfoValue produce the stored
 * key and value, and @JsonIgnore keeps both out of JSON. compareTo sorts entries by name.
 */
package de.daltalix.webclient.rest.services.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.time.Instant;
import java.util.Date;

/**
 * One meta data entry of a competition, stored as a UI info of the competition. The key has the
 * form "MetaData_<id>[*][!]_<name>[*]:" ("*" for mandatory, "!" for read-only), the value the form
 * "<type prefix>_<value>"; CompetitionImportLogic.uiInfosToMetadata reads both back. The id must
 * not contain "_".
 */
public class MetaData<T> implements Comparable<MetaData<?>> {
    private static final String KEY_PREFIX = "MetaData_";

    @Schema(requiredMode = RequiredMode.REQUIRED)
    private String id;
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private String name;
    private T value;
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private boolean mandatory;
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private boolean readonly;
    @Schema(requiredMode = RequiredMode.REQUIRED)
    private MetaDataType type;

    @JsonCreator
    public MetaData(@JsonProperty("id") String id, @JsonProperty("name") String name, @JsonProperty("value") T value,
            @JsonProperty("mandatory") boolean mandatory, @JsonProperty("readonly") boolean readonly,
            @JsonProperty("type") MetaDataType type) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.mandatory = mandatory;
        this.readonly = readonly;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public MetaDataType getType() {
        return type;
    }

    @JsonIgnore
    public String getUIInfoKey() {
        // The mandatory mark is put after both the id and the name. For example, id "7" and name
        // "Venue", mandatory and not read-only, give "MetaData_7*_Venue*:"; read-only and not
        // mandatory give "MetaData_7!_Venue:".
        String mandatoryMark = mandatory ? "*" : "";
        return KEY_PREFIX + id + mandatoryMark + (readonly ? "!" : "") + "_" + name + mandatoryMark + ":";
    }

    /**
     * A date is written as whole seconds since the epoch, any other value as its text. A date sent
     * back by the client comes as the ISO text this server writes. No value gives null, which
     * removes the entry.
     */
    @JsonIgnore
    public String getUIInfoValue() {
        if (value == null) {
            return null;
        }
        String text;
        if (value instanceof Date) {
            // Integer division drops the milliseconds, so a Date of 90500 ms gives "90".
            text = String.valueOf(((Date) value).getTime() / 1000);
        } else if (type == MetaDataType.DATE && value instanceof String) {
            // Instant.parse needs an ISO-8601 instant such as "1970-01-01T00:01:40Z", which gives
            // "100"; any other text throws DateTimeParseException.
            text = String.valueOf(Instant.parse((String) value).getEpochSecond());
        } else {
            text = String.valueOf(value);
        }
        // type must be set whenever value is non-null, since its prefix is read here. For example,
        // NN_INTEGER with value 5 gives "N_5".
        return type.getPrefix() + "_" + text;
    }

    /**
     * Orders by name.
     */
    @Override
    public int compareTo(MetaData<?> other) {
        // Plain String order, so the comparison is case-sensitive, and both names must be
        // non-null.
        return name.compareTo(other.name);
    }
}
