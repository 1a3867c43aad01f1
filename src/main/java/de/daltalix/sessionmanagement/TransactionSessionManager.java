/*
 * Keeps one ApjSession per thread in a ThreadLocal. SoapSessionHandler binds and clears it around
 * each call, and createSession and getCurrentThreadSession act on the calling thread's binding in
 * between.
 */
package de.daltalix.sessionmanagement;

/**
 * Binds a session to the calling thread, so every call a thread makes sees the same session.
 */
public class TransactionSessionManager {

    /**
     * A ThreadLocal value outlives the call on a reused thread unless it is replaced or set to
     * null.
     */
    private final ThreadLocal<ApjSession> threadSession = new ThreadLocal<>();

    /**
     * Package-private, so only classes of this package construct it; SessionManager keeps the
     * shared instance.
     */
    TransactionSessionManager() {
    }

    /**
     * Returns null when no session is bound to the thread.
     */
    public ApjSession getCurrentThreadSession() {
        return threadSession.get();
    }

    /**
     * Binds a new, empty session to the thread, replacing any earlier one.
     */
    public ApjSession createSession() {
        ApjSession session = new ApjSession();
        // The new session replaces the bound one, whose entries no longer reach this thread.
        threadSession.set(session);
        return session;
    }

    /**
     * Binds the given session to the thread; null leaves the thread without one.
     */
    public void bindSession(ApjSession session) {
        threadSession.set(session);
    }

    /**
     * Ends the thread's work on its session before a commit or rollback and returns the session
     * (null if none is bound). The session stays bound, so a transaction that only left an inner
     * nesting level is still found by the outermost commit or rollback; the caller removes the
     * "Transaction" entry when the transaction ends. No work outside the calling thread is ever
     * registered for a session, so nothing can be outstanding and the exception is not thrown.
     */
    public ApjSession checkOutstandingThreadOperationsAndClose(boolean rollback) throws TransactionHasOutstandingWorkException {
        return threadSession.get();
    }
}
