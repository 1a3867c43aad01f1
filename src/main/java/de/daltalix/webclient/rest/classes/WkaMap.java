/*
 * Maps a discipline type text to one WKA type config; as a HashMap, a second put for the same key
 * replaces the first.
 */
package de.daltalix.webclient.rest.classes;

import de.daltalix.webclient.config.classes.WKATypesConfig;

import java.util.HashMap;

/**
 * WKA type per discipline type, as the client reads it.
 */
public class WkaMap extends HashMap<String, WKATypesConfig.WKATypeConfig> {

    /**
     * A discipline type listed under several WKA types keeps the last one, as the competition
     * import does.
     */
    public void putItem(String disciplineType, WKATypesConfig.WKATypeConfig wkaType) {
        put(disciplineType, wkaType);
    }
}
