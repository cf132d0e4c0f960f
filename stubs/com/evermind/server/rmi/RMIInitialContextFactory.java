/* Stand-in for the application server's ORMI naming factory: its context looks names up in the registered RMIServer. */
package com.evermind.server.rmi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class RMIInitialContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable env) throws NamingException
  {
    return new RMIContext(env);
  }

  /** Only lookup(String) is had; the server is reached on each lookup. */
  static class RMIContext extends InitialContext
  {
    private final Hashtable mEnv;

    RMIContext(Hashtable env) throws NamingException
    {
      super(true);
      mEnv = (Hashtable)env.clone();
    }

    public Object lookup(String name) throws NamingException
    {
      return RMIServer.lookup(mEnv, name);
    }
  }
}
