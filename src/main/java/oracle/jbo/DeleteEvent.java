package oracle.jbo;

/**
 * A row was removed from a row set iterator's collection.
 */
public class DeleteEvent extends RowEvent
{
  private int mRowCountInRange;

  /**
   * rowCountBefore is the range's row count before the removal, rowCountInRange the count after
   * it; only the latter is kept. pushOld is not kept either.
   */
  public DeleteEvent(RowSetIterator source, Row row, int rowIndex, int rowCountBefore,
                     int rowCountInRange, boolean pushOld)
  {
    super(source, row, rowIndex);
    // Zero when the removal emptied the range. Listeners get no before-count from this event.
    mRowCountInRange = rowCountInRange;
  }

  /** The number of rows left in the range. */
  public int getRowCountInRange()
  {
    return mRowCountInRange;
  }
}
