package oracle.jbo.server.ejb.facade;

import oracle.jbo.Row;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityRowSetImpl;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewObjectImpl;

/**
 * Entity row set that remembers the owning row so the accessor view object can call the CMR method
 * on that row's bean.
 */
public class CmrAccessorEntRowSet extends EntityRowSetImpl 
{
  private Row mMasterRow;
  
  protected CmrAccessorEntRowSet(ViewObjectImpl vo, AssociationDefImpl accessor, 
                                 Object[] params, Row owner)
  {
    super(vo, accessor, params);
    mMasterRow = owner;
  }
  
  /**
   Initializes the query collection and passes the master row to its finder
   user data, creating the user data if it does not exist yet.
   @param forFind true if evaluating for query-by-example
   @param extraVC the predicates added for access filter
   @return the result of the super-class initialization
   */
  protected boolean initQueryCollection(boolean forFind, RowFilter extraVC)
  {
    boolean retVal = super.initQueryCollection(forFind, extraVC);
    CmrAccessorViewImpl vo = (CmrAccessorViewImpl) getViewObject();
    QueryCollection qc = getQueryCollection();
    VOForCmrAccessorUserData userData = (VOForCmrAccessorUserData) vo.getFinderUserData(qc);
    if (userData == null)
    {
      // Passing null makes the view object create its default user data for this query collection,
      // which the next line reads back.
      vo.setFinderUserData(qc, null);
      userData = (VOForCmrAccessorUserData) vo.getFinderUserData(qc);      
    }
    
    // Must run after super.initQueryCollection, because the query collection it sets up is the key
    // for the user data.
    userData.setMasterRow(mMasterRow);
    return retVal;
  }
  
  
}
