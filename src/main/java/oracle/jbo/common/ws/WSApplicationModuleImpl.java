package oracle.jbo.common.ws;

import java.util.HashMap;
import java.util.Map;

import oracle.jbo.ApplicationModule;

/**
 * A unit of client work run against an application module in working-set mode. The module
 * calls doInit, binds the working set to its marshaller, calls doWork, and then finishes the
 * sync; while bound, the marshaller resolves working-set ids through getObjects().
 */
public abstract class WSApplicationModuleImpl extends WSObject
{
  /**
   * Maps an Integer id to its WSObject; ids start at 0 and follow creation order.
   */
  private Map mObjects = new HashMap();
  private int mNextId;

  public WSApplicationModuleImpl(ApplicationModule appModule)
  {
    // No working set is passed, so this object is not in its own table and has id -1.
    super(null, appModule);
  }

  /** The objects of this working set by their Integer id. */
  public Map getObjects()
  {
    return mObjects;
  }

  int addObject(WSObject obj)
  {
    int id = mNextId++;
    mObjects.put(new Integer(id), obj);
    return id;
  }

  /** Starts a new round of work: the objects of the previous round are dropped. */
  public void doInit()
  {
    mObjects.clear();
    // Ids handed out earlier may now name other objects.
    mNextId = 0;
  }

  /** The work itself, run while the working set is bound to the module. */
  public abstract void doWork();
}
