package oracle.jbo.server;

/**
 * The passivated state of a row set and of its default iterator: the bind values it was executed
 * with, the current ones when they differ, and its modes.
 */
class RowSetStateHolder extends IteratorStateHolder
{
  Object[] mExecuteKeyParams;
  Object[] mExecuteWhereParams;
  Object[] mKeyParams;
  Object[] mWhereParams;
  /** True when the current bind values differ from the executed ones. */
  boolean mDiffParams;
  boolean mExecuted;
  boolean mForwardOnly;
  byte mViewLinkMode = ViewRowSetImpl.VIEWLINK_MODE_DEFAULT;
  /** The row set this state is for, when known at activation. */
  ViewRowSetImpl mRowSet;

  RowSetStateHolder()
  {
  }

  RowSetStateHolder(ViewRowSetImpl rowSet)
  {
    mRowSet = rowSet;
  }

  /**
   * Puts the bind values and modes back on the row set. The rest is left to the default
   * iterator's next use: it runs the row set again when it was executed (after its own state is
   * taken, so the query does not restore it a second time) and then restores the current row and
   * range.
   */
  void activateRowSet(ViewRowSetImpl rs)
  {
    mRowSet = rs;
    // The executed values go first. The current values are set over them only when they differed
    // at passivation.
    rs.setExecuteParameters(mExecuteWhereParams, mExecuteKeyParams, mDiffParams);
    if (mDiffParams)
    {
      // A null array leaves that part of the row set's values as it is.
      if (mKeyParams != null)
        rs.setParamValues(mKeyParams);
      if (mWhereParams != null)
        rs.setWhereClauseParams(mWhereParams);
    }
    // Each mode is set only when it differs, so an equal mode does not call the setter.
    if (rs.isForwardOnly() != mForwardOnly)
      rs.setForwardOnly(mForwardOnly);
    if (rs.getViewLinkMode() != mViewLinkMode)
      rs.setViewLinkMode(mViewLinkMode);
    // Must be last, so the iterator restores itself after the bind values and modes above are in
    // place.
    rs.getDefaultRowSetIterator().setIteratorActivationRequired(this);
  }
}
