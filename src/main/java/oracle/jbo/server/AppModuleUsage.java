package oracle.jbo.server;

/**
 * A nested application module usage: its instance name and the full name of its definition.
 */
class AppModuleUsage
{
  private String mName;
  private String mDefName;

  /**
   * Both values are kept as given.
   */
  AppModuleUsage(String name, String defName)
  {
    mName = name;
    mDefName = defName;
  }

  String getName()
  {
    return mName;
  }

  String getDefName()
  {
    return mDefName;
  }
}
