package oracle.jbo.common;

/**
 * Gathers the rows of an iterator (or of the one row it was made for) into a response.
 */
public interface DataCollector
{
  /**
   * When true, only the row the collector was made for is gathered, not the iterator's range.
   */
  void setForOneRow(boolean isForOneRow);

  /** The rows in range as a response, following def for accessors; flags go into each row. */
  Object collectDataRows(AccTravDef def, int flags);
}
