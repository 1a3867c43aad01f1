/*
 * Mutable bean for the bib range of a competition, filled through its setters.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Lowest and highest bib of a competition; both stay null when no bib is assigned.
 */
public class BibInfo {
    /**
     * Set independently of maxBib; nothing here checks that minBib is no greater than maxBib.
     */
    private Integer minBib;
    private Integer maxBib;

    public Integer getMinBib() {
        return minBib;
    }

    public void setMinBib(Integer minBib) {
        this.minBib = minBib;
    }

    public Integer getMaxBib() {
        return maxBib;
    }

    public void setMaxBib(Integer maxBib) {
        this.maxBib = maxBib;
    }
}
