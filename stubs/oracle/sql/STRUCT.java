/* Stand-in for the database maker's object type value: the attributes of a java.sql.Struct. */
package oracle.sql;

import java.sql.SQLException;
import java.sql.Struct;

public class STRUCT extends Datum
{
  public STRUCT(Struct struct)
  {
    super(struct);
  }

  public Object[] getAttributes() throws SQLException
  {
    return ((Struct)toJdbc()).getAttributes();
  }

  /** The attributes, each as a Datum. */
  public Datum[] getOracleAttributes() throws SQLException
  {
    Object[] v = getAttributes();
    Datum[] d = new Datum[v.length];
    for (int i = 0; i < v.length; i++)
      d[i] = toDatum(v[i]);
    return d;
  }
}
