package oracle.jbo.server;

/**
 * Passed to transaction and post listeners. The source is the object that started the post; an
 * entity posting by itself sets it to itself. The transaction argument is not kept: no listener
 * reads it.
 */
public class TransactionEvent
{
  Object mSource;

  /**
   * txn is never stored or read, so passing null here has no effect.
   */
  public TransactionEvent(DBTransaction txn, Object source)
  {
    mSource = source;
  }

  public Object getSource()
  {
    return mSource;
  }
}
