package oracle.jbo.common;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Diagnostic output of the framework. It is off unless the property jbo.debugoutput is
 * "console", which writes to System.out. With jbo.assert.stop set to "true", a failed
 * ASSERT throws an AssertionError.
 */
public class Diagnostic
{
  private static PrintStream csOut;
  private static boolean csStopOnAssert;

  /**
   * Read once at class load; changing the properties later has no effect.
   */
  static
  {
    if ("console".equalsIgnoreCase(MOMProperties.getProperty("jbo.debugoutput")))
      csOut = System.out;
    csStopOnAssert = "true".equalsIgnoreCase(MOMProperties.getProperty("jbo.assert.stop"));
  }

  public static boolean isOn()
  {
    return csOut != null;
  }

  public static boolean isStopOnAssert()
  {
    return csStopOnAssert;
  }

  public static void println(String msg)
  {
    // The field is read once, so the null check and the print use the same stream.
    PrintStream out = csOut;
    if (out != null)
      out.println("[" + Thread.currentThread().getName() + "] " + msg);
  }

  public static void print(String msg)
  {
    PrintStream out = csOut;
    if (out != null)
      out.print(msg);
  }

  public static void printStackTrace(Throwable t)
  {
    PrintStream out = csOut;
    if (out != null && t != null)
      t.printStackTrace(out);
  }

  public static void ASSERT(boolean cond)
  {
    ASSERT(cond, "");
  }

  /** As ASSERT(cond, msg), the message filled in with params (java.text.MessageFormat). */
  public static void ASSERT(boolean cond, String msg, Object[] params)
  {
    // The message is formatted only when the condition fails, so a passing check costs no
    // formatting.
    if (!cond)
      ASSERT(false, MessageFormat.format(msg, params));
  }

  /** Reports a failed condition when output is on; stops with an error if asked to. */
  public static void ASSERT(boolean cond, String msg)
  {
    if (cond)
      return;
    // Output and stopping are independent: with output off, a failed ASSERT still throws when
    // jbo.assert.stop is "true".
    if (isOn())
    {
      println("*** ASSERT FAILED: " + msg);
      printStackTrace(new Exception("ASSERT: " + msg));
    }
    if (csStopOnAssert)
      throw new AssertionError(msg);
  }
}
