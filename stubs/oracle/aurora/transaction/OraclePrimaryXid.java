/* Stand-in for the in-database server's global transaction id: equal ids name the same transaction. */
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

  public boolean equals(Object o)
  {
    return o instanceof OraclePrimaryXid && ((OraclePrimaryXid)o).mId == mId;
  }

  public int hashCode()
  {
    return (int)(mId ^ (mId >>> 32));
  }

  public String toString()
  {
    return "xid:" + mId;
  }
}
