/*
 * Either wraps a throwable as its detail and message, or carries a bundle class, error code,
 * parameters and detail exceptions, all through JboException.
 */
package oracle.jbo;

/** An application module could not be created. */
public class ApplicationModuleCreateException extends JboException
{
  public ApplicationModuleCreateException(Throwable t)
  {
    super(t);
  }

  public ApplicationModuleCreateException(Class resClass, String errorCode, Object[] params,
                                          Exception[] details)
  {
    super(resClass, errorCode, params, details);
  }
}
