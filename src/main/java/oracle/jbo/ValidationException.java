package oracle.jbo;

import com.sun.java.util.collections.ArrayList;

/** A validation failure; its details are the failures it gathers. */
public class ValidationException extends JboException
{
  // true when the details are peer failures gathered in bundled mode
  boolean mPeers;

  public ValidationException(Class resClass, String errorCode, Object[] params)
  {
    super(resClass, errorCode, params);
  }

  /**
   * Always wraps, even a single failure, and marks the details as bundled peers.
   */
  public static void raise(Class resClass, String errorCode, Object[] params, ArrayList excs)
  {
    raise(resClass, errorCode, params, excs, true, true);
  }

  /**
   * Throws one ValidationException with the gathered failures as details. Unless wrapSingle, a
   * single JboException is thrown as it is.
   */
  public static void raise(Class resClass, String errorCode, Object[] params, ArrayList excs,
                           boolean bundled, boolean wrapSingle)
  {
    // A single failure is rethrown by itself only if it is a JboException; any other single
    // Throwable is wrapped.
    if (!wrapSingle && excs.size() == 1 && excs.get(0) instanceof JboException)
    {
      throw (JboException)excs.get(0);
    }
    // An empty list still throws, with no details.
    ValidationException ve = new ValidationException(resClass, errorCode, params);
    ve.setExceptions((Throwable[])excs.toArray(new Throwable[excs.size()]));
    ve.mPeers = bundled;
    throw ve;
  }
}
