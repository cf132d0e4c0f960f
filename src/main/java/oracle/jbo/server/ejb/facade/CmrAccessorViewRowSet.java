package oracle.jbo.server.ejb.facade;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;

/**
 * View row set for CMR accessor view objects that resolves the master row from its owner or from
 * the master iterators.
 */
public class CmrAccessorViewRowSet extends ViewRowSetImpl
{
  private Row mMasterRow;
  
  protected CmrAccessorViewRowSet(ViewObjectImpl vo, Row owner, boolean isDefaultRowSet)
  {
    // isDefaultRowSet is not used; the owner is the only state kept.
    super(vo, vo.getName(), null);
    mMasterRow = owner;
  }
  
  /**
   Initializes the query collection (never in find mode) and passes the master
   row to its finder user data, creating the user data if it does not exist yet.
   @param forFind ignored; the super-class is always called with false
   @param extraVC the predicates added for access filter
   @return the result of the super-class initialization
   */
  protected boolean initQueryCollection(boolean forFind, RowFilter extraVC)
  {
    // Find mode is always off, because CMR results come from the accessor and query-by-example
    // does not apply to them.
    boolean retVal = super.initQueryCollection(false, extraVC);
    CmrAccessorViewImpl vo = (CmrAccessorViewImpl) getViewObject();
    QueryCollection qc = getQueryCollection();
    VOForCmrAccessorUserData userData = (VOForCmrAccessorUserData) vo.getFinderUserData(qc);
    if (userData == null)
    {
      vo.setFinderUserData(qc, null);
      userData = (VOForCmrAccessorUserData) vo.getFinderUserData(qc);      
    }
    
    userData.setMasterRow(getMasterRow());
    return retVal;
  }

  /**
   * Computed once and cached. Only masters[0] is used; a master of any other type leaves master
   * null and gives a NullPointerException.
   */
  Row getMasterRow() 
  {
    if (mMasterRow == null) 
    {
      // We need to get the master row of the association
      RowSetIterator[] masters = getMasterRowSetIterators();
      // If we don't have a master, it will be null
      if (masters.length > 0) 
      {
       ViewRowSetImpl master = null;
       if (masters[0] instanceof ViewRowSetIteratorImpl) 
       {
         master = ((ViewRowSetIteratorImpl)masters[0]).getRowSetImpl();
       }
       else if (masters[0] instanceof ViewRowSetImpl) 
       {
         master = ((ViewRowSetImpl)masters[0]);
       }
       else if (masters[0] instanceof ViewObjectImpl) 
       {
         master = ((ViewObjectImpl)masters[0]).getDefaultRowSet();
       }
       mMasterRow = master.getCurrentRow();
       if (mMasterRow == null) {
         if (!master.isExecuted()) {
           // Executes an unexecuted master so first() can return a row; the result stays null if
           // the master has no rows.
           master.execute(false, false);
         }
         mMasterRow = master.first();
       }
      }
    }
    return mMasterRow;
  }
  
  /**
   * Returns the super-class parameters; when there are none and no bind rows
   * were passed, falls back to the key values of the master row.
   *
   * @param updateRowCount passed on to the super-class implementation.
   * @param bindRows An array of Row objects which will be used instead of looking 
   *        up the parent rowSets for the binds.
   * @return an array of values.
   */
  public Object[] getParameters(boolean updateRowCount, Row[] bindRows)
  {
    // Let's see first if we get parameter values using the passed Rows
    // (method arguments)
    Object[] retVal = super.getParameters(updateRowCount, bindRows);
    
    if ((retVal == null) && (bindRows == null || bindRows.length == 0)) {
      // Return master row values
      if (mMasterRow != null) {
        Key key = mMasterRow.getKey();
        return key != null ? key.getKeyValues() : null;
      }
    }
    return retVal;
  }
  
  
}
