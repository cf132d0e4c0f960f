package oracle.jbo.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Reads message texts from resource bundles.
 */
public class StringManager
{
  /** The text of key in the bundle for the default locale, formatted with params if given. */
  public static String getString(String bundleName, String key, String dflt, Object[] params)
  {
    // A null locale reads the bundle for the default locale.
    String text = getLocalizedString(bundleName, key, dflt, null, false);
    // MessageFormat runs only when params is given. Without it, quotes and braces in the text come
    // back as they are.
    return (text != null && params != null) ? MessageFormat.format(text, params) : text;
  }

  /**
   * The text of key in the bundle for the locale (default locale when null). A missing
   * bundle or key gives dflt, or the key itself when keyIfMissing is set and dflt is null.
   */
  public static String getLocalizedString(String bundleName, String key, String dflt,
                                          Locale locale, boolean keyIfMissing)
  {
    try
    {
      // Only a MissingResourceException gives the fallback; any other failure is passed on.
      return JBOClass.loadResourceBundle(bundleName, locale).getString(key);
    }
    catch (MissingResourceException e)
    {
      // A given dflt wins over the key. With neither dflt nor keyIfMissing, the result is null.
      return (dflt == null && keyIfMissing) ? key : dflt;
    }
  }
}
