package oracle.jbo.common;

import java.util.Hashtable;

import javax.naming.NamingException;

import oracle.jbo.ApplicationModuleHome;
import oracle.jbo.JboContext;

/**
 * Base of the JNDI homes that create application modules; a home is bound in, and reads its
 * environment from, the JBO naming context that made it.
 */
public abstract class JboHome implements ApplicationModuleHome
{
  /**
   * Set once; every getEnvironment call reads through this context.
   */
  protected final JboContext mContext;

  public JboHome(JboContext context)
  {
    mContext = context;
  }

  /** The environment of the naming context (the settings the client passed to it). */
  public Hashtable getEnvironment() throws NamingException
  {
    return mContext.getEnvironment();
  }
}
