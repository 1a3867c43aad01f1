/*
 * Plain enum of the list forms, with no data per constant.
 */
package de.daltalix.webclient.documents;

/**
 * Form of a discipline's list ("listentyp"): run list, high jump list with heights, technical
 * (distance) list or points list.
 */
public enum ListType
{
  RUN, HIGHJUMP, TECHNICAL, POINTS
}
