package oracle.jbo.server;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * What a transaction connects with: a DataSource (with an optional user and password) or a JDBC
 * URL with a user and password or connection properties.
 */
public class ConnectionCredentials implements Cloneable
{
  public DataSource mDataSource;
  public String mjdbcURL;
  public String mjdbcUser;
  public String mjdbcPassword;
  public Properties mjdbcInfo;
  /** Set once a login with these credentials has succeeded. */
  public boolean mCredentialsOK;
  /** The connection takes part in a global (JTA) transaction. */
  public boolean mIsJTABased;
  /** These credentials are for the framework's own internal connection. */
  public boolean mDefinesInternalConnection;

  /** A copy with its own connection properties. */
  public Object clone()
  {
    // This is a shallow copy. The DataSource and strings are shared, and only the properties are
    // copied, so changes to the copy's properties leave this object alone.
    try
    {
      ConnectionCredentials copy = (ConnectionCredentials)super.clone();
      if (mjdbcInfo != null)
        copy.mjdbcInfo = (Properties)mjdbcInfo.clone();
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      // This cannot happen, since the class implements Cloneable.
      throw new InternalError(e.getMessage());
    }
  }
}
