package oracle.jbo.server;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jbo.ApplicationModule;
import oracle.jbo.SQLStmtException;
import oracle.jbo.Transaction;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.DomainOwnerInterface;

/**
 * Domain value whose data is the result of a SQL query.
 * The query is executed lazily on first access and the result is cached.
 *****************************************************************************
 */
public class SQLValueImpl implements DomainInterface, Serializable
{
  /**
   * Fixed serial version so serialized instances stay readable while the class shape is unchanged.
   */
  static final long        serialVersionUID = -1121390361522561885L;
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing message bundle class is rethrown as an Error, not a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class csMessageBundleClass;


  /**
   * Creates an instance using the DBTransaction of the given ApplicationModule
   * and returns its data.
   * @param stmt the SQL query
   * @param am ApplicationModuleImpl
   * @return the result of the query
   */
  public static Object createInstanceWithAM(String stmt, ApplicationModule am)
  {
    // The query runs immediately and only the result is returned; the wrapper object is thrown
    // away.
    return new SQLValueImpl(stmt, am).getData();
  }

  /**
   * Creates a new instance of a SQLValueImpl.
   * Default constructor used during deserialization.
   */
  public SQLValueImpl()
  {
  }

  /**
   * Creates a new instance using the transaction of the given ApplicationModule.
   *
   * @param stmt the SQL query
   * @param am ApplciationModuleImpl
   */
  public SQLValueImpl(String stmt, ApplicationModule am)
  {
    mStmt = stmt;
    // Assumes the module's transaction is a DBTransaction; any other type fails the cast.
    mTrans = (DBTransaction)am.getTransaction();
  }

  /**
   * Creates a new instance of SQLValueImpl.
   * Use this method when there isn't a logged on context obtained from a generator class
   * but one can be directly supplied (e.g., if you want to use your own login).
   */
  public SQLValueImpl(String stmt, DBTransaction trans)
  {
    mStmt = stmt;
    mTrans = trans;
  }


  /**
   * Returns the data after executing the sql statment.
   * @return Object the return type will be java friendly type
   */
  public Object getData()
  {
    // Caching relies on a non-null result, so a query that returns SQL NULL runs again on every
    // call.
    if (mVal != null)
      return mVal;
    Statement st = null;
    ResultSet rs = null;    
    try
    {
        st = mTrans.createStatement(1);
        mTrans.getSQLBuilder().doStatementSetBindingStyleDefault(st);
        rs = st.executeQuery(mStmt);
        // The result of next() is ignored; with no rows, getObject throws and the failure surfaces
        // as message 27120.
        rs.next();
        // Only the first column of the first row is kept; any further rows or columns are ignored.
        mVal = rs.getObject(1);
    }
    catch(SQLException e)
    {
          // Exception when executing SQL query
          throw new SQLStmtException(
            (csMessageBundleClass != null) ? csMessageBundleClass :
            (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")),
            "27120", mStmt, e);
    }
    finally
    {
      try
      {
        // The result set is closed before its statement; a close failure raised here replaces any
        // exception thrown by the query.
        if(rs != null)
            rs.close();
        if(st != null)
            st.close();
      }
      catch(SQLException exc)
      {
          // Exception when closing the result set or statement
          throw new SQLStmtException(
            (csMessageBundleClass != null) ? csMessageBundleClass :
            (csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle")),
            "27120", mStmt, exc);
      }
    }
    return mVal;
  }

  /**
   * The default implementation does nothing. Override this if you want to receive
   * these initialization infromations.
   * Called by the bean after setting the context variables like  transaction owner etc.
   * @param domainOwner owner of this domain variable
   * @param trans Transaction associated with Domain
   * @param factoryArguments Arguments passed to Factory
   */
  public void setContext(DomainOwnerInterface domainOwner, Transaction trans,
                         Object factoryArguments)
  {
  }


  /**
   * Converts the value to a String
   * @return String represerntatio of value
   */
  public String toString()
  {
    return getData().toString();
  }


  /**
   * Compares the data of this object with another object for equality.
   * Executes the query if it has not been executed yet.
   * @param obj object to compare with
   * @return true if object is equal to this object.
   */
  public boolean equals(Object obj)
  {
    // Compares the query result with obj itself, not with obj's data, so two SQLValueImpl
    // instances are not equal to each other in this direction.
    return getData().equals(obj);
  }

  /**
   * Returns the hash code of this object
   * @return integer hash code
   */
  public int hashCode()
  {
    return getData().hashCode();
  }

  /**
   * A deserialized instance made through the default constructor has no statement or transaction,
   * so getData fails unless a value was already cached.
   */
  private Object mVal = null; // the returned data
  private String mStmt;       // the SQL statement to be executed.
  private DBTransaction mTrans;

}
