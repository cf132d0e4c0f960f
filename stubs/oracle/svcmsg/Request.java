// Stand-in for the maker's service-message library: one request carried by a service message.
package oracle.svcmsg;

import java.io.Serializable;

public class Request implements Serializable
{
  protected String mName;

  public Request(String name)
  {
    mName = name;
  }

  /** The request's name; the responses it causes carry the same name. */
  public String getName()
  {
    return mName;
  }
}
