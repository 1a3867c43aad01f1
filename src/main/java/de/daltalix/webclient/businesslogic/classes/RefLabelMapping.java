/*
 * Immutable pair of a result provider id and its ref label; both are fixed in the constructor and
 * only read afterwards.
 */
package de.daltalix.webclient.businesslogic.classes;

/**
 * A result provider (discipline or aggregator) with the ref label under which a result template
 * connects it.
 */
public class RefLabelMapping {
    private Integer id;
    private String refLabel;

    public RefLabelMapping(Integer id, String refLabel) {
        this.id = id;
        this.refLabel = refLabel;
    }

    public Integer getId() {
        return id;
    }

    public String getRefLabel() {
        return refLabel;
    }
}
