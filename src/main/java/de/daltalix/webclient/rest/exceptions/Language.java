/*
 * Lists the languages of the web-layer texts, each tied by backendId to the ordinal of a backend
 * Languages constant.
 */
package de.daltalix.webclient.rest.exceptions;

/**
 * The languages of the web layer's texts. The texts of KnownWebClientExceptions and
 * WebClientMessages are given in the order of these constants, so a new language goes at the end.
 */
public enum Language {
    /**
     * Its backendId 1 is the index that ExceptionMapper uses into the backend Languages constants.
     */
    DE(1);

    /**
     * Ordinal of the matching de.daltalix.exceptions.Languages constant.
     */
    private final int backendId;

    Language(int backendId) {
        this.backendId = backendId;
    }

    public int getBackendId() {
        return backendId;
    }
}
