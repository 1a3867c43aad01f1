/*
 * The three timing modes a client can receive or set for a competition.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * NA while the competition has no timing parameter.
 */
public enum TimingMode {
    NA, ELECTRONIC, MANUAL
}
