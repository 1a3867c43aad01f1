/*
 * Runs around each SOAP call: inbound it binds the session stored in the HTTP session, code of the
 * call can then reach it through TransactionSessionManager, outbound it stores or drops it, and
 * close unbinds it.
 */
package de.daltalix.sessionmanagement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.xml.ws.handler.LogicalHandler;
import jakarta.xml.ws.handler.LogicalMessageContext;
import jakarta.xml.ws.handler.MessageContext;

/**
 * Binds a SOAP client's session to the thread that serves its call. A session holding a client
 * transaction is kept in the client's HTTP session at the end of the call, so that the next call
 * of the client (sending the session cookie back) finds the transaction; the thread is left
 * without a session, so no other call it serves joins that transaction.
 */
public class SoapSessionHandler implements LogicalHandler<LogicalMessageContext> {

    private static final String SESSION_ATTRIBUTE = ApjSession.class.getName();

    @Override
    public boolean handleMessage(LogicalMessageContext context) {
        HttpServletRequest request = (HttpServletRequest) context.get(MessageContext.SERVLET_REQUEST);
        TransactionSessionManager sessions = SessionManager.getTransactionInstance();
        // With false, no HTTP session is created just to read it.
        HttpSession httpSession = request.getSession(false);
        if (!(Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
            // Binding null when nothing is stored clears a session that a reused thread still
            // holds.
            sessions.bindSession(httpSession == null ? null : (ApjSession) httpSession.getAttribute(SESSION_ATTRIBUTE));
        } else if (sessions.getCurrentThreadSession() != null && sessions.getCurrentThreadSession().get("Transaction") != null) {
            // With true, the HTTP session and its cookie are created when the transaction began in
            // this call.
            request.getSession(true).setAttribute(SESSION_ATTRIBUTE, sessions.getCurrentThreadSession());
        } else if (httpSession != null) {
            // Without an open transaction the stored session is dropped, so the next call starts
            // fresh.
            httpSession.removeAttribute(SESSION_ATTRIBUTE);
        }
        return true;
    }

    @Override
    public boolean handleFault(LogicalMessageContext context) {
        // Faults take the same path, so a transaction still open after a failed call is kept.
        return handleMessage(context);
    }

    @Override
    public void close(MessageContext context) {
        SessionManager.getTransactionInstance().bindSession(null);
    }
}
