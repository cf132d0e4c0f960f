package oracle.jbo.common;

import java.util.ListResourceBundle;

/**
 * Message texts of the error codes raised by the shared code (java.text.MessageFormat).
 */
public class CommonMessageBundle extends ListResourceBundle
{
  /**
   * Keys are error codes as strings; callers fill in {0} through MessageFormat when raising the
   * error.
   */
  private static final Object[][] csContents =
  {
    {"33006", "No default naming convention to look up a data source for protocol {0}"},
    {"33007", "Failed to look up data source {0}"},
    {"33020", "Could not read the current time from the database"},
    {"33021", "Authentication failed for user {0}"},
  };

  protected Object[][] getContents()
  {
    return csContents;
  }
}
