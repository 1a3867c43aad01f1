/*
 * Holds one hash string, which stays null until setHash is called.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Request body carrying one hash value.
 */
public class Hashobject {
    private String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
