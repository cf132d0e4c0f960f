package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.lang.reflect.Method;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.PropertyMetadata;

/*****************************************************************************
 * This class creates the SQL statement builder object
 * which knows how to construct SQL statements.
 *
 * [Description]
 *  The builder is chosen from the framework property setting
 *  and cached per name.
 *****************************************************************************
 */
public class SQLBuilderFactory
{
  /**
   * Creates the default SQLBuilderFactory variant.
   * @return SQLBuilder
   */
  public static SQLBuilder create()
  {
    // When the property is unset, the null name selects the Oracle builder in doCreate.
    String impl = PropertyMetadata.PN_SQLBUILDERIMPL.getProperty();
    return create(impl);
  }

  /**
   * Creates the SQLBuilderFactory variant using the property set string.
   * @param dbName naming DB supported by framework
   * @return SQLBuilder
   */
  public static SQLBuilder create(String dbName)
  {
    // Builders are cached by the raw name given, so names that differ only in case get separate
    // cache entries that point to the same kind of builder.
    Object b = _sBuilders.get(dbName);
    if (b != null)
    {
      return (SQLBuilder)b;
    }
    else
    {
      // The lookup and the later put are not synchronized; two threads can both create a builder,
      // and the last one stored wins.
      return doCreate(dbName);
    }
  }

  private static SQLBuilder doCreate(String impl)
  {
    SQLBuilder sqlBuilderImpl = null;
    // Names are matched ignoring case; a null name also selects the Oracle builder and is cached
    // under the null key.
    if (impl == null || "Oracle".equalsIgnoreCase(impl))
    {
      sqlBuilderImpl = (OracleSQLBuilderImpl.getInterface());
    }
    else
    {
      if ("OLite".equalsIgnoreCase(impl))
      {
        sqlBuilderImpl = createDynamic("oracle.jbo.server." +
                                       "OLiteSQLBuilderImpl");
      } else
      if ("DB2".equalsIgnoreCase(impl))
      {
        sqlBuilderImpl = createDynamic("oracle.jbo.server." +
                                       "DB2SQLBuilderImpl");
      } else
      if ("SQLServer".equalsIgnoreCase(impl))
      {
        sqlBuilderImpl = createDynamic("oracle.jbo.server." +
                                       "SQLServerSQLBuilderImpl");
      } else
      if ("SQL92".equalsIgnoreCase(impl))
      {
        sqlBuilderImpl = createDynamic("oracle.jbo.server." +
                                       "SQL92SQLBuilderImpl");
      } else
      {
        // custom one: try it as a class-name
        sqlBuilderImpl = createDynamic(impl);
      }
    }
    _sBuilders.put(impl, sqlBuilderImpl);
    return sqlBuilderImpl;
  }

  private static SQLBuilder createDynamic(String impl)
  {
    try
    {
      Class implClass = JBOClass.forName(impl);
      Method getInterfaceMethod = implClass.
        getMethod("getInterface", new Class[0]);
      Object iImpl = 
        getInterfaceMethod.invoke(null, new Object[0]);
      // A class whose getInterface returns something other than a SQLBuilder falls through to the
      // same failure as a load error.
      if (iImpl instanceof SQLBuilder)
        return (SQLBuilder)iImpl;
    }
    catch (Exception e)
    {
       if (Diagnostic.isOn())
       {
         Diagnostic.println(
           "Exception during loading SQLBuilder:"+impl);
         Diagnostic.printStackTrace(e);
       }
    }
    if (Diagnostic.isOn())
    {
      Diagnostic.println("Unable to load implementation "+impl);
    }
    // Every failure ends here with a RuntimeException that has no message; details appear only
    // when diagnostics are on.
    throw new RuntimeException();
  }



  private static HashMap _sBuilders = new HashMap(4);
}
