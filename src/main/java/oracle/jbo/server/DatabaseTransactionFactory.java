/*
 * Supplies the process-wide factory that builds database transaction objects. When the class is
 * initialized, the static block reads the TransactionFactory property, falls back to this class's
 * own name, and makes an instance of that class the shared factory. setFactory can replace the
 * shared factory later, and getFactory returns it. The create overloads each build a new
 * transaction from a URL, credentials, properties, a JDBC Connection or a DataSource, and
 * createNullTransaction builds a null transaction.
 */
package oracle.jbo.server;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.MOMProperties;

public class DatabaseTransactionFactory
{
  static Class databaseTransactionFactoryClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static
   * initializer does not need to catch it.
   */
  static  Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static DatabaseTransactionFactory mImpl;

  /**
   * Replaces the shared factory for all later getFactory callers. A null argument is rejected and
   * leaves the current factory in place.
   */
  public static void setFactory(DatabaseTransactionFactory factory)
    throws IllegalArgumentException
  {
    synchronized (mLock)
    {
      if (factory == null) {
        throw new IllegalArgumentException();
      }

      mImpl = factory;
    }
  }

  /**
   * The static block normally sets mImpl during class initialization, so the locked lazy creation
   * here runs only if mImpl is still null.
   */
  public static DatabaseTransactionFactory getFactory() {
    if (mImpl == null) {
      synchronized (mLock) {
        if (mImpl == null) {
          mImpl = new DatabaseTransactionFactory();
        }
      }
    }

    return mImpl;
  }

  /**
   * Every create call builds a new object; nothing is cached or reused between calls.
   */
  public DBTransactionImpl2 create() {
    return new DBTransactionImpl2();
  }

  public DBTransactionImpl create(String url) {
    return new DBTransactionImpl(url);
  }

  public DBTransactionImpl create(String url, String dbUsername, String dbPassword) {
    return new DBTransactionImpl(url, dbUsername, dbPassword);
  }

  public DBTransactionImpl create(String url, String dbUsername, String dbPassword, Properties info) {
    return new DBTransactionImpl(url, dbUsername, dbPassword, info);
  }

  public DBTransactionImpl create(Connection conn) {
    return new DBTransactionImpl(conn);
  }

  public DBTransactionImpl create(String url, Properties info) {
    return new DBTransactionImpl(url, info);
  }

  public DBTransactionImpl create(DataSource ds) {
    return new DBTransactionImpl(ds);
  }

  public DBTransactionImpl create(DataSource ds, String dbUsername, String dbPassword) {
    return new DBTransactionImpl(ds, dbUsername, dbPassword);
  }

  public NullDBTransactionImpl createNullTransaction()
  {
    return new NullDBTransactionImpl();
  }

  private static void loadImpl()
  {
    // The Class is loaded once, kept in databaseTransactionFactoryClass, and passed to
    // findCustomClass together with the configured name.
    Class defaultClass = databaseTransactionFactoryClass == null ? (databaseTransactionFactoryClass = loadClass("oracle.jbo.server.DatabaseTransactionFactory")) : databaseTransactionFactoryClass;

    // With no TransactionFactory property set, className is this class's own name, so the shared
    // factory is a plain DatabaseTransactionFactory.
    String className = MOMProperties.getProperty("TransactionFactory", defaultClass.getName());

    mImpl = ((DatabaseTransactionFactory)JBOClass.newInstance(JBOClass.findCustomClass(className, defaultClass)));

    if (Diagnostic.isOn())
      Diagnostic.println("Using DatabaseTransactionFactory implementation " + className);
  }

  static
  {
    loadImpl();
  }

  /**
   * Static initializers run in textual order, so mLock is still null while the static block calls
   * loadImpl; loadImpl must not synchronize on it.
   */
  private static Object mLock = new Object();
}
