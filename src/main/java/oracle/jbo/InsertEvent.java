package oracle.jbo;

/**
 * A row was inserted into a row set iterator's collection.
 */
public class InsertEvent extends RowEvent
{
  /**
   * rowCountBefore and rowCountInRange (the range's row count before and after the insert) are
   * not kept: listeners read the range from the source.
   */
  public InsertEvent(RowSetIterator source, Row row, int rowIndex, int rowCountBefore,
                     int rowCountInRange)
  {
    // rowIndex goes to RowEvent as given; nothing here checks it against the counts.
    super(source, row, rowIndex);
  }
}
