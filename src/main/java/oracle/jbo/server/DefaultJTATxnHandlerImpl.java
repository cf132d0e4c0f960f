/*
 * Handles global JTA transactions, where commit and rollback on the connection are left to the
 * outer transaction manager. Here handleCommit and handleRollback do no JDBC work and only log a
 * diagnostic when called from outside. registerSynchronization stores the DBTransaction and calls
 * the subclass's doRegister. The protected disconnect, postChanges, rollback and commit then
 * forward to that transaction with inCallback set, so any handleCommit or handleRollback triggered
 * inside them stays silent. Activation and passivation set a second flag that also silences the
 * rollback message.
 */
package oracle.jbo.server;

import java.sql.Connection;

import oracle.jbo.common.Diagnostic;

public abstract class DefaultJTATxnHandlerImpl extends DefaultTxnHandlerImpl
  implements JTATransactionHandler
{
  private transient DBTransaction mDbTrans;
  /**
   * True only while this handler is itself driving the DBTransaction; every finally block resets
   * it, even when the call throws.
   */
  private boolean inCallback;
  private transient boolean mInPassivateOrActivate;

  protected abstract void doRegister();

  /**
   * Replaces the superclass's JDBC commit with a no-op. The message appears only when fBegin is
   * true, no callback is running and diagnostics are on.
   */
  public void handleCommit(Connection conn, boolean fBegin)
  {
    if ((!this.inCallback) && (fBegin) && (Diagnostic.isOn()))
      Diagnostic.println("Attempt to commit global txn locally");
  }

  public void handleRollback(Connection conn, boolean fBegin) {
    if ((!this.mInPassivateOrActivate) && (!this.inCallback) && (fBegin) && (Diagnostic.isOn()))
      Diagnostic.println("Attempt to rollback global txn locally");
  }

  /**
   * The callbacks below do nothing until this runs, because each one checks mDbTrans for null
   * first.
   */
  public void registerSynchronization(DBTransaction dbTxn) {
    this.mDbTrans = dbTxn;
    doRegister();
  }

  protected DBTransaction getDBTransaction() {
    return this.mDbTrans;
  }

  protected void disconnect() {
    if (this.mDbTrans != null)
      try {
        this.inCallback = true;
        if (Diagnostic.isOn()) {
          Diagnostic.println("JTATxnHandler: Closing: " + this.mDbTrans);
        }
        // The reference is cleared only after disconnect(true) returns; if that call throws,
        // mDbTrans stays set.
        this.mDbTrans.disconnect(true);
        this.mDbTrans = null; } finally {
        this.inCallback = false;
      }
  }

  protected void postChanges()
  {
    if (this.mDbTrans != null)
      try {
        this.inCallback = true;
        if (Diagnostic.isOn()) {
          Diagnostic.println("JTATxnHandler: Posting transaction changes" + this.mDbTrans);
        }
        this.mDbTrans.postChanges(); } finally {
        this.inCallback = false;
      }
  }

  protected void rollback() {
    if (this.mDbTrans != null)
      try {
        this.inCallback = true;
        if (Diagnostic.isOn()) {
          Diagnostic.println("JTATxnHandler: Rolling back transaction changes" + this.mDbTrans);
        }
        this.mDbTrans.rollback(); } finally {
        this.inCallback = false;
      }
  }

  protected void commit() {
    if (this.mDbTrans != null)
      try {
        this.inCallback = true;
        if (Diagnostic.isOn()) {
          Diagnostic.println("JTATxnHandler: Commiting transaction changes" + this.mDbTrans);
        }
        this.mDbTrans.commit(); } finally {
        this.inCallback = false;
      }
  }

  public void beginActivation()
  {
    this.mInPassivateOrActivate = true;
  }

  public void endActivation() {
    this.mInPassivateOrActivate = false;
  }

  public void beginPassivation() {
    this.mInPassivateOrActivate = true;
  }

  public void endPassivation() {
    this.mInPassivateOrActivate = false;
  }
}
