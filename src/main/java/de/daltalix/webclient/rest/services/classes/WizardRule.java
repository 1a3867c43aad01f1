/*
 * Holds every JSON property of a wizard rule: Jackson routes each field into setProperty and
 * writes them back out flat through getProperties.
 */
package de.daltalix.webclient.rest.services.classes;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One rule of a sport's setup wizard as configured in wizardSettings.json. The server does not
 * evaluate the rules; it hands every configured property on to the wizard unchanged.
 */
public class WizardRule {
    /**
     * LinkedHashMap keeps the properties in the order they were read, so they are written back out
     * in that order.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        // A repeated name overwrites the earlier value but keeps its original position.
        properties.put(name, value);
    }
}
