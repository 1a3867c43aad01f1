/*
 * Exposes a team's name change to callers that need nothing more of the persistent team.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;

/**
 * A team as participants see it.
 */
public interface TeamInterface extends ApjDataBaseObject {

    void setName(String name) throws PersistenceException;
}
