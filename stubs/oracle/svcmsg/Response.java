// Stand-in for the maker's service-message library: one response carried by a service message.
package oracle.svcmsg;

import java.io.Serializable;

public class Response implements Serializable
{
  protected int mOperation;
  protected String mName;

  public Response(int operation, String name)
  {
    mOperation = operation;
    mName = name;
  }

  public int getOperation()
  {
    return mOperation;
  }

  /** Name of the request this response answers. */
  public String getName()
  {
    return mName;
  }
}
