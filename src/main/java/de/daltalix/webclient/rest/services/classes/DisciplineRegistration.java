package de.daltalix.webclient.rest.services.classes;

/**
 * A registration of an athlete for a discipline. No caller fills it yet, so it carries no data.
 */
public class DisciplineRegistration {
}
