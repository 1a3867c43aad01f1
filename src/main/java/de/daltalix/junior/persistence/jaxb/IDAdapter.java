/*
 * Converts entity ids to and from XML ID strings by adding or stripping the prefix; null stays
 * null both ways.
 */
package de.daltalix.junior.persistence.jaxb;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes an entity id as an XML ID. The prefix keeps the value a valid XML name, since an XML ID
 * must not start with a digit.
 */
public class IDAdapter extends XmlAdapter<String, Long> {

    private static final String PREFIX = "ID";

    @Override
    public Long unmarshal(String value) {
        if (value == null) {
            return null;
        }
        // Reading takes both forms: ID42 and 42 both give 42.
        return Long.valueOf(value.startsWith(PREFIX) ? value.substring(PREFIX.length()) : value);
    }

    @Override
    public String marshal(Long value) {
        if (value == null) {
            return null;
        }
        return PREFIX + value;
    }
}
