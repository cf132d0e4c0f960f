package oracle.jbo;

/** A SQL statement failed or could not be parsed; the first parameter is the statement. */
public class SQLStmtException extends JboException
{
  public SQLStmtException(Class resClass, String errorCode, Object[] params)
  {
    super(resClass, errorCode, params);
  }

  public SQLStmtException(Class resClass, String errorCode, String stmt, Exception ex)
  {
    // stmt becomes the only message parameter, and the cause ex is kept as a detail.
    super(resClass, errorCode, new Object[] {stmt});
    addToDetails(ex);
  }
}
