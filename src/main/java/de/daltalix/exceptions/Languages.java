/*
 * Picks which of a message's texts getFormattedMsg returns.
 */
package de.daltalix.exceptions;

/**
 * The backend's message languages. The order is the order of the texts in BackendMessage and
 * KnownExceptions: English, German, German school wording.
 */
public enum Languages {
  EN,
  DE,
  DE_SCHOOL
}
