/* Stand-in for the in-database server's transaction: its context holds the primary xid. */
package oracle.aurora.transaction;

public class OracleTransaction
{
  private final Context mContext = new Context();

  public Context getTransactionContext()
  {
    return mContext;
  }

  public static class Context
  {
    private final OraclePrimaryXid mXid = new OraclePrimaryXid();

    public OraclePrimaryXid getPrimaryXid()
    {
      return mXid;
    }
  }
}
