package oracle.jbo.server;

/**
 * The custom server class and client proxy class of an application module on one remote platform.
 */
class RemoteServer
{
  private String mServerClassName;
  private String mProxyClassName;

  /**
   * Both names are kept as given and have no setters.
   */
  RemoteServer(String serverClassName, String proxyClassName)
  {
    mServerClassName = serverClassName;
    mProxyClassName = proxyClassName;
  }

  String getServerClassName()
  {
    return mServerClassName;
  }

  String getProxyClassName()
  {
    return mProxyClassName;
  }
}
