/*
 * Hands out single shared instances of the four backend service implementations and keeps, per
 * thread, a flag saying whether a client transaction is open. startTransactionForCurrentThread
 * must come before commitTransactionForCurrentThread or rollbackTransactionForCurrentThread on the
 * same thread, and each method refuses the wrong order with an APJRestException. The flag only
 * records what this class was told; the transaction itself is begun, committed or rolled back by
 * the competition management service.
 */
package de.daltalix.webclient.ws.client;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.ProgressReferenceType;
import de.daltalix.junior.competitionmanagement.CompetitionManagementServiceSkeleton;
import de.daltalix.junior.dataaquisition.DataAquisitionServiceSkeleton;
import de.daltalix.junior.dataretrieval.DataRetrievalServiceSkeleton;
import de.daltalix.junior.disciplinsetup.DisciplinSetupServiceSkeleton;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;

/**
 * The web layer's access to the backend services. The services run in this process, so the
 * implementations themselves are handed out. A client transaction is opened and closed through
 * the competition management service; each thread remembers whether it has one open.
 */
public class WSClients {

	/**
	 * One instance for the whole process; the transaction methods below and every caller of
	 * getCompetitionManagementService use this same object.
	 */
	private static final CompetitionManagementServiceSkeleton COMPETITION_MANAGEMENT = new CompetitionManagementServiceSkeleton();
	private static final DataRetrievalPortType DATA_RETRIEVAL = new DataRetrievalServiceSkeleton();
	private static final DisciplinSetupPortType DISCIPLIN_SETUP = new DisciplinSetupServiceSkeleton();
	private static final DataAquisitionPortType DATA_AQUISITION = new DataAquisitionServiceSkeleton();

	/**
	 * Starts as FALSE on every thread. Because it is thread-local, a transaction begun on one
	 * thread cannot be ended from another, and a pooled thread keeps the flag until commit or
	 * rollback clears it.
	 */
	private static final ThreadLocal<Boolean> IN_TRANSACTION = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private WSClients() {
	}

	public static CompetitionManagementPortType getCompetitionManagementService() {
		return COMPETITION_MANAGEMENT;
	}

	public static DataRetrievalPortType getDataRetrievalService() {
		return DATA_RETRIEVAL;
	}

	public static DisciplinSetupPortType getDisciplinSetupService() {
		return DISCIPLIN_SETUP;
	}

	public static DataAquisitionPortType getDataAquisistionService() {
		return DATA_AQUISITION;
	}

	public static void startTransactionForCurrentThread(boolean readonly) throws APJRestException {
		startTransactionForCurrentThread(readonly, null, null);
	}

	/**
	 * The progress reference is always given, so that progress updates inside the transaction are
	 * accepted; its client id and reference may be null.
	 */
	public static void startTransactionForCurrentThread(boolean readonly, String statusCallbackClientId, String statusCallbackReference) throws APJRestException {
		// A second start on the same thread is refused, so one thread has at most one open
		// transaction through this class.
		if (IN_TRANSACTION.get()) {
			throw new APJRestException(KnownWebClientExceptions.TRX_START_ERR_ALREADYSTARTED);
		}
		ProgressReferenceType progressReference = new ProgressReferenceType();
		progressReference.setClientId(statusCallbackClientId);
		progressReference.setClientRef(statusCallbackReference);
		// Only a RuntimeException from beginTransaction is wrapped as TRX_START_ERR. The flag is
		// set after a successful begin and not before, so a failed start leaves the thread free to
		// try again.
		try {
			COMPETITION_MANAGEMENT.beginTransaction(readonly, progressReference);
		} catch (RuntimeException e) {
			throw new APJRestException(KnownWebClientExceptions.TRX_START_ERR, e);
		}
		IN_TRANSACTION.set(Boolean.TRUE);
	}

	public static void commitTransactionForCurrentThread() throws APJRestException, ApException {
		if (!IN_TRANSACTION.get()) {
			throw new APJRestException(KnownWebClientExceptions.NOT_IN_TRX_COMMIT);
		}
		// The flag is cleared before the backend commit, so even when commitTransaction throws,
		// the thread counts as outside a transaction and a following rollback is refused with
		// NOT_IN_TRX_ROLLBACK.
		IN_TRANSACTION.set(Boolean.FALSE);
		COMPETITION_MANAGEMENT.commitTransaction();
	}

	public static void rollbackTransactionForCurrentThread() throws APJRestException, ApException {
		if (!IN_TRANSACTION.get()) {
			throw new APJRestException(KnownWebClientExceptions.NOT_IN_TRX_ROLLBACK);
		}
		// The order is the same as for commit: the flag is cleared first, so the thread can start
		// a new transaction even after a rollback that throws.
		IN_TRANSACTION.set(Boolean.FALSE);
		COMPETITION_MANAGEMENT.rollbackTransaction();
	}
}
