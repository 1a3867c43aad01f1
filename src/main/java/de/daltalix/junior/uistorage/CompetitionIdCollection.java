/*
 * JPA entity for a named ID collection tied to one competition, stored as a name and a COMP_ID
 * foreign key. The persistence layer builds it through the protected constructor, and other code
 * reads it only through the ApjDataBaseObject getters.
 */
package de.daltalix.junior.uistorage;

import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A named collection of IDs that the user interface keeps for one competition. It is removed
 * together with its competition.
 */
@Entity(name = "CompetitionIdCollection")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class CompetitionIdCollection implements ApjDataBaseObject
{
    /**
     * Keys come from a table generator; getId wraps the initial 0 until persistence assigns a
     * generated key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private Long id = 0L;

    @Column(name = "NAME")
    private String name;

    /**
     * Many collections can point to one competition, whose key sits in COMP_ID.
     */
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    /**
     * Used only by the persistence layer
     */
    protected CompetitionIdCollection()
    {
    }

    @Override
    public ID getId()
    {
        // A new ID is built on each call.
        return new ID(id);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Competition getCompetition()
    {
        return competition;
    }
}
