/*
 * Implemented by entities such as Squad, which wraps its generated id in ID and falls back to that
 * id for its name.
 */
package de.daltalix.junior.persistence.core;

import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.ID;

/**
 * An object stored in the database, identified by its ID and belonging to one competition.
 */
public interface ApjDataBaseObject {

    ID getId();

    String getName();

    Competition getCompetition() throws PersistenceException;
}
