// Stand-in for the maker's service-message library: a request with an operation, a target and parameters.
package oracle.svcmsg;

public class RequestParams extends Request
{
  protected int mOperation;
  protected Object mSourceId;
  protected int[] mIntParams;
  protected Object[] mObjectParams;
  protected boolean[] mBooleanParams;

  public RequestParams(String name, int operation, Object sourceId, int[] ints, Object[] objects,
                       boolean[] booleans)
  {
    super(name);
    mOperation = operation;
    mSourceId = sourceId;
    mIntParams = ints;
    mObjectParams = objects;
    mBooleanParams = booleans;
  }

  public int getOperation()
  {
    return mOperation;
  }

  /** Id of the object the request is addressed to. */
  public Object getSourceId()
  {
    return mSourceId;
  }

  public int[] getIntParams()
  {
    return mIntParams;
  }

  public Object[] getObjectParams()
  {
    return mObjectParams;
  }

  public boolean[] getBooleanParams()
  {
    return mBooleanParams;
  }
}
