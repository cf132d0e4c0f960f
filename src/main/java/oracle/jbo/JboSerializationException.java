package oracle.jbo;

/** Saving or restoring application module state failed; the parameters are the id and store. */
public class JboSerializationException extends JboException
{
  public JboSerializationException(boolean passivating, int id, String store, Exception ex)
  {
    // passivating picks the code; id and store are the parameters, and ex is the detail.
    super(CSMessageBundle.class, passivating ? "25032" : "25033",
          new Object[] {new Integer(id), store});
    addToDetails(ex);
  }
}
