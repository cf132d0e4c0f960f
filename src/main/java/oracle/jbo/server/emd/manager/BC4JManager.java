package oracle.jbo.server.emd.manager;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Remote interface of the management bean deployed in a server: pools, their application module
 * instances and view objects, framework properties, memory and logging.
 */
public interface BC4JManager extends EJBObject
{
  /** PoolInfo per pool. */
  Vector getAMPoolList() throws RemoteException;

  /**
   * Statistics of one pool, chosen by its id.
   */
  PoolStaticticsInfo getPoolInfo(long poolID) throws RemoteException;

  /** Per view object a Vector: index, then the 11 values the console shows. */
  Vector getViewObjectList(long poolID, int instance) throws RemoteException;

  /** Per attribute a Vector: index, then the 6 values the console shows. */
  Vector getViewObjectAttributeList(long poolID, String amName, String voName) throws RemoteException;

  /** PropertyData: the 7 integer pool parameters, then the 5 boolean ones. */
  Vector getPoolParameters(long poolID) throws RemoteException;

  /**
   * Integer and boolean parameters go in separate arrays, the booleans as Strings;
   * getPoolParameters reports 7 integers and 5 booleans.
   */
  boolean setPoolParameters(long poolID, int[] intParams, String[] boolParams) throws RemoteException;

  /** GroupProperty per property group. */
  Vector getBC4JPropertyGroups() throws RemoteException;

  /** PropertyData per property of the group. */
  Vector getBC4JPropertiesGroup(String groupName) throws RemoteException;

  boolean setProperties(Hashtable properties) throws RemoteException;

  /** Total and free memory, as Strings. */
  Vector getMemoryInfo() throws RemoteException;

  String getLogEnable() throws RemoteException;

  boolean setLogEnable(boolean enable, String homeDir, String serverName) throws RemoteException;

  /**
   * A plain boolean, unlike getLogEnable, which answers with a String.
   */
  boolean isEnable() throws RemoteException;
}
