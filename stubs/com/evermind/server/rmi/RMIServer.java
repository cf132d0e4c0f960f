/* Stand-in for the application server reached over ORMI: servers the host registers at a host and port, with their admin password and deployed applications. */
package com.evermind.server.rmi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class RMIServer
{
  private static final Hashtable csServers = new Hashtable();

  private final String mAddress;
  private final String mAdminPassword;
  // application name -> Hashtable of JNDI name -> bound object
  private final Hashtable mApplications = new Hashtable();

  private RMIServer(String address, String adminPassword)
  {
    mAddress = address;
    mAdminPassword = adminPassword;
  }

  /** Starts a server at host:port in place of any there before. */
  public static RMIServer register(String host, int port, String adminPassword)
  {
    RMIServer server = new RMIServer(host + ":" + port, adminPassword);
    csServers.put(server.mAddress, server);
    return server;
  }

  public void stop()
  {
    csServers.remove(mAddress, this);
  }

  public boolean isRunning()
  {
    return csServers.get(mAddress) == this;
  }

  public void deploy(String application, String name, Object bound)
  {
    Hashtable names = (Hashtable)mApplications.get(application);
    if (names == null)
      mApplications.put(application, names = new Hashtable());
    names.put(name, bound);
  }

  /** Looks name up in the server and application of env's ormi://host:port/application URL, as env's admin user. */
  static Object lookup(Hashtable env, String name) throws NamingException
  {
    String url = String.valueOf(env.get(Context.PROVIDER_URL));
    int slash = url.indexOf('/', "ormi://".length());
    if (!url.startsWith("ormi://") || slash < 0)
      throw new NamingException("Invalid provider URL " + url);
    RMIServer server = (RMIServer)csServers.get(url.substring("ormi://".length(), slash));
    if (server == null)
      throw new NamingException("Lookup error: " + url + ": Connection refused");
    if (!"admin".equals(env.get(Context.SECURITY_PRINCIPAL))
        || !server.mAdminPassword.equals(env.get(Context.SECURITY_CREDENTIALS)))
      throw new NamingException("Lookup error: " + url + ": Invalid username/password");
    Hashtable names = (Hashtable)server.mApplications.get(url.substring(slash + 1));
    if (names == null)
      throw new NamingException("Lookup error: " + url + ": No such domain/application");
    Object bound = names.get(name);
    if (bound == null)
      throw new NameNotFoundException(name + " not found in " + url);
    return bound;
  }
}
