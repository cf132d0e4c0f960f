package oracle.jbo;

/** A row was not found. */
public class RowNotFoundException extends JboException
{
  /**
   * Passes the bundle, code and parameters through unchanged.
   */
  public RowNotFoundException(Class resClass, String errorCode, Object[] params)
  {
    super(resClass, errorCode, params);
  }

  /** No row of the entity (true) or view object (false) has the key. */
  public RowNotFoundException(boolean isEntity, String name, Key key)
  {
    super(CSMessageBundle.class, "25024",
          new Object[] {new Integer(isEntity ? 121 : 111), name, key});
  }

  /** No row has the transaction post handle. */
  public RowNotFoundException(int handle)
  {
    super(CSMessageBundle.class, "25020", new Object[] {new Integer(handle)});
  }

  public RowNotFoundException(RowSet rs, Object handle)
  {
    // rs must not be null because its name is read for the message; handle is reported as it is.
    super(CSMessageBundle.class, "25021", new Object[] {rs.getName(), handle});
  }

  public RowNotFoundException(RowSet rs, int index)
  {
    super(CSMessageBundle.class, "25022", new Object[] {rs.getName(), new Integer(index)});
  }

  /** The iterator has no current row. */
  public RowNotFoundException(RowSetIterator rsi)
  {
    // rsi must not be null, since its name is read here.
    super(CSMessageBundle.class, "25023", new Object[] {rsi.getName()});
  }
}
