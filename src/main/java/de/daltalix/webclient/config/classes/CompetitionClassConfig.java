/*
 * Config holder for the list of supported competition class ids; it has only a getter, and the
 * list may be null.
 */
package de.daltalix.webclient.config.classes;

import java.util.List;

/**
 * The competition classes (Wettkampfklassen) this version supports, by id.
 */
public class CompetitionClassConfig {
    private List<String> wettkampfklassen;

    public List<String> getWettkampfklassen() {
        return wettkampfklassen;
    }
}
