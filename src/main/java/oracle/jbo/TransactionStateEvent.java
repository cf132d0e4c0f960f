package oracle.jbo;

/**
 * A transaction was committed (event type 1) or rolled back.
 */
public class TransactionStateEvent extends JboEvent
{
  private int mEventType;

  /** clearCache (whether the caches were cleared) is not kept: no listener reads it. */
  public TransactionStateEvent(Object source, int eventType, boolean clearCache)
  {
    super(source);
    mEventType = eventType;
  }

  /**
   * Compare with 1 for a commit; the type is not checked on construction.
   */
  public int getEventType()
  {
    return mEventType;
  }
}
