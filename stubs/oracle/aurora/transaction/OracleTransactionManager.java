/*
 * Stand-in for the in-database server's transaction manager. The host runs every call inside a
 * transaction, so a thread's first ask begins its transaction and later asks get the same one.
 */
package oracle.aurora.transaction;

public class OracleTransactionManager
{
  private static final OracleTransactionManager csManager = new OracleTransactionManager();
  private final ThreadLocal mCurrent = new ThreadLocal();

  public static OracleTransactionManager getOracleTransactionManager()
  {
    return csManager;
  }

  public Object getTransaction()
  {
    Object t = mCurrent.get();
    if (t == null)
      mCurrent.set(t = new OracleTransaction());
    return t;
  }
}
