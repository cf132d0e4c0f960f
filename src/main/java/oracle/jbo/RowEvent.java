package oracle.jbo;

/**
 * An event about one row of a row set iterator.
 */
public class RowEvent extends JboEvent
{
  private Row mRow;
  private int mRowIndex;

  /**
   * Takes any Object as its source; UpdateEvent narrows it to a RowSetIterator.
   */
  public RowEvent(Object source, Row row, int rowIndex)
  {
    super(source);
    mRow = row;
    mRowIndex = rowIndex;
  }

  public Row getRow()
  {
    return mRow;
  }

  /** The index of the row in the source's collection or range. */
  public int getRowIndex()
  {
    return mRowIndex;
  }
}
