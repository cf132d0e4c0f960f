package oracle.jbo.server;

/**
 * Passed to transaction and post listeners. The source is the object that started the post; an
 * entity posting by itself sets it to itself.
 */
public class TransactionEvent
{
  /** The transaction that posts or ends. */
  DBTransaction mTransaction;
  Object mSource;

  public TransactionEvent(DBTransaction txn, Object source)
  {
    mTransaction = txn;
    mSource = source;
  }

  public Object getSource()
  {
    return mSource;
  }
}
