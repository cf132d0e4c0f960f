/* Stand-in for the database maker's object reference value: the referenced type and the reference bytes. */
package oracle.sql;

import java.sql.Connection;

public class REF extends Datum
{
  private final String mTypeName;

  /** conn would serve dereferencing, which no caller does. */
  public REF(StructDescriptor desc, Connection conn, byte[] bytes)
  {
    super(bytes);
    mTypeName = desc.getName();
  }

  public String getBaseTypeName()
  {
    return mTypeName;
  }
}
