package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

/** SQL builder selected by the name "OLite", the vendor's lite database: standard SQL, as its base builds it. */
public class OLiteSQLBuilderImpl extends SQL92SQLBuilderImpl
{
  /**
   * Kept apart from the SQL92 builder's instance, so this name gets a builder that reports
   * "OLite".
   */
  private static SQLBuilder mSQLBuilderInterface;

  public static SQLBuilder getInterface()
  {
    // Built on the first call and reused after that.
    if (mSQLBuilderInterface == null)
    {
      mSQLBuilderInterface = new OLiteSQLBuilderImpl();
      if (Diagnostic.isOn())
        Diagnostic.println(mSQLBuilderInterface.getVersion());
    }
    return mSQLBuilderInterface;
  }

  public String getVersion()
  {
    return "OLite SQLBuilder version 1.0";
  }

  public String getDbType()
  {
    return "OLite";
  }
}
