/*
 * Maps each special parameter to the string id under which the mappings name it.
 */
package de.daltalix.webclient.businesslogic.classes;

/**
 * Special parameters the code treats on its own, by the id they have in the special parameter
 * mappings.
 */
public enum SpecialParameterEnum {
    SCORED_ATTEMPTS("scoredAttempts"),
    SECONDARY_RANKING("secondaryRanking");

    /**
     * For example, SCORED_ATTEMPTS has the id "scoredAttempts".
     */
    private final String id;

    SpecialParameterEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
