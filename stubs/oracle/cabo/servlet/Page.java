/* Stand-in for the UI framework's page: a page known by its name. */
package oracle.cabo.servlet;

public class Page
{
  private String mName;

  public Page(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }
}
