/*
 * Holds the one shared TransactionSessionManager, so every caller works on the same per-thread
 * session binding.
 */
package de.daltalix.sessionmanagement;

public class SessionManager {

    private static final TransactionSessionManager TRANSACTION_INSTANCE = new TransactionSessionManager();

    public static TransactionSessionManager getTransactionInstance() {
        return TRANSACTION_INSTANCE;
    }

    private SessionManager() {
    }
}
