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
}
