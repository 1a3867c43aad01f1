/*
 * Wraps a competition class key, and an instance can only be built when the configured valid
 * competition types list that key.
 */
package de.daltalix.webclient.tools;

import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

/**
 * A competition class (Wettkampfklasse) of the portal, e.g. "02-01-u23". Only the classes listed
 * in wettkampfklassen.json are supported.
 */
public class Wettkampfklasse {

    private final String id;

    public Wettkampfklasse(String kuerzel) throws APJRestException {
        // An unknown key throws APJRestException with the key as its message parameter, so every
        // existing instance holds a listed key.
        if (!ConfigProvider.getValidCompetitionTypes().getWettkampfklassen().contains(kuerzel)) {
            throw new APJRestException(KnownWebClientExceptions.INVALID_COMP_CONFIG_COMP_TYPE_NOT_FOUND_P1, kuerzel);
        }
        // Kept exactly as given, without trimming or case changes.
        this.id = kuerzel;
    }

    public String getId() {
        return id;
    }
}
