package oracle.jbo.format;

import oracle.jbo.JboException;
import oracle.jbo.LocaleContext;

/**
 * Makes the formatter an attribute names (property FMT_FORMATTER), set to the caller's locale.
 */
public class FormatterFactory
{
  public static Formatter getFormatter(String className, LocaleContext ctxt)
  {
    try
    {
      Formatter fmt = (Formatter)Class.forName(className).getDeclaredConstructor().newInstance();
      fmt.setLocale(ctxt);
      return fmt;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }
}
