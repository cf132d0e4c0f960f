package oracle.jbo;

/**
 * Steps through the rows of a collection.
 */
public interface RowIterator
{
  boolean hasNext();

  Row next();

  Row first();

  void reset();

  int getRowCount();

  int getFetchedRowCount();

  /** A new row for this collection, not yet in it; insertRow adds it. */
  Row createRow();

  /** Adds a row made by createRow to the collection. */
  void insertRow(Row row);
}
