/*
 * Reports a batched operation that failed on one row, and lets the row and its definition name be
 * replaced later.
 */
package oracle.jbo;

/** A batched operation failed on a known row. */
public class RowDMLException extends DMLException
{
  public RowDMLException(int operation, String text, Exception ex, Row entityRow, String defName)
  {
    super(CSMessageBundle.class, "26052",
          new Object[] {getOperationString(operation), defName, text}, ex);
    mEntityRow = entityRow;
  }

  public void setEntityRow(Row entityRow, String defName)
  {
    setEntityRow(entityRow);
    // Slot 1 is where the constructor put defName.
    mErrorParams[1] = defName;
  }
}
