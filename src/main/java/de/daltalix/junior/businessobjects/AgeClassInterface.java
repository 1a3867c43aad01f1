/*
 * Gives participants a narrow view of an age class: renaming it, which may fail with
 * PersistenceException, and reading its JAXB AgeClassType form.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;

/**
 * An age class as participants see it.
 */
public interface AgeClassInterface extends ApjDataBaseObject {

    void setName(String name) throws PersistenceException;

    AgeClassType getSoapType();
}
