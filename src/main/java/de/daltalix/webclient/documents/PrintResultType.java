/*
 * Plain enum of the three result print styles.
 */
package de.daltalix.webclient.documents;

/**
 * How a result list prints its results ("ergebnistyp"): plain results, times, or ranks as points.
 */
public enum PrintResultType
{
  DEFAULT, TIME, RANK_POINTS
}
