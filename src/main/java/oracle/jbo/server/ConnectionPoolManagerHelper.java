package oracle.jbo.server;

import java.security.MessageDigest;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Builds pool keys: connections share a pool only when URL, user, password and the other
 * connection properties are the same. The password enters the key only as a digest.
 */
public class ConnectionPoolManagerHelper
{
  /** The user and password are read from the "user" and "password" properties. */
  public static String generatePoolKey(String jdbcURL, Properties props)
  {
    if (props == null)
      return generatePoolKey(jdbcURL, null, null);
    // TreeMap sorts by name, so equal properties give the same key whatever order they were set
    // in.
    TreeMap rest = new TreeMap();
    for (java.util.Enumeration e = props.propertyNames(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      rest.put(name, props.getProperty(name));
    }
    // user and password leave the map so that only the digest form of the password enters the key.
    String user = (String)rest.remove("user");
    String password = (String)rest.remove("password");
    String key = generatePoolKey(jdbcURL, user, password);
    // Other properties are appended in TreeMap text form, for example {a=1, b=2}.
    return rest.isEmpty() ? key : key + rest;
  }

  public static String generatePoolKey(String jdbcURL, String user, String password)
  {
    // A null URL appears as "null". A null user appears as empty, so null and "" users share a
    // key.
    StringBuffer key = new StringBuffer(String.valueOf(jdbcURL));
    key.append('|').append(user == null ? "" : user);
    // With no password the digest part is left out; an empty password still adds one.
    if (password != null)
    {
      try
      {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        key.append('|');
        for (int i = 0; i < d.length; i++)
          key.append(Character.forDigit((d[i] >> 4) & 15, 16)).append(Character.forDigit(d[i] & 15, 16));
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e.getMessage());
      }
    }
    return key.toString();
  }
}
