/*
 * Lets an object hold and change the id it has in an external competition system.
 */
package de.daltalix.junior.persistence;

/**
 * An object that can carry the id it has in an external competition system.
 */
public interface ExternalCompetitionSystemMapable {

    String getExternalCompetitionSystemId();

    void setExternalCompetitionSystemId(String id);
}
