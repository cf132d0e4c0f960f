package oracle.jbo.server;

import java.util.Hashtable;

import javax.naming.NamingException;

import oracle.jbo.JboContext;
import oracle.jbo.server.remote.colo.ColoApplicationModuleHomeImpl;
import oracle.jbo.server.xml.XMLContextCustImpl;

/**
 * The naming context of a local deployment ("DeployPlatform" LOCAL): looking up the name of an
 * application module definition gives the home that creates that module in this JVM; with
 * "DeployPlatform" COLO the home's modules are reached through in-process service messages. The
 * environment and bindings are kept as in the definition-file context it extends.
 */
public class JboContextImpl extends XMLContextCustImpl implements JboContext
{
  public JboContextImpl(Hashtable env)
  {
    super(env);
  }

  public Object lookup(String name) throws NamingException
  {
    // Any other DeployPlatform value, or none, gives the local home. Every lookup builds a new
    // home, and name is not checked here.
    if ("COLO".equals(getEnvironment().get("DeployPlatform")))
      return new ColoApplicationModuleHomeImpl(this, name);
    return new ApplicationModuleHomeImpl(this, name);
  }
}
