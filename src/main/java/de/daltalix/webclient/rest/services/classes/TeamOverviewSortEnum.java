/*
 * Two ways to order a team overview: by team or by squad.
 */
package de.daltalix.webclient.rest.services.classes;

public enum TeamOverviewSortEnum
{
    TEAM, SQUAD;
}
