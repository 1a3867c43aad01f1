/*
 * A common view of an athlete and a team. It extends ApjDataBaseObject so both are stored objects,
 * and callers reach the team, squad and age classes without knowing which kind they hold.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;

import java.util.Set;

/**
 * A participant: a single athlete or a whole team. Discipline lists and results are assigned to
 * participants.
 */
public interface AbstractAthlete extends ApjDataBaseObject {

    /**
     * The team of an athlete (null if none), or the team itself.
     */
    Team getTeam();

    Squad getSquad();

    /**
     * Returns a set, so one participant can belong to several age classes. Callers must handle the
     * declared PersistenceException.
     */
    Set<AgeClassInterface> getAgeClasses() throws PersistenceException;
}
