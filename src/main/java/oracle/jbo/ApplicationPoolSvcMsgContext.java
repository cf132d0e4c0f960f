package oracle.jbo;

import java.util.ArrayList;
import java.util.Properties;

import oracle.jbo.common.SvcMsgRequestParams;

/**
 * A message from an application pool (or an EJB bean) to an application module: the requests
 * the module works through in order (see ApplicationModuleImpl.doPoolMessage), the connection
 * settings they use, and what the module hands back. The status is 1 while the requests run and
 * 8 once all ran; a failing request leaves another value (2: connect failed, 16: not
 * authenticated).
 * JDBC connection types: 0 data source, 1 JDBC URL, 2 connection owned by the session.
 */
public class ApplicationPoolSvcMsgContext
{
  /**
   * Requests are kept in the order added. mRequestPointer indexes the next one to run and only
   * moves forward.
   */
  private ArrayList mRequests = new ArrayList();
  private int mRequestPointer;
  /**
   * Stays 1 until the module finishes all requests (8) or one fails.
   */
  private int mStatus = 1;
  private boolean mBoundToWorkingSet;
  private boolean mIgnorePiggyback;
  /**
   * 0 data source, 1 JDBC URL, 2 session-owned, as in the class comment. 0 is also the default.
   */
  private byte mJDBCConnectionType;
  private String mJDBCDataSourceName;
  private String mJDBCDataSourceUser;
  private String mJDBCDataSourcePassword;
  private String mJDBCConnectString;
  private Properties mJDBCProperties;
  private SessionData mSessionData;
  private boolean mAMConnected;

  // what the module hands back
  private ArrayList mRtnEvents = new ArrayList();
  /**
   * -1 until the module sets an id.
   */
  private int mRtnPassivationId = -1;
  private int mRtnReservedPassivationId = -1;
  private int mRtnMostRecentStackId = -1;
  private byte[] mRtnClientData;
  private SessionData mRtnSessionData;
  private ConnectionMetadata mRtnConnectionMetadata;
  private Throwable mJDBCConnectException;
  private JboException mAuthException;

  /** Requests that the state be passivated, into reservedId unless that is -1. */
  public void passivateState(int reservedId, byte[] clientData, int passivationMode)
  {
    // Operation 2. The ints are {reservedId, passivationMode} and clientData is the only object.
    addRequest(2, new int[] { reservedId, passivationMode }, new Object[] { clientData }, null);
  }

  public void activateState(int passivationId, SessionData data, int activationMode)
  {
    // Operation 3. The SessionData travels as the only object.
    addRequest(3, new int[] { passivationId, activationMode }, new Object[] { data }, null);
  }

  public void disconnect(boolean keepConnection)
  {
    // Operations 9 and 10 carry their flag as the only boolean.
    addRequest(9, null, null, new boolean[] { keepConnection });
  }

  public void reconnect(boolean isPassivate)
  {
    addRequest(10, null, null, new boolean[] { isPassivate });
  }

  private void addRequest(int operation, int[] ints, Object[] objects, boolean[] booleans)
  {
    mRequests.add(new SvcMsgRequestParams(operation, ints, objects, booleans));
  }

  /** The request to run now, or null when all have run. */
  public SvcMsgRequestParams getRequest()
  {
    // Past the end this keeps returning null. The pointer is never reset, so a context runs its
    // requests once.
    return mRequestPointer < mRequests.size() ? (SvcMsgRequestParams) mRequests.get(mRequestPointer) : null;
  }

  /**
   * No bound check here; getRequest copes with a pointer past the end.
   */
  public void incrementRequestPointer()
  {
    mRequestPointer++;
  }

  public int getStatus()
  {
    return mStatus;
  }

  public void setStatus(int status)
  {
    mStatus = status;
  }

  public boolean getBoundToWorkingSet()
  {
    return mBoundToWorkingSet;
  }

  public void setBoundToWorkingSet(boolean bound)
  {
    mBoundToWorkingSet = bound;
  }

  public boolean getIgnorePiggyback()
  {
    return mIgnorePiggyback;
  }

  public void setIgnorePiggyback(boolean ignore)
  {
    mIgnorePiggyback = ignore;
  }

  public byte getJDBCConnectionType()
  {
    return mJDBCConnectionType;
  }

  public void setJDBCConnectionType(byte type)
  {
    mJDBCConnectionType = type;
  }

  public String getJDBCDataSourceName()
  {
    return mJDBCDataSourceName;
  }

  public void setJDBCDataSourceName(String name)
  {
    mJDBCDataSourceName = name;
  }

  public String getJDBCDataSourceUser()
  {
    return mJDBCDataSourceUser;
  }

  public String getJDBCDataSourcePassword()
  {
    return mJDBCDataSourcePassword;
  }

  /**
   * User and password are set together, so both always come from the same call.
   */
  public void setJDBCDataSourceUser(String user, String password)
  {
    mJDBCDataSourceUser = user;
    mJDBCDataSourcePassword = password;
  }

  public String getJDBCConnectString()
  {
    return mJDBCConnectString;
  }

  public Properties getJDBCProperties()
  {
    return mJDBCProperties;
  }

  public void setJDBCConnectString(String url, Properties info)
  {
    mJDBCConnectString = url;
    mJDBCProperties = info;
  }

  /** The session data a prepare-session request hands to the module. */
  public SessionData getSessionData()
  {
    return mSessionData;
  }

  public void setSessionData(SessionData data)
  {
    mSessionData = data;
  }

  public boolean isApplicationModuleConnected()
  {
    return mAMConnected;
  }

  public void setApplicationModuleConnected(boolean connected)
  {
    mAMConnected = connected;
  }

  /** True once the module has released itself (return event 5). */
  public boolean isApplicationModuleRemoved()
  {
    // contains compares with equals, so an event 5 added by addRtnEvent or replaceRtnEvent is
    // found.
    return mRtnEvents.contains(Integer.valueOf(5));
  }

  /** The events the module returns, in order (for example 2: passivated, 6: activated). */
  public ArrayList getRtnEventList()
  {
    // This is the live list, not a copy; a caller's changes are seen by
    // isApplicationModuleRemoved.
    return mRtnEvents;
  }

  public void addRtnEvent(int event)
  {
    mRtnEvents.add(Integer.valueOf(event));
  }

  /**
   * index must already exist, or ArrayList.set throws IndexOutOfBoundsException.
   */
  public void replaceRtnEvent(int index, int event)
  {
    mRtnEvents.set(index, Integer.valueOf(event));
  }

  public int getRtnPassivationId()
  {
    return mRtnPassivationId;
  }

  public void setRtnPassivationId(int id)
  {
    mRtnPassivationId = id;
  }

  public void setRtnReservedPassivationId(int id)
  {
    mRtnReservedPassivationId = id;
  }

  public void setRtnMostRecentStackId(int id)
  {
    mRtnMostRecentStackId = id;
  }

  public void setRtnClientData(byte[] data)
  {
    mRtnClientData = data;
  }

  public void setRtnSessionData(SessionData data)
  {
    mRtnSessionData = data;
  }

  public void setRtnConnectionMetadata(ConnectionMetadata metadata)
  {
    mRtnConnectionMetadata = metadata;
  }

  public void setJDBCConnectException(Throwable ex)
  {
    mJDBCConnectException = ex;
  }

  public void setAuthException(JboException ex)
  {
    mAuthException = ex;
  }
}
