/*
 * Supplies DB2-specific values to the SQL-92 builder it extends: JDBC driver and persist manager
 * class names, the lock trailer, the server time query, and savepoint methods that do nothing;
 * getInterface hands out one shared instance.
 */
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jbo.common.Diagnostic;

public class DB2SQLBuilderImpl extends SQL92SQLBuilderImpl
{
  /**
   * Filled by the first getPersistManagerClassName call and reused afterwards; with no locking,
   * concurrent first calls may each load the class.
   */
  static Class db2PersistManagerClass=null;
  
  // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
  
  private static SQLBuilder mSQLBuilderInterface;

  public static SQLBuilder getInterface()
  {
    // Lazy creation with no locking; the instance is kept in this class's own mSQLBuilderInterface.
    if ( mSQLBuilderInterface == null )
    {
      mSQLBuilderInterface = new DB2SQLBuilderImpl();
      if( Diagnostic.isOn() )
      {
        Diagnostic.println( mSQLBuilderInterface.getVersion() );
      }
    }
    return mSQLBuilderInterface;
  }


  public String getVersion()
  {
    return "DB2 SQLBuilder version 0.0.0.1";
  }
  
  public String getDbType()
  {
    return "DB2";
  }

  public String getPersistManagerClassName() 
  {
    // A missing class surfaces from loadClass as NoClassDefFoundError, so a null name is never
    // returned.
    Class clazz = (db2PersistManagerClass!=null
                   ?db2PersistManagerClass
                   :(db2PersistManagerClass=loadClass("oracle.jbo.pcoll.pmgr.DB2PersistManager")));
    return clazz.getName();
  }

  protected String getJDBCDriverClassName()
  {
    String className = super.getJDBCDriverClassName();
    // A name from the superclass wins; the DB2 driver is only a fallback when it returns null.
    if ( className == null )
    {
      className = "COM.ibm.db2.jdbc.app.DB2Driver";
    }
    return className;
  }
  
  // Savepoints are not supported for DB2; these methods do nothing
  public void setSavepoint(Connection cn, String savepointName) throws SQLException
  {
  }

  public void rollbackToSavepoint(Connection cn, String savepointName) throws SQLException
  {
  }

  public void releaseSavepoint(Connection cn, String savepointName) throws SQLException
  {
  }


  protected String getSqlVariantLockTrailer()
  {
    return "for update";
  }
  
  public String getDbTimeQuery()
  {
    // DB2 VALUES statement yielding one row with the server's current timestamp.
    return "values current timestamp";
  }
}
