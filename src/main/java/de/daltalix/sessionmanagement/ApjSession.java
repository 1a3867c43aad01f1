package de.daltalix.sessionmanagement;

import java.util.HashMap;

/**
 * The values a client keeps between calls, by key; the client transaction lives under
 * "Transaction".
 */
public class ApjSession extends HashMap<String, Object> {
}
