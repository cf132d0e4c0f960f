package oracle.jbo.common;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.jbo.server.JboContextImpl;

/**
 * The initial context factory that JboContext.JBO_CONTEXT_FACTORY names: it gives the JBO naming
 * context in which application module homes are looked up.
 */
public class JboInitialContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable env) throws NamingException
  {
    // Each call makes a new context over env; nothing is cached between callers.
    return new JboContextImpl(env);
  }
}
