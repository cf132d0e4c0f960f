package oracle.jbo.domain;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds an attribute value straight from a JDBC column or OUT parameter.
 */
public interface DatumFactory
{
  /**
   * index is the JDBC column index, starting at 1.
   */
  Object createDatum(ResultSet rs, int index) throws SQLException;

  Object createDatum(CallableStatement cs, int index) throws SQLException;
}
