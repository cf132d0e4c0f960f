/* Stand-in for the console's error: the agent knows no such target. */
package oracle.sysman.emSDK.emd.comm;

public class NoSuchTargetException extends Exception
{
  public NoSuchTargetException(String msg)
  {
    super(msg);
  }
}
