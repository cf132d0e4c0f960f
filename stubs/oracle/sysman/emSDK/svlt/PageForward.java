/* Stand-in for the console's answer to a page request: the path to forward to. */
package oracle.sysman.emSDK.svlt;

public class PageForward
{
  private String mPath;

  public PageForward(String path)
  {
    mPath = path;
  }

  public String getPath()
  {
    return mPath;
  }
}
