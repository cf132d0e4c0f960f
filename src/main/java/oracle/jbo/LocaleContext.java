package oracle.jbo;

import java.util.Locale;

/**
 * Gives the locale that messages and formats are resolved for.
 */
public interface LocaleContext
{
  /**
   * This is the only member, so anything that can supply a locale can serve as the context.
   */
  Locale getLocale();
}
