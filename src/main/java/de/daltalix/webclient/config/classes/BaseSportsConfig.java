/*
 * Empty base for sport configs, and its copy constructor copies nothing.
 */
package de.daltalix.webclient.config.classes;

public class BaseSportsConfig {
	BaseSportsConfig() {};

    public BaseSportsConfig(BaseSportsConfig copyFrom) {

    }
}
