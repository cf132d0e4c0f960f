package oracle.jbo.client.remote;

import java.util.Hashtable;

import oracle.jbo.ApplicationModule;
import oracle.jbo.SessionData;
import oracle.jbo.common.ampool.SessionCookie;
import oracle.jbo.common.colo.ColoApplicationModuleImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.SessionImpl;
import oracle.jbo.server.remote.colo.ServerApplicationModuleImpl;
import oracle.svcmsg.ResponseValues;

/**
 * Serves a pooled client session with a worker: a new root module of the same definition, in a
 * session of its own, that takes over the session's passivated state and is reached as a
 * colocated module.
 */
public class PooledRequestHandler
{
  private String mDefName;
  private SessionCookie mCookie;
  private ColoApplicationModuleImpl mClient;

  protected PooledRequestHandler(String defName, SessionCookie cookie)
  {
    mDefName = defName;
    mCookie = cookie;
  }

  /** amInfo describes the module to serve (object value 0: its definition's full name). */
  public static PooledRequestHandler createInstance(ResponseValues amInfo, SessionCookie cookie)
  {
    return new PooledRequestHandler((String)amInfo.getObjectValues()[0], cookie);
  }

  /** Creates the worker in a session over a copy of env and activates the cookie's state. */
  public void init(Hashtable env)
  {
    // The session gets a copy, so keys the session or activation add never reach the caller's
    // table; a null env gives an empty table.
    Hashtable sessionEnv = (env == null) ? new Hashtable() : (Hashtable)env.clone();
    ApplicationModuleImpl am = ApplicationModuleImpl.createRootApplicationModule(mDefName, SessionImpl.init(sessionEnv));
    // With no cookie or a negative passivation id, the worker starts fresh and no state is
    // activated.
    int passivationId = (mCookie == null) ? -1 : mCookie.getPassivationId();
    if (passivationId >= 0)
      am.activateState(passivationId, new SessionData(sessionEnv, null), 0);
    mClient = ColoApplicationModuleImpl.createClientApplicationModule(new ServerApplicationModuleImpl(null, am));
    // The client is set up with the caller's env itself, not the session's copy.
    mClient.init(env);
  }

  /**
   * Null until init has run.
   */
  public ApplicationModule getApplicationModule()
  {
    return mClient;
  }
}
