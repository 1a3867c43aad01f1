/*
 * Three gender values for athletes, matching the SOAP GenderType constants.
 */
package de.daltalix.junior.persistence;

/**
 * The gender of an athlete, with the same constants as the SOAP GenderType.
 */
public enum Gender {
    MALE,
    FEMALE,
    NOT_SPECIFIED
}
