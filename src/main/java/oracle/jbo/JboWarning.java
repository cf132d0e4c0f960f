package oracle.jbo;

/** A warning reported to the application's exception handler instead of being thrown. */
public class JboWarning extends JboException
{
  public JboWarning(Class resClass, String errorCode, Object[] params)
  {
    // Built like any coded JboException; no details are added here.
    super(resClass, errorCode, params);
  }
}
