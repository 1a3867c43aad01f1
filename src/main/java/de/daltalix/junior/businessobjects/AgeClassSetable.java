package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.core.PersistenceException;

/**
 * An object whose age class can be changed.
 */
public interface AgeClassSetable {

    AgeClass getAgeClass();

    void setAgeClass(AgeClass ageClass) throws PersistenceException;
}
