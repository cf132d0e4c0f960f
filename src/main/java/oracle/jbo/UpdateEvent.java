/*
 * Tells row set listeners which attributes of a row changed, by index, along with the row and its
 * range index.
 */
package oracle.jbo;

/**
 * Attributes of a row were changed.
 */
public class UpdateEvent extends RowEvent
{
  private int[] mChangedAttrIndices;

  public UpdateEvent(RowSetIterator source, Row row, int rangeIndex, int[] changedAttrIndices)
  {
    super(source, row, rangeIndex);
    mChangedAttrIndices = changedAttrIndices;
  }

  public int[] getChangedAttrIndices()
  {
    return mChangedAttrIndices;
  }
}
