package oracle.jbo.format;

import java.text.ParseException;

import oracle.jbo.LocaleContext;

/**
 * Turns attribute values into display strings and back, following a format string.
 */
public interface Formatter
{
  String format(String formatString, Object value);

  /** Returns the value read from the formatted text, or null to keep the text. */
  Object parse(String formatString, String value) throws ParseException;

  /**
   * FormatterFactory calls this right after construction, before handing the formatter out.
   */
  void setLocale(LocaleContext ctxt);

  /** The format used when the attribute names none. */
  String getDefaultFormatString();
}
