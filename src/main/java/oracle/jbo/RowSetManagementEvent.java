package oracle.jbo;

/**
 * A row set or iterator was reset (event type 0) or closed (event type 1).
 */
public class RowSetManagementEvent extends JboEvent
{
  private int mEventType;

  public RowSetManagementEvent(Object source, int eventType)
  {
    super(source);
    mEventType = eventType;
  }

  /**
   * Compare with 0 or 1; the value is not checked when the event is made.
   */
  public int getEventType()
  {
    return mEventType;
  }
}
