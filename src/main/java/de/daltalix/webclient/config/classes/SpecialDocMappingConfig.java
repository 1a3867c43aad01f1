/*
 * Config holder for discipline documentation; a file is found under docRoot by its DocMapping name
 * and extension.
 */
package de.daltalix.webclient.config.classes;

import java.util.Map;

/**
 * Documentation documents by discipline kuerzel. docRoot is the classpath folder that holds them.
 */
public class SpecialDocMappingConfig {
    private String docRoot;
    private Map<String, DocMapping> documentationMappings;

    public String getDocRoot() {
        return docRoot;
    }

    public Map<String, DocMapping> getDocumentationMappings() {
        return documentationMappings;
    }
}
