package oracle.jbo.server.ejb.cmp;

import oracle.jbo.server.DBTransactionImpl2;
import oracle.jbo.server.DatabaseTransactionFactory;

/**
 * The transaction factory used inside the database's own JVM: its transactions take part in the
 * server's global transaction, so they get JTA transaction handlers.
 */
public class EJBDBTransactionFactory extends DatabaseTransactionFactory
{
  public DBTransactionImpl2 create()
  {
    return new GlobalTransaction();
  }

  static class GlobalTransaction extends DBTransactionImpl2
  {
    GlobalTransaction()
    {
      // Marks the connection credentials as JTA based; that flag is what gives this transaction a
      // JTA handler.
      mConnectionCredentials.mIsJTABased = true;
    }
  }
}
