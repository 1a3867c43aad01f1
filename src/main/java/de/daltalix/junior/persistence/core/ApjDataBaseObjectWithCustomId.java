/*
 * Adds one getter, for a number that may be null because it is an Integer.
 */
package de.daltalix.junior.persistence.core;

/**
 * A database object that also carries a number of its own within its competition (the barcode).
 */
public interface ApjDataBaseObjectWithCustomId extends ApjDataBaseObject {

    Integer getCustomId();
}
