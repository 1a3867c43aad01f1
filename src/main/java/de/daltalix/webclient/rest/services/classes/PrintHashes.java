/*
 * Collects one content hash per id under a shared print date. addHash fills the map entry by
 * entry, while the setters replace the whole date or the whole map at once.
 */
package de.daltalix.webclient.rest.services.classes;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Content hashes of printed documents by id (discipline, age class or heat), all sharing one
 * print date. Sent with a print and returned unchanged to mark the documents as printed.
 */
public class PrintHashes {
    private Date printDate;
    /**
     * Starts as an empty HashMap, so addHash works on a new instance without a call to
     * setIdHashMap; after setIdHashMap, addHash writes into the map that was passed in.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    private Map<Integer, String> idHashMap = new HashMap<>();

    public Date getPrintDate() {
        return printDate;
    }

    /**
     * Not required in the schema and null until set.
     */
    public void setPrintDate(Date printDate) {
        this.printDate = printDate;
    }

    public Map<Integer, String> getIdHashMap() {
        return idHashMap;
    }

    public void setIdHashMap(Map<Integer, String> idHashMap) {
        this.idHashMap = idHashMap;
    }

    /**
     * A second hash for the same id replaces the first.
     */
    public void addHash(int id, String hash) {
        idHashMap.put(id, hash);
    }
}
