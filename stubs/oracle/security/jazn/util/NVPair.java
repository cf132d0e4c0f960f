// Stands in for the sign-in/authorization service's name-value pair (only the name is read here).
package oracle.security.jazn.util;

public class NVPair
{
  private final String mName;

  public NVPair(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }
}
