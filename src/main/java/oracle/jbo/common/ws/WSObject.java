package oracle.jbo.common.ws;

/**
 * A component taking part in a working set: it wraps the server object (view object, row set,
 * iterator ...) and is known to the remote side by its id in the working set's object table.
 */
public class WSObject
{
  private final Object mImplObject;
  private final int mId;

  public WSObject(WSApplicationModuleImpl workingSet, Object implObject)
  {
    mImplObject = implObject;
    // Registers during construction, so the table holds this object before any subclass
    // constructor has finished; with no working set the id is -1.
    mId = (workingSet != null) ? workingSet.addObject(this) : -1;
  }

  /** The id under which the working set's object table holds this object; -1 when it has none. */
  public int getId()
  {
    return mId;
  }

  public Object getImplObject()
  {
    return mImplObject;
  }
}
