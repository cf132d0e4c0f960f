package oracle.jbo;

import java.io.Serializable;

/**
 * Describes the database connection of a transaction: user, JDBC URL and data source.
 * Two connections with the same description have the same signature.
 */
public class ConnectionMetadata implements Serializable
{
  private long mSignature;

  /** dataSourceId identifies the data source used, or is null for a URL connection. */
  public ConnectionMetadata(String user, String url, String dataSourceId)
  {
    String[] parts = { user, url, dataSourceId };
    // Each part's characters fold in with multiplier 1000003, then 1 for null or 2 for a string,
    // so null and "" differ. Long overflow wraps, so equal signatures do not prove equal parts.
    // All null: after the first part, 17 * 1000003 + 1 = 17000052.
    long sig = 17;
    for (int i = 0; i < parts.length; i++)
    {
      String p = parts[i];
      for (int j = 0; p != null && j < p.length(); j++)
        sig = 1000003 * sig + p.charAt(j);
      sig = 1000003 * sig + (p == null ? 1 : 2);
    }
    mSignature = sig;
  }

  public long getSignature()
  {
    return mSignature;
  }
}
