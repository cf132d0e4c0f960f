package oracle.jbo.server;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Renders the result of a query as text (see DBTransaction.dumpQueryResult). An implementation
 * has a public no-argument constructor.
 */
public interface QueryDump
{
  /**
   * Prepares the dump of query with the given column titles. A non-null result is the whole
   * dump: the query is then not run.
   */
  String initialize(String query, String[] cols);

  /**
   * Called with the open result set only when initialize returned null.
   */
  String dumpQueryResult(ResultSet rs, String[] cols) throws SQLException;
}
