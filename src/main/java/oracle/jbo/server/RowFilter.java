package oracle.jbo.server;

/**
 * The bind values that select the rows of a query collection: the user where-clause values
 * followed by the master key values of a view link. View objects cache their collections by it.
 */
public interface RowFilter
{
  /**
   * The user where-clause values come first and the master key values last.
   */
  Object[] getParamValues();

  int getParamLength();

  /** The values that new rows of the collection take for their foreign keys. */
  Object[] getRowInitValues();

  /** True when no value is set. */
  boolean isNull();

  /**
   * True when the given values equal this filter's values; a shorter array is compared with the
   * last values (the master key part).
   */
  boolean paramQualifies(Object[] values);
}
