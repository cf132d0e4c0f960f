/* Stand-in for the database maker's BLOB value: a java.sql.Blob read and written as streams. */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BLOB extends Datum
{
  public BLOB(Blob blob)
  {
    super(blob);
  }

  public InputStream getBinaryStream() throws SQLException
  {
    return ((Blob)toJdbc()).getBinaryStream();
  }

  /** Writes the BLOB from its start. */
  public OutputStream getBinaryOutputStream() throws SQLException
  {
    return ((Blob)toJdbc()).setBinaryStream(1);
  }
}
