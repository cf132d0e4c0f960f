/* Stand-in for the management application deployed in the server: a BC4JManagerHome whose BC4JManager answers from pools, view objects and properties the host puts in. */
package com.evermind.server.rmi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jbo.server.emd.manager.BC4JManager;
import oracle.jbo.server.emd.manager.BC4JManagerHome;
import oracle.jbo.server.emd.manager.GroupProperty;
import oracle.jbo.server.emd.manager.PoolInfo;
import oracle.jbo.server.emd.manager.PoolStaticticsInfo;
import oracle.jbo.server.emd.manager.PropertyData;

/**
 * Home and manager are proxies whose calls go to this bean's public method of the same signature;
 * a member not written here is not had.
 */
public class BC4JManagerBean implements InvocationHandler
{
  private RMIServer mServer;
  private Vector mPools = new Vector();
  // pool id -> PoolStaticticsInfo, and pool id -> PropertyData of the 7 integer then 5 boolean parameters
  private Hashtable mStatistics = new Hashtable();
  private Hashtable mParameters = new Hashtable();
  // "pool/instance" -> view object rows, "pool/module/view object" -> attribute rows
  private Hashtable mRows = new Hashtable();
  // property groups in the order put, with their description and PropertyData Vector
  private Vector mGroupNames = new Vector();
  private Hashtable mGroupDescriptions = new Hashtable();
  private Hashtable mGroupProperties = new Hashtable();
  private String mLogOutput = "silent";

  /** Binds the home as "BC4JManager" in the server's application. */
  public void deploy(RMIServer server, String application)
  {
    mServer = server;
    server.deploy(application, "BC4JManager", proxy(BC4JManagerHome.class));
  }

  public void putPool(PoolInfo pool, PoolStaticticsInfo statistics, Vector parameters)
  {
    Long id = Long.valueOf(pool.getPoolID());
    mPools.addElement(pool);
    mStatistics.put(id, statistics);
    mParameters.put(id, parameters);
  }

  /** Rows of index then the 11 values the console shows. */
  public void putViewObjects(long poolID, int instance, Vector rows)
  {
    mRows.put(poolID + "/" + instance, rows);
  }

  /** Rows of index then the 6 values the console shows. */
  public void putViewObjectAttributes(long poolID, String amName, String voName, Vector rows)
  {
    mRows.put(poolID + "/" + amName + "/" + voName, rows);
  }

  public void putPropertyGroup(String name, String description, Vector properties)
  {
    if (!mGroupNames.contains(name))
      mGroupNames.addElement(name);
    mGroupDescriptions.put(name, description);
    mGroupProperties.put(name, properties);
  }

  public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
  {
    Method own;
    try
    {
      own = getClass().getMethod(m.getName(), m.getParameterTypes());
    }
    catch (NoSuchMethodException e)
    {
      throw new RemoteException(m.getName() + " is not had by the management application");
    }
    try
    {
      return own.invoke(this, a);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  private Object proxy(Class c)
  {
    return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, this);
  }

  public BC4JManager create()
  {
    return (BC4JManager)proxy(BC4JManager.class);
  }

  public Vector getAMPoolList()
  {
    return new Vector(mPools);
  }

  public PoolStaticticsInfo getPoolInfo(long poolID) throws RemoteException
  {
    PoolStaticticsInfo info = (PoolStaticticsInfo)mStatistics.get(Long.valueOf(poolID));
    if (info == null)
      throw new RemoteException("No pool " + poolID);
    return info;
  }

  public Vector getViewObjectList(long poolID, int instance)
  {
    return rows(poolID + "/" + instance);
  }

  public Vector getViewObjectAttributeList(long poolID, String amName, String voName)
  {
    return rows(poolID + "/" + amName + "/" + voName);
  }

  private Vector rows(String key)
  {
    Vector rows = (Vector)mRows.get(key);
    return rows == null ? new Vector() : rows;
  }

  public Vector getPoolParameters(long poolID) throws RemoteException
  {
    getPoolInfo(poolID);
    return (Vector)mParameters.get(Long.valueOf(poolID));
  }

  /** The new values take the place of the current ones; false for an unknown pool or a wrong count. */
  public boolean setPoolParameters(long poolID, int[] intParams, String[] boolParams)
  {
    Vector params = (Vector)mParameters.get(Long.valueOf(poolID));
    if (params == null || intParams.length + boolParams.length != params.size())
      return false;
    for (int i = 0; i < params.size(); i++)
      params.setElementAt(withValue((PropertyData)params.elementAt(i), i < intParams.length
                                    ? String.valueOf(intParams[i]) : boolParams[i - intParams.length]), i);
    return true;
  }

  private static PropertyData withValue(PropertyData p, String value)
  {
    return new PropertyData(p.getPName(), value, p.getPDesc(), p.getEditable());
  }

  public Vector getBC4JPropertyGroups()
  {
    Vector groups = new Vector();
    for (int i = 0; i < mGroupNames.size(); i++)
    {
      String name = (String)mGroupNames.elementAt(i);
      groups.addElement(new GroupProperty(name, (String)mGroupDescriptions.get(name), getBC4JPropertiesGroup(name).size()));
    }
    return groups;
  }

  public Vector getBC4JPropertiesGroup(String groupName)
  {
    Vector properties = (Vector)mGroupProperties.get(groupName);
    return properties == null ? new Vector() : properties;
  }

  /** Sets each named property of any group; false when a name is of no property. */
  public boolean setProperties(Hashtable properties)
  {
    Hashtable set = new Hashtable();
    for (int i = 0; i < mGroupNames.size(); i++)
    {
      Vector group = getBC4JPropertiesGroup((String)mGroupNames.elementAt(i));
      for (int j = 0; j < group.size(); j++)
      {
        PropertyData p = (PropertyData)group.elementAt(j);
        Object value = properties.get(p.getPName());
        if (value != null)
        {
          group.setElementAt(withValue(p, value.toString()), j);
          set.put(p.getPName(), value);
        }
      }
    }
    return set.size() == properties.size();
  }

  /** Total and free memory of this JVM, which the server shares. */
  public Vector getMemoryInfo()
  {
    Vector memory = new Vector();
    memory.addElement(String.valueOf(Runtime.getRuntime().totalMemory()));
    memory.addElement(String.valueOf(Runtime.getRuntime().freeMemory()));
    return memory;
  }

  /** Where the framework's log goes: "IAS", the server's log, once enabled, else "silent". */
  public String getLogEnable()
  {
    return mLogOutput;
  }

  public boolean setLogEnable(boolean enable, String homeDir, String serverName)
  {
    mLogOutput = enable ? "IAS" : "silent";
    return true;
  }

  /** Whether the server the bean is deployed in still runs. */
  public boolean isEnable()
  {
    return mServer != null && mServer.isRunning();
  }
}
