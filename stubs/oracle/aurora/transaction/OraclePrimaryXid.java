/* Stand-in for the in-database server's global transaction id: one per transaction, numbered in order. */
package oracle.aurora.transaction;

public final class OraclePrimaryXid
{
  private static long csNext;
  private final long mId;

  OraclePrimaryXid()
  {
    synchronized (OraclePrimaryXid.class)
    {
      mId = ++csNext;
    }
  }

  public String toString()
  {
    return "xid:" + mId;
  }
}
