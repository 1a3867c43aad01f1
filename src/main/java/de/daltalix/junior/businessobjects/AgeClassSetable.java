/*
 * Exposes the current age class of an object that has one.
 */
package de.daltalix.junior.businessobjects;

import de.daltalix.junior.persistence.AgeClass;

/**
 * An object whose age class can be changed.
 */
public interface AgeClassSetable {

    AgeClass getAgeClass();
}
