/* Stand-in for the console's error: the agent failed to collect a metric. */
package oracle.sysman.emSDK.emd.comm;

public class MetricGetException extends Exception
{
  public MetricGetException(String msg)
  {
    super(msg);
  }
}
