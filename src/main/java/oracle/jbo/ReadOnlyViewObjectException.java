package oracle.jbo;

/** Rows of a read-only view object cannot be changed. */
public class ReadOnlyViewObjectException extends JboException
{
  public ReadOnlyViewObjectException(String voName)
  {
    // voName is the only message parameter.
    super(CSMessageBundle.class, "25026", new Object[] {voName});
  }
}
