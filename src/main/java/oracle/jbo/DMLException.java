package oracle.jbo;

/** A database operation failed. It can name the entity row it was posting. */
public class DMLException extends JboException
{
  /**
   * -1 means no row handle was given.
   */
  int mEntityRowHandle = -1;
  transient Row mEntityRow; // rows are not sent along with the exception

  public DMLException(Class resClass, String errorCode, Object[] params, Exception ex)
  {
    super(resClass, errorCode, params);
    // ex becomes the only detail and the cause; a null ex adds nothing.
    addToDetails(ex);
  }

  public DMLException(Class resClass, Row entityRow, int handle, String errorCode,
                      Object[] params, Exception ex)
  {
    this(resClass, errorCode, params, ex);
    mEntityRow = entityRow;
    mEntityRowHandle = handle;
  }

  /** Posting a row with the given statement failed. */
  public DMLException(int operation, Row entityRow, int handle, String stmt, Exception ex)
  {
    // For example, operation 2 with an UPDATE statement gives parameters {"update", stmt}.
    this(CSMessageBundle.class, entityRow, handle, "26041",
         new Object[] {getOperationString(operation), stmt}, ex);
  }

  /** An operation failed; text is its statement, savepoint or error text. */
  public DMLException(int operation, String text, Exception ex)
  {
    this(CSMessageBundle.class, "26049", new Object[] {getOperationString(operation), text}, ex);
  }

  public static String getOperationString(int operation)
  {
    switch (operation)
    {
      case 1: return "insert";
      case 2: return "update";
      case 3: return "delete";
      case 6: return "set savepoint";
      case 7: return "roll back to savepoint";
      case 8: return "release savepoint";
      // Codes without a name read as text; for example, 5 gives "run operation 5".
      default: return "run operation " + operation;
    }
  }

  public void setEntityRowHandle(int handle)
  {
    mEntityRowHandle = handle;
  }

  public void setEntityRow(Row entityRow)
  {
    mEntityRow = entityRow;
  }

  public Row getEntityRow()
  {
    return mEntityRow;
  }
}
