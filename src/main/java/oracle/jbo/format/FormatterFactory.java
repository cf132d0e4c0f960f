package oracle.jbo.format;

import oracle.jbo.LocaleContext;
import oracle.jbo.common.JBOClass;

/**
 * Makes the formatter an attribute names (property FMT_FORMATTER), set to the caller's locale.
 */
public class FormatterFactory
{
  public static Formatter getFormatter(String className, LocaleContext ctxt)
  {
    // className must name a Formatter class; each call makes a new instance.
    Formatter fmt = (Formatter)JBOClass.newInstance(JBOClass.findCustomClass(className, Formatter.class));
    fmt.setLocale(ctxt);
    return fmt;
  }
}
