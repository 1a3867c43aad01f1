/*
 * Contract for an importer of one external participant format. InterfaceProvider hands out an
 * implementation by the format's XML value, and importStream receives the whole stream as one
 * string.
 */
package de.daltalix.interfaces;

import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.core.PersistenceException;

import jakarta.servlet.ServletContext;

/**
 * Reads the participants of a competition from an external format. Called inside the import
 * transaction; the servlet context may be null.
 */
public interface APJExternalParticipantImportInterface {

    void importStream(String importStream, Competition competition, ServletContext servletContext) throws PersistenceException;
}
