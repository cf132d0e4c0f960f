package oracle.jbo.domain;

/**
 * A null that keeps its SQL type, so it can be bound with setNull.
 */
public class NullValue
{
  private int mSQLType;

  /**
   * sqlType is a java.sql.Types code, as setNull takes.
   */
  public NullValue(int sqlType)
  {
    mSQLType = sqlType;
  }

  public int getSQLTypeId()
  {
    return mSQLType;
  }
}
