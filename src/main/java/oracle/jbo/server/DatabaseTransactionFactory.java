package oracle.jbo.server;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.MOMProperties;

/**
 * Factory for DBTransactionImpl objects. One process-wide instance is chosen at class load from
 * the TransactionFactory property; a subclass can override the create methods.
 */
public class DatabaseTransactionFactory
{
  static Class databaseTransactionFactoryClass;

  /**
   * Resolves a class by name. A missing class becomes NoClassDefFoundError, so callers need no
   * checked-exception handling.
   */
  static  Class loadClass(String paramString)
  {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  /**
   * Set by the static initializer, and afterwards only through setFactory or getFactory.
   */
  private static DatabaseTransactionFactory mImpl;

  /**
   * Replaces the process-wide factory. A null argument throws IllegalArgumentException and leaves
   * the current factory in place.
   */
  public static void setFactory(DatabaseTransactionFactory paramDatabaseTransactionFactory)
    throws IllegalArgumentException
  {
    synchronized (mLock)
    {
      if (paramDatabaseTransactionFactory == null) {
        throw new IllegalArgumentException();
      }

      mImpl = paramDatabaseTransactionFactory;
    }
  }

  /**
   * Normally returns the instance set by loadImpl. The null branch falls back to this base class
   * if no instance has been set.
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

  public DBTransactionImpl2 create() {
    return new DBTransactionImpl2();
  }

  public DBTransactionImpl create(String paramString) {
    return new DBTransactionImpl(paramString);
  }

  public DBTransactionImpl create(String paramString1, String paramString2, String paramString3) {
    return new DBTransactionImpl(paramString1, paramString2, paramString3);
  }

  public DBTransactionImpl create(String paramString1, String paramString2, String paramString3, Properties paramProperties) {
    return new DBTransactionImpl(paramString1, paramString2, paramString3, paramProperties);
  }

  public DBTransactionImpl create(Connection paramConnection) {
    return new DBTransactionImpl(paramConnection);
  }

  public DBTransactionImpl create(String paramString, Properties paramProperties) {
    return new DBTransactionImpl(paramString, paramProperties);
  }

  public DBTransactionImpl create(DataSource paramDataSource) {
    return new DBTransactionImpl(paramDataSource);
  }

  public DBTransactionImpl create(DataSource paramDataSource, String paramString1, String paramString2) {
    return new DBTransactionImpl(paramDataSource, paramString1, paramString2);
  }

  public NullDBTransactionImpl createNullTransaction()
  {
    return new NullDBTransactionImpl();
  }

  /**
   * Reads the TransactionFactory property, defaulting to this class's own name, and installs that
   * class as the factory. It runs before mLock is assigned, so it must not use mLock.
   */
  private static void loadImpl()
  {
    Class localClass = databaseTransactionFactoryClass == null ? (databaseTransactionFactoryClass = loadClass("oracle.jbo.server.DatabaseTransactionFactory")) : databaseTransactionFactoryClass;

    String str = MOMProperties.getProperty("TransactionFactory", localClass.getName());

    mImpl = ((DatabaseTransactionFactory)JBOClass.newInstance(JBOClass.findCustomClass(str, localClass)));

    if (Diagnostic.isOn())
      Diagnostic.println("Using DatabaseTransactionFactory implementation " + str);
  }

  /**
   * This block sits above the mLock initializer, so mLock is still null while it runs.
   */
  static
  {
    loadImpl();
  }

  /**
   * Guards mImpl in setFactory and getFactory. It is initialized after the static block above.
   */
  private static Object mLock = new Object();
}
