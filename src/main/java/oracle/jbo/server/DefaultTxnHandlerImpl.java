/*
 * Runs local JDBC transactions directly on the Connection. handleOpen turns off auto-commit, and
 * the commit, rollback and close handlers call the matching Connection method. When JDBCInteract
 * tracing is on, each successful call is also recorded there. Any SQLException is printed when
 * diagnostics are on and rethrown as a DMLException with a CSMessageBundle message key. The begin,
 * end, suspend, resume, activation and passivation hooks do nothing here and can be overridden.
 */
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jbo.DMLException;
import oracle.jbo.NotConnectedException;
import oracle.jbo.common.Diagnostic;

public class DefaultTxnHandlerImpl
  implements TransactionHandler
{

  /**
   * Message bundle class, loaded through loadClass by the first failing call and reused by every
   * later error.
   */
  static  Class csMessageBundleClass;

  static  Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void begin()
  {
  }

  public void end()
  {
  }

  public void suspend() {
  }

  public void resume() {
  }

  public void beginActivation() {
  }

  public void endActivation()
  {
  }

  public void beginPassivation() {
  }

  public void endPassivation()
  {
  }

  /**
   * With auto-commit on, each statement would commit by itself and handleRollback could not undo
   * changes already posted.
   */
  public void handleOpen(Connection conn) {
    try {
      conn.setAutoCommit(false);
      // The trace entry is written only after the JDBC call has succeeded.
      if (JDBCInteract.mDoTrace)
        JDBCInteract.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn()) {
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "26061", null, e);
    }
  }

  /**
   * A null connection fails with NotConnectedException before any JDBC call; fBegin does not
   * affect what happens.
   */
  public void handleCommit(Connection conn, boolean fBegin)
  {
    if (conn == null) {
      throw new NotConnectedException();
    }
    try {
      conn.commit();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.commit();
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn()) {
        Diagnostic.println("DefaultTxnHandlerImpl.handleCommit failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "26065", null, e);
    }
  }

  /**
   * Same null check and error handling as handleCommit, with a different message key.
   */
  public void handleRollback(Connection conn, boolean fBegin)
  {
    if (conn == null) {
      throw new NotConnectedException();
    }
    try {
      conn.rollback();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.rollback();
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn()) {
        Diagnostic.println("DefaultTxnHandlerImpl.handleRollback failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "26066", null, e);
    }
  }

  /**
   * Unlike commit and rollback, a null connection is accepted and nothing happens.
   */
  public void handleClose(Connection conn)
  {
    try {
      if (conn != null) {
        conn.close();
        if (JDBCInteract.mDoTrace)
          JDBCInteract.closeConn();
      }
    }
    catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("DefaultTxnHandlerImpl.handleClose failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(csMessageBundleClass == null ? (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, "26062", null, e);
    }
  }
}
