package oracle.jbo;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The client session an application module serves: its environment and locale.
 */
public interface Session
{
  /**
   * The keys and values of this Hashtable cannot be null.
   */
  Hashtable getEnvironment();

  Locale getLocale();

  void setLocale(Locale locale);

  LocaleContext getLocaleContext();
}
