/*
 * Mutable bean for one place of a WKA type, holding its name and an optional index; instances are
 * collected in WKAType.getWkas.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * One place of a WKA type; the index within the type is null when the place has none.
 */
public class WKA {
    private String name;
    private Integer index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
