/*
 * Drives the container's UserTransaction, fetched from the session context on each use, on behalf
 * of a database transaction. Commit and rollback act only when the JTA status allows. Afterwards
 * they may start a fresh transaction through beginTxn, which refuses to begin once end or
 * handleClose has run, or while a transaction already exists. A failed commit also rolls back the
 * DBTransaction given to registerSynchronization. Rollback requests are ignored during activation
 * or passivation, and suspend and resume park the thread's transaction in a field when the
 * UserTransaction is also a TransactionManager.
 */
package oracle.jbo.server.ejb;

import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.SessionContext;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.JDBCInteract;
import oracle.jbo.server.JTATransactionHandler;

public class EJBTxnHandlerImpl implements JTATransactionHandler {

    public EJBTxnHandlerImpl(SessionContext ctx, int timeOut, boolean setTimeoutAfterBegin) {
        Diagnostic.ASSERT(ctx != null, "Null session context");

        mCtx = ctx;
        mTimeOut = timeOut;
        mSetTimeoutAfterBegin = setTimeoutAfterBegin;
    }

    public final void begin() {
        beginTxn();
    }

    public final void end() {
        // From now on a commit or rollback must not start a new transaction.
        mCleaningUp = true;
    }

    public final void handleOpen(Connection conn) {
        try {
            // Turns auto-commit off on the connection and records the same setting in
            // JDBCInteract; any failure is printed and not rethrown, so opening continues.
            conn.setAutoCommit(false);
            JDBCInteract.setAutoCommit(false);
        } catch (Exception e) {
            Diagnostic.printStackTrace(e);
        }
    }

    public final void handleCommit(Connection conn, boolean fBegin) {
        UserTransaction txn = mCtx.getUserTransaction();
        // Status is read once up front, and only STATUS_ACTIVE leads to a commit; an absent or
        // marked-for-rollback transaction is skipped with a diagnostic message, not an exception.
        int status = getStatus();
        JboException exc = null;

        try {
            if (status == Status.STATUS_ACTIVE) {
                txn.commit();
                if (Diagnostic.isOn())
                    Diagnostic.println("EJBTxnHandler: Commited txn");
            } else {
                if (Diagnostic.isOn())
                    Diagnostic.println("Ignoring Commit: No active txn. status=[" + getStatusAsString() + "]");                             
            }
        } catch (HeuristicRollbackException e) {
            // Each commit failure is wrapped, and the registered DBTransaction is rolled back so
            // the database-side work is undone too.
            exc = new JboException(e);
            rollbackDBTransaction();
        } catch (HeuristicMixedException e) {
            exc = new JboException(e);
            rollbackDBTransaction();
        } catch (SystemException e) {
            exc = new JboException(e);
            rollbackDBTransaction();
        } catch (RollbackException e) {
            exc = new JboException(e);
            rollbackDBTransaction();
        }

        // A new transaction is begun only after a successful or skipped commit; after a failure
        // none is started and the wrapped exception is thrown.
        if (fBegin && exc == null) {
            beginTxn();
        }

        if (exc != null) {
            throw exc;
        }
    }

    public final void handleRollback(Connection conn, boolean fBegin) {
    	// While activation or passivation is in progress, rollback does nothing and no new
    	// transaction is begun, even if fBegin is set.
    	if(mInPassivateOrActivate) return;
        UserTransaction txn = mCtx.getUserTransaction();
        int status = getStatus();
        JboException exc = null;

        try {
            // Only roll back when a transaction exists and is not already rolled back
            if (status != Status.STATUS_NO_TRANSACTION && status != Status.STATUS_ROLLEDBACK) {
                // Unlike commit, this also rolls back a transaction that is marked for rollback,
                // preparing or committing.
                txn.rollback();
                if (Diagnostic.isOn())
                    Diagnostic.println("EJBTxnHandler: Rolledback txn");
            } else {
                if (Diagnostic.isOn())
                    Diagnostic.println("Rollback: No active txn. status=[" + getStatusAsString() + "]");
            }
        } catch (Exception e) {
            // Any failure, checked or runtime, is wrapped and held so that beginTxn below still
            // runs before it is thrown.
            exc = new JboException(e);
        }

        // Unlike handleCommit, a new transaction is begun even when the rollback failed.
        if (fBegin) {
            beginTxn();
        }

        if (exc != null) {
            throw exc;
        }
    }

    public void handleClose(Connection conn) {
        // Marked closed before closing, so a later beginTxn does nothing even if closing throws.
        mClosed = true;

        closeConnection(conn);
    }

    public void registerSynchronization(DBTransaction dbtrx) {
        // Kept only so a failed commit can roll this DBTransaction back; a later call replaces it.
        mDBTransaction = dbtrx;
    }

    protected int getStatus() {
        UserTransaction txn = mCtx.getUserTransaction();
        int status = Status.STATUS_UNKNOWN;
        // Polls until the status is anything but STATUS_UNKNOWN; a SystemException ends the loop
        // as a JboException.
        while (status == Status.STATUS_UNKNOWN) {
            try {
                status = txn.getStatus();
            } catch (SystemException e) {
                throw new JboException(e);
            }
        }
        return status;
    }

