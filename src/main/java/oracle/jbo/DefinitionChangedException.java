package oracle.jbo;

/** Saved state does not fit the definitions loaded now. */
public class DefinitionChangedException extends JboException
{
  public DefinitionChangedException(Throwable t)
  {
    super(CSMessageBundle.class, "25034", null);
    // t becomes detail and cause; a null t adds nothing.
    addToDetails(t);
  }
}
