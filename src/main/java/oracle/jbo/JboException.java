package oracle.jbo;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the framework's runtime exceptions. It carries a message bundle class, an error code,
 * the message parameters and detail exceptions. The message reads "JBO-code: text", the text
 * taken from the bundle with the parameters filled in.
 */
public class JboException extends RuntimeException
{
  Class mResourceClass;
  String mErrorCode;
  Object[] mErrorParams;
  Object[] mDetails;

  public JboException(String message)
  {
    super(message);
  }

  /** Wraps a throwable: the message is the wrapped one and the throwable is the detail. */
  public JboException(Throwable t)
  {
    // A null t gives a null message and no detail. A t without a message uses its toString.
    super(t == null ? null : (t.getMessage() != null ? t.getMessage() : t.toString()));
    if (t != null)
    {
      addToDetails(t);
    }
  }

  public JboException(Class resClass, String errorCode, Object[] params)
  {
    mResourceClass = resClass;
    mErrorCode = errorCode;
    mErrorParams = params;
  }

  public JboException(Class resClass, String errorCode, Object[] params, Exception[] details)
  {
    this(resClass, errorCode, params);
    setExceptions(details);
  }

  public String getErrorCode()
  {
    return mErrorCode;
  }

  public String getMessage()
  {
    // Built from a plain message or a throwable, so there is no bundle lookup.
    if (mErrorCode == null)
    {
      return super.getMessage();
    }
    Object[] params = (mErrorParams == null) ? new Object[0] : mErrorParams;
    String text = null;
    try
    {
      if (mResourceClass != null)
      {
        // Looked up on every call in the current default locale, so the text follows the locale at
        // reading time, not at throw time. Bundle texts follow MessageFormat rules, where a
        // literal quote must be doubled.
        text = ResourceBundle.getBundle(mResourceClass.getName(), Locale.getDefault(),
                                        mResourceClass.getClassLoader()).getString(mErrorCode);
      }
    }
    catch (MissingResourceException e)
    {
    }
    StringBuffer sb = new StringBuffer("JBO-").append(mErrorCode).append(':');
    if (text != null)
    {
      return sb.append(' ').append(MessageFormat.format(text, params)).toString();
    }
    // No text for the code: the parameters are listed as they are.
    for (int i = 0; i < params.length; i++)
    {
      // For example, code "25006" with no bundle text and {"m", "p", null, "r"} gives "JBO-25006:
      // m, p, null, r". With no parameters the result is just "JBO-25201:".
      sb.append(i == 0 ? " " : ", ").append(params[i]);
    }
    return sb.toString();
  }

  /** The detail exceptions, or null when there are none. */
  public Object[] getDetails()
  {
    return mDetails;
  }

  public void addToDetails(Throwable detail)
  {
    if (detail == null)
    {
      return;
    }
    int n = (mDetails == null) ? 0 : mDetails.length;
    // A new array each time keeps earlier details in order and never shares a caller's array.
    Object[] details = new Object[n + 1];
    if (n > 0)
    {
      System.arraycopy(mDetails, 0, details, 0, n);
    }
    details[n] = detail;
    mDetails = details;
    // The first detail is also the cause, so stack traces show it.
    if (getCause() == null && detail != this)
    {
      // initCause may run only once and rejects the exception itself, hence both checks.
      initCause(detail);
    }
  }

  /**
   * Never null, unlike getDetails: no details give an empty array.
   */
  public Throwable[] getExceptions()
  {
    int n = (mDetails == null) ? 0 : mDetails.length;
    Throwable[] excs = new Throwable[n];
    for (int i = 0; i < n; i++)
    {
      excs[i] = (Throwable)mDetails[i];
    }
    return excs;
  }

  /** Replaces the detail exceptions. */
  public void setExceptions(Throwable[] excs)
  {
    // A null array just clears; null entries are skipped by addToDetails.
    mDetails = null;
    for (int i = 0; excs != null && i < excs.length; i++)
    {
      addToDetails(excs[i]);
    }
  }

  /**
   * Restates entity-level errors in terms of the given view objects before they go to a client.
   * The details are mapped as well.
   */
  public void doEntityToVOMapping(ApplicationModule am, ViewObject[] vos)
  {
    for (int i = 0; mDetails != null && i < mDetails.length; i++)
    {
      // Skipping itself avoids endless recursion. Details that are not JboExceptions are left as
      // they are.
      if (mDetails[i] instanceof JboException && mDetails[i] != this)
      {
        ((JboException)mDetails[i]).doEntityToVOMapping(am, vos);
      }
    }
  }
}
