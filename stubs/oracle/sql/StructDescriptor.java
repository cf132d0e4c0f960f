/* Stand-in for the database maker's object type descriptor: the SQL type name. */
package oracle.sql;

import java.sql.Connection;

public class StructDescriptor
{
  private final String mName;

  /** The connection would serve describing the attributes, which no caller asks for. */
  public StructDescriptor(String typeName, Connection conn)
  {
    mName = typeName;
  }

  public String getName()
  {
    return mName;
  }
}
