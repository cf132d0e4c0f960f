package oracle.jbo;

/** The row in the database no longer matches the row read before. */
public class RowInconsistentException extends JboException
{
  public RowInconsistentException(Key key)
  {
    // Only the key of the row is reported.
    super(CSMessageBundle.class, "25014", new Object[] {key});
  }
}
