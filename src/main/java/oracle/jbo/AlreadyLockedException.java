package oracle.jbo;

/** The row to lock is locked by another user. */
public class AlreadyLockedException extends JboException
{
  public AlreadyLockedException(Exception ex)
  {
    super(CSMessageBundle.class, "26040", null);
    // The lock failure is the only detail and so also the cause.
    addToDetails(ex);
  }
}
