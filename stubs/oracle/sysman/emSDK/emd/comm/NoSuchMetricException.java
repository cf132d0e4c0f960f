/* Stand-in for the console's error: the target has no such metric. */
package oracle.sysman.emSDK.emd.comm;

public class NoSuchMetricException extends Exception
{
  public NoSuchMetricException(String msg)
  {
    super(msg);
  }
}
