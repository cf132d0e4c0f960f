/* Stand-in for the console's refresh flag: set while the current request asks for fresh agent data. */
package oracle.sysman.emSDK.util.ias;

public class RequestRefreshFlag
{
  private static final RequestRefreshFlag csInstance = new RequestRefreshFlag();
  private final ThreadLocal mFlag = new ThreadLocal();

  public static RequestRefreshFlag getInstance()
  {
    return csInstance;
  }

  public void setRefreshFlag(boolean refresh)
  {
    mFlag.set(Boolean.valueOf(refresh));
  }

  public boolean getRefreshFlag()
  {
    return Boolean.TRUE.equals(mFlag.get());
  }
}
