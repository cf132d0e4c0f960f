/*
 * Resolves display labels from one resource bundle held in static fields, so every caller shares
 * the locale last loaded. The constructor or setLocale must run first; until then getLabel returns
 * a fixed marker string.
 */
package oracle.jbo.server.emd;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class GetResource
{
  public GetResource()
  {
    m_locale = Locale.getDefault();
    m_rb = ResourceBundle.getBundle("oracle.jbo.server.emd.BC4JServerResourceBundle", m_locale);
  }

  public static void setLocale(Locale locale)
  {
    m_locale = locale;
    m_rb = ResourceBundle.getBundle("oracle.jbo.server.emd.BC4JServerResourceBundle", m_locale);
  }

  public static String getLabel(String key)
  {
    if (m_rb == null)
    {
      return "FLUG";
    }
    String label = m_rb.getString(key);

    if (label == null)
    {
      return "FLUG";
    }
    return label;
  }

  public static String getLabel(String key, Object[] args)
  {
    if (m_rb == null)
    {
      return "FLUGA";
    }
    String label = m_rb.getString(key);
    // The two-argument form fills placeholders such as {0} in the bundle text with args, in order.
    label = MessageFormat.format(label, args);

    if (label == null)
    {
      return "FLUGA";
    }
    return label;
  }

  private static Locale m_locale;
  private static ResourceBundle m_rb;
}
