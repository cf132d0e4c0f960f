// Stand-in for the maker's service-message library: a named message of requests and responses.
package oracle.svcmsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceMessage implements Serializable
{
  protected String mName;
  protected ArrayList mRequests = new ArrayList();
  protected ArrayList mResponses = new ArrayList();

  public void setName(String name)
  {
    mName = name;
  }

  public String getName()
  {
    return mName;
  }

  public void addRequest(Request request)
  {
    mRequests.add(request);
  }

  public List getRequests()
  {
    return mRequests;
  }

  public void addResponse(Serializable response)
  {
    mResponses.add(response);
  }

  public void insertResponse(int index, Serializable response)
  {
    mResponses.add(index, response);
  }

  public List getResponses()
  {
    return mResponses;
  }

  /** Drops the responses. */
  public void clear()
  {
    mResponses.clear();
  }

  /** Drops requests and responses; the name stays. */
  public void clearAll()
  {
    mRequests.clear();
    mResponses.clear();
  }

  /** Copies name, requests and responses into target (replacing its own) and returns it. */
  public ServiceMessage copyTo(ServiceMessage target)
  {
    target.mName = mName;
    target.mRequests = new ArrayList(mRequests);
    target.mResponses = new ArrayList(mResponses);
    return target;
  }
}
