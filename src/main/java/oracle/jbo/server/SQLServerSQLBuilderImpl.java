/*
 * Supplies the SQL Server variant of the SQL-92 statement builder as one shared instance, which
 * the builder factory obtains by calling getInterface reflectively. Its overrides give the
 * database type, a default JDBC driver, a "WITH (HOLDLOCK)" lock trailer, a server-time query, and
 * no aliases in update statements.
 */
package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

public class SQLServerSQLBuilderImpl extends SQL92SQLBuilderImpl
{
  private static SQLBuilder mSQLBuilderInterface;

  /**
   * The first call creates and caches the instance; later calls return that same object.
   */
  public static SQLBuilder getInterface()
  {
    if(mSQLBuilderInterface == null)
    {
      mSQLBuilderInterface = new SQLServerSQLBuilderImpl();
      if (Diagnostic.isOn())
      {
        Diagnostic.println(mSQLBuilderInterface.getVersion());
      }
    }

    return mSQLBuilderInterface;
  }

  public String getVersion()
  {
    return "SQL*Server SQLBuilder version 0.0.0.1 (28-Jul-04)";
  }

  public String getDbType()
  {
    return "SQLServer";
  }

  protected String getJDBCDriverClassName()
  {
    // The built-in driver name is used only when the parent returns null.
    String jdbcDriverClassName = super.getJDBCDriverClassName();

    if(jdbcDriverClassName == null)
    {
      jdbcDriverClassName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    }

    return jdbcDriverClassName;
  }

  protected String getSqlVariantLockTrailer()
  {
    return "WITH (HOLDLOCK)";
  }

  protected boolean getLockTrailerIsAtEnd()
  {
    return false;
  }
  
  public String getDbTimeQuery()
  {
    return "select getdate()";
  }

  protected boolean getSupportsAliasInUpdateStatements()
  {
    return false;
  }
}
