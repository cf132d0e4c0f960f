package oracle.jbo.common;

import java.io.Serializable;

/**
 * An entry of a client's running-object table: an object the client holds, by kind (0 iterator,
 * 1 row set, 2 view object, 3 application module, 4 component object), client id and full name.
 */
public class ROTEntry implements Serializable
{
  /**
   * One of the kinds 0 to 4 listed above; the value is not checked here.
   */
  private int mObjectType;
  private int mRemoteObjectId;
  private String mFullObjectName;
  private Object[] mRowFilterValues;
  private SvcMsgIteratorState mCliIteratorState;

  /**
   * The arrays and state object are kept as given, not copied.
   */
  public ROTEntry(int objectType, int remoteObjectId, String fullObjectName,
                  Object[] rowFilterValues, SvcMsgIteratorState cliIteratorState)
  {
    mObjectType = objectType;
    mRemoteObjectId = remoteObjectId;
    mFullObjectName = fullObjectName;
    mRowFilterValues = rowFilterValues;
    mCliIteratorState = cliIteratorState;
  }

  public int getObjectType()
  {
    return mObjectType;
  }

  public int getRemoteObjectId()
  {
    return mRemoteObjectId;
  }

  public String getFullObjectName()
  {
    return mFullObjectName;
  }

  public Object[] getRowFilterValues()
  {
    return mRowFilterValues;
  }

  public SvcMsgIteratorState getCliIteratorState()
  {
    return mCliIteratorState;
  }
}
