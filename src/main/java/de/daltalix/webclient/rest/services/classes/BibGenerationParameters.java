/*
 * Request body that Jackson fills through the default constructor and the setters, giving the
 * first bib and an optional block size per team.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Request body of the bib generation: the first bib and, optionally, a fixed block size per team.
 */
public class BibGenerationParameters {
    /**
     * A primitive int, so a JSON body without startBib leaves it at 0.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private int startBib;
    /**
     * Null means consecutive bibs without team blocks.
     */
    private Integer fixedTeamRange;

    public int getStartBib() {
        return startBib;
    }

    public void setStartBib(int startBib) {
        this.startBib = startBib;
    }

    public Integer getFixedTeamRange() {
        return fixedTeamRange;
    }

    /**
     * With a value such as 10 and startBib 100, the field sets a fixed range of 10 bibs per team.
     */
    public void setFixedTeamRange(Integer fixedTeamRange) {
        this.fixedTeamRange = fixedTeamRange;
    }
}
