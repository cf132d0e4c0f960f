package oracle.jbo.common.remote;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What a remote client sends to create its session: the environment of its naming context.
 */
public class SessionInfo implements Serializable
{
  private Hashtable mEnvironment;

  public SessionInfo(Hashtable environment)
  {
    mEnvironment = environment;
  }

  /** The client's environment; never null, so servers may add entries to it. */
  public Hashtable getContextEnvironment()
  {
    // Created on first use, so a session built with a null environment still hands out one shared,
    // writable table.
    if (mEnvironment == null)
    {
      mEnvironment = new Hashtable();
    }
    return mEnvironment;
  }
}
