/*
 * Immutable wrapper of a long id that compares and hashes by value, so ids work as map keys and
 * set members.
 */
package de.daltalix.junior.persistence;

/**
 * The id of a stored object. Ids are drawn from one sequence for all entities, so an id alone
 * identifies an object. The SOAP interface carries it as an int.
 */
public class ID {

    private final long value;

    public ID(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public int getSoapId() {
        // The cast keeps only the low 32 bits, so the result equals the id only while the id fits
        // in an int.
        return (int) value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ID && ((ID) obj).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
