package oracle.jbo.server;

/**
 * Holds a retained view link accessor row set in a row's dynamic attribute. Its text form is the
 * id under which the application module keeps passivatable row sets ("VO full name.row set
 * name"); built back from that text after activation, it finds the row set again by the id.
 */
public class RetainAccessorDomain
{
  /**
   * Transient, so only the id is kept in serialized form and the row set has to be looked up
   * again.
   */
  private transient ViewRowSetImpl mRowSet;
  private final String mRowSetId;

  public RetainAccessorDomain(ViewRowSetImpl rowSet)
  {
    mRowSet = rowSet;
    // For example, view object "app.DeptVO" and row set "emps" give the id "app.DeptVO.emps".
    mRowSetId = rowSet.getViewObject().getFullName() + "." + rowSet.getName();
  }

  /** Rebuilds the holder from its passivated text; the row set is found on first use. */
  public RetainAccessorDomain(String rowSetId)
  {
    mRowSetId = rowSetId;
  }

  /** The retained row set, or null after activation until getRowSet(vo) has found it. */
  ViewRowSetImpl getRowSet()
  {
    return mRowSet;
  }

  /** The retained row set, looked up among the application module's passivatable row sets. */
  ViewRowSetImpl getRowSet(ViewObjectImpl vo)
  {
    // Found once and then cached. With a null vo or no match it stays null, and the next call
    // tries again.
    if (mRowSet == null && vo != null)
      mRowSet = vo.getDBTransactionImpl().getTxnApplicationModuleImpl().getPassivatableRowSet(vo, mRowSetId);
    return mRowSet;
  }

  public String toString()
  {
    return mRowSetId;
  }
}
