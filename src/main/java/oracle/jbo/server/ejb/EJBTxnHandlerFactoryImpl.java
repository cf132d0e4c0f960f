/*
 * Produces EJB transaction handlers that share one session context and the timeout settings held
 * when each handler is created. Both create methods build a new EJBTxnHandlerImpl with the same
 * arguments. The timeout and its ordering flag are copied into the handler's constructor, so
 * setTransactionTimeOut only affects handlers created afterwards.
 */
package oracle.jbo.server.ejb;

import javax.ejb.SessionContext;

import oracle.jbo.server.JTATransactionHandler;
import oracle.jbo.server.TransactionHandler;
import oracle.jbo.server.TransactionHandlerFactory;

public class EJBTxnHandlerFactoryImpl implements TransactionHandlerFactory {

    public EJBTxnHandlerFactoryImpl(SessionContext ctx) {
        this(ctx, false);
    }

    public EJBTxnHandlerFactoryImpl(SessionContext ctx, boolean isBeanManaged) {
        mCtx = ctx;
        mBeanManaged = isBeanManaged;
    }

    public TransactionHandler createTransactionHandler() {
        return new EJBTxnHandlerImpl(mCtx, mTimeout, mSetTimeoutAfterBegin);
    }

    public void setTransactionTimeOut(int timeOut) {
        // Resets the ordering flag to false, so the timeout is set before begin.
        setTransactionTimeOut(timeOut, false);
    }

    public void setTransactionTimeOut(int timeOut, boolean txnBeginAfterTimeout) {
        mTimeout = timeOut;
        mSetTimeoutAfterBegin = txnBeginAfterTimeout;
    }

    public JTATransactionHandler createJTATransactionHandler() {
        return new EJBTxnHandlerImpl(mCtx, mTimeout, mSetTimeoutAfterBegin);
    }

    private SessionContext mCtx;
    /**
     * Zero until setTransactionTimeOut is called.
     */
    private int mTimeout;
    private boolean mBeanManaged;
    private boolean mSetTimeoutAfterBegin;
}
