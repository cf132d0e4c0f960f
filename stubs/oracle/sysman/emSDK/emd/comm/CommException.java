/* Stand-in for the console's error: the agent cannot be reached. */
package oracle.sysman.emSDK.emd.comm;

public class CommException extends Exception
{
  public CommException(String msg)
  {
    super(msg);
  }
}
