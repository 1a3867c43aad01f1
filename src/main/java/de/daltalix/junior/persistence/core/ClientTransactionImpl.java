/*
 * Holds the state of one client transaction between calls. PersistenceProviderImpl finds it in the
 * session, raises and lowers its nesting level for each begin and end, and marks it rollback-only
 * on a rollback.
 */
package de.daltalix.junior.persistence.core;

import de.daltalix.eventnotification.progress.ProgressInformation;

import jakarta.persistence.EntityManager;

import java.util.concurrent.Semaphore;

/**
 * A transaction that a client opens with beginTransaction and ends with commitTransaction or
 * rollbackTransaction. It holds the entity manager whose transaction is begun here, and is locked
 * when it is created until the outermost commit or rollback unlocks it, which may run in another
 * thread (a SOAP client's next call). Every begin inside it raises the nesting level and every
 * commit or rollback lowers it again.
 */
public class ClientTransactionImpl {

    private final EntityManager entityManager;
    private final boolean readonly;
    /**
     * A semaphore rather than a lock, because a semaphore permit may be released by a thread other
     * than the one that took it. It has one permit, which the constructor takes.
     */
    private final Semaphore lock = new Semaphore(1);
    /**
     * Starts at 1, which counts the begin done by the constructor.
     */
    private int nestingLevel = 1;
    private ProgressInformation progressInformation;

    public ClientTransactionImpl(EntityManager em, boolean readonly) {
        this.entityManager = em;
        this.readonly = readonly;
        // The lock is taken before the transaction begins; any further lock() call blocks until
        // unlock() is called.
        lock();
        em.getTransaction().begin();
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void incNestingLevel() {
        nestingLevel++;
    }

    /**
     * Returns true when the outermost level has been left, that is when the transaction is to be
     * committed or rolled back for real.
     */
    public boolean decNestingLevel() {
        nestingLevel--;
        return nestingLevel == 0;
    }

    /**
     * Marks the transaction so that the outermost commit fails; used by a rollback at an inner
     * level.
     */
    public void setRollbackOnly() {
        entityManager.getTransaction().setRollbackOnly();
    }

    public void lock() {
        lock.acquireUninterruptibly();
    }

    public void unlock() {
        lock.release();
    }

    public ProgressInformation getProgressInformation() {
        return progressInformation;
    }

    public void setProgressInformation(ProgressInformation progressInformation) {
        this.progressInformation = progressInformation;
    }
}
