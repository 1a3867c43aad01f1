/*
 * Types of meta data values, each with the one-letter prefix that tags a stored value; getPrefix
 * and getByPrefix convert in both directions.
 */
package de.daltalix.webclient.rest.services.data;

/**
 * Type of a meta data value. In the stored UI info the value is written as "<prefix>_<value>".
 */
public enum MetaDataType {
    STRING("S"),
    BOOLEAN("B"),
    /**
     * Stored as seconds since the epoch.
     */
    DATE("D"),
    FLOAT("F"),
    /**
     * A whole number that is not negative.
     */
    NN_INTEGER("N");

    private final String prefix;

    MetaDataType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns null for an unknown prefix.
     */
    public static MetaDataType getByPrefix(String prefix) {
        // Linear scan over the constants. "D" gives DATE, and a null prefix gives null, because
        // equals on null is false.
        for (MetaDataType type : values()) {
            if (type.prefix.equals(prefix)) {
                return type;
            }
        }
        return null;
    }
}
