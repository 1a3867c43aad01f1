package de.daltalix.webclient.rest.services.classes;

/**
 * A discipline within a team's registration group. No caller fills it yet, so it carries no data.
 */
public class TeamRegistrationDiscipline {
}
