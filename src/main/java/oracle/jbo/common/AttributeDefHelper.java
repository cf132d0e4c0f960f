package oracle.jbo.common;

/**
 * Helpers for reading attribute definitions.
 */
public class AttributeDefHelper
{
  /**
   * The updateable flag of an IsUpdateable setting: "false" gives 0 (read only),
   * "while_insert" gives 1 (updateable while new); "true", no setting or an unknown value
   * gives 2 (always updateable).
   */
  public static byte convertUpdateableStringToFlag(String in)
  {
    if ("false".equalsIgnoreCase(in))
      return 0;
    if ("while_insert".equalsIgnoreCase(in))
      return 1;
    // Only a non-null value other than "true" is reported, and only with diagnostic output on; the
    // result is 2 either way.
    if (in != null && !in.equalsIgnoreCase("true") && Diagnostic.isOn())
      Diagnostic.println("Unknown IsUpdateable value '" + in + "', taken as true");
    return 2;
  }
}
