package oracle.jbo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What a client hands over to prepare a session: its environment and its user data.
 */
public class SessionData implements Serializable
{
  private Hashtable mEnvironment;
  private Hashtable mUserData;

  /**
   * Stores the caller's tables, not copies; for serialization their entries must be serializable
   * too.
   */
  public SessionData(Hashtable environment, Hashtable userData)
  {
    mEnvironment = environment;
    mUserData = userData;
  }

  public Hashtable getEnvironment()
  {
    return mEnvironment;
  }

  public Hashtable getUserData()
  {
    return mUserData;
  }
}
