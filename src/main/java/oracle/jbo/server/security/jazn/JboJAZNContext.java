/*
 * Supplies the JAAS context's user manager, built once per context and given this context, and
 * reads the provider configuration from the static provider context on each call, so
 * getDefaultRealm looks it up afresh rather than holding it.
 */
package oracle.jbo.server.security.jazn;

import oracle.jbo.server.security.JboJAASContext;
import oracle.jbo.server.security.JboJAASUserManager;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNContext;

/** The security context over the provider's configuration: its policies and default realm. */
public class JboJAZNContext implements JboJAASContext
{
  private final JboJAASUserManager mUserManager = new JboJAZNUserManager(this);

  public JAZNConfig getJAZNConfig()
  {
    return JAZNContext.getJAZNConfig();
  }

  public String getDefaultRealm()
  {
    return getJAZNConfig().getDefaultRealm();
  }

  public JboJAASUserManager getUserManager()
  {
    return mUserManager;
  }
}