    private void beginTxn() {
        int status = getStatus();
        // Returns after end or handleClose, or when the thread already has a transaction in any
        // state, for example STATUS_ACTIVE or STATUS_MARKED_ROLLBACK.
        if (mCleaningUp || mClosed || status != Status.STATUS_NO_TRANSACTION) {
            return;
        }

        try {
            Diagnostic.ASSERT(mCtx != null, "Null Session Context");
            UserTransaction txn = mCtx.getUserTransaction();
            Diagnostic.ASSERT(txn != null, "Null Transaction");

            // Under JTA, setTransactionTimeout applies to transactions started later by begin.
            // With the flag set, the value therefore governs the next transaction rather than this
            // one; otherwise it governs this one.
            if (mSetTimeoutAfterBegin) {
                txn.begin();            
                setTxnTimeOut();
            } else {
                setTxnTimeOut();            
                txn.begin();
            }

        } catch (Exception e) {
            // Any failure from begin or from setting the timeout is wrapped in a JboException.
            throw new JboException(e);
        }
    }

    private String getStatusAsString() {
        // Reads the status afresh, so the text may describe a later state than the one the caller
        // tested; codes not listed map to an empty string.
        int status = getStatus();
        return (status == Status.STATUS_ACTIVE) ?
            "STATUS_ACTIVE" :
            (status == Status.STATUS_COMMITTED) ?
            "STATUS_COMMITTED" :
            (status == Status.STATUS_COMMITTING) ?
            "STATUS_COMMITTING" :
            (status == Status.STATUS_MARKED_ROLLBACK) ?
            "STATUS_MARKED_ROLLBACK" :
            (status == Status.STATUS_NO_TRANSACTION) ?
            "STATUS_NO_TRANSACTION" :
            (status == Status.STATUS_PREPARED) ?
            "STATUS_PREPARED" :
            (status == Status.STATUS_PREPARING) ?
            "STATUS_PREPARING" :
            (status == Status.STATUS_ROLLEDBACK) ?
            "STATUS_ROLLEDBACK" :
            (status == Status.STATUS_ROLLING_BACK) ?
            "STATUS_ROLLING_BACK" :
            (status == Status.STATUS_UNKNOWN) ?
            "STATUS_UNKNOWN" :
            "";
    }

    private void setTxnTimeOut() throws Exception {
        UserTransaction txn = mCtx.getUserTransaction();
        // Under JTA, zero asks the transaction service to use its default timeout.
        txn.setTransactionTimeout(mTimeOut);
        Diagnostic.println("Transaction timeout set to " + mTimeOut + " secs");
    }

    private static void closeConnection(Connection conn) {
        // Inside JServer the connection is left open.
        if (!JboEnvUtil.inJServer()) {
            try {
                conn.close();
                // JDBCInteract is told of the close only after conn.close succeeded; a
                // SQLException becomes a DMLException instead.
                JDBCInteract.closeConn();
            } catch (SQLException e) {
                Diagnostic.println("DefaultTxnHandlerImpl.handleClose failed...");
                Diagnostic.printStackTrace(e);
                throw new DMLException(CSMessageBundle.class, "26062", null, e);
            }
        }
    }


    void suspendTransaction() {
        // Suspends only an active transaction and only when none is already parked, so a held
        // transaction is never overwritten; if the UserTransaction is not also a
        // TransactionManager, nothing happens.
        if (getStatus() == Status.STATUS_ACTIVE && mTransaction == null) {
            UserTransaction txn = mCtx.getUserTransaction();
            if (txn instanceof TransactionManager) {
                try {
                    mTransaction = ((TransactionManager)txn).suspend();
                    if (Diagnostic.isOn()) {
                    }
                } catch (Exception e) {
                }
            }
        } else {
            if (Diagnostic.isOn()) {
            }
        }
    }

    void resumeTransaction() {
        // Resumes only when the thread has no transaction and one is parked; the field is cleared
        // only after resume returns, so a failed resume keeps it held.
        if (getStatus() == Status.STATUS_NO_TRANSACTION && mTransaction != null) {
            UserTransaction txn = mCtx.getUserTransaction();
            if (txn instanceof TransactionManager) {
                try {
                    if (Diagnostic.isOn()) {
                    }
                    ((TransactionManager)txn).resume(mTransaction);
                    mTransaction = null;
                } catch (Exception e) {
                }
            }
        } else {
            if (Diagnostic.isOn()) {
            }
        }
    }

    public void suspend() {
        suspendTransaction();
    }

    public void resume() {
        resumeTransaction();
    }

    private void rollbackDBTransaction() {
        // Does nothing until registerSynchronization has supplied a DBTransaction; any Throwable
        // from its rollback is printed only when diagnostics are on, so the commit's own exception
        // is the one that surfaces.
        if (mDBTransaction != null) {
            try {
                mDBTransaction.rollback();
            } catch(Throwable t) {
                if (Diagnostic.isOn())
                    Diagnostic.printStackTrace(t);
            }
        }
    }

    public void beginActivation() {
        // Activation and passivation share one flag that only handleRollback checks; nesting is
        // not counted, so the first end call clears it.
        mInPassivateOrActivate = true;
    }

    public void endActivation() {
        mInPassivateOrActivate = false;
    }

    public void beginPassivation() {
        mInPassivateOrActivate = true;
    }

    public void endPassivation() {
        mInPassivateOrActivate = false;
    }


    private SessionContext mCtx;
    /**
     * Set by handleClose and never cleared.
     */
    private boolean mClosed;
    /**
     * Set by end and never cleared, so once true no further transaction is begun.
     */
    private boolean mCleaningUp;
    private int mTimeOut;
    private boolean mSetTimeoutAfterBegin;

    /**
     * The transaction parked by suspendTransaction, null when none is held; this and the next two
     * fields are transient and are not serialized with the handler.
     */
    private transient Transaction mTransaction;
    private transient DBTransaction mDBTransaction;
    private transient boolean mInPassivateOrActivate;
}
