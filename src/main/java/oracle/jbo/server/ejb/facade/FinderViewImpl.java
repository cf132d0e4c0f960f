/*
 * Fills a view object's rows from EJB local entity beans, not from a SQL result set.
 * executeQueryForCollection runs a finder, either directly or through a CMR accessor view when
 * this view is a detail of a master row, and stores the returned Collection in per-collection user
 * data. hasNextForCollection then walks that collection: it binds each bean to a new row's first
 * entity, adds the row to the entity cache, filters it through the row qualifier and parks it as
 * the next row for createRowFromResultSet. The EJB local home is looked up on the first finder
 * call and kept through the abstract accessors, and detail status is resolved once by
 * isDetailView.
 */
package oracle.jbo.server.ejb.facade;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jbo.DeadEntityAccessException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewCriteria;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityAssociation;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowQualifier;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewLinkDefImpl;
import oracle.jbo.server.ViewLinkImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;

/**
 *  ejb specific implementation of ViewObject.
 */
public abstract class FinderViewImpl extends ViewObjectImpl {

   /**
    * Filled on the first CMR accessor view creation, then reused for later calls.
    */
   static Class cmrAccessorViewImplClass = null;
   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so callers need
    * no try block.
    */
   static Class loadClass(String className) {
     try {
       return Class.forName(className);
     }
     catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
     }
   }
   
  /**
   * bInit and bIsDetail keep track of whether this view object represents a detail collection
   * such as dept.emps.
   */
  private boolean bInit;
  /**
   * Meaningful only once bInit is true; isDetailView sets both once and nothing shown resets them.
   */
  private boolean bIsDetail;

  /**
   * Set by isDetailView when the accessor view is found, used to run the finder for detail rows,
   * and removed and cleared in remove().
   */
  CmrAccessorViewImpl mCmrAccessorView;

  public FinderViewImpl() {
    super();
  }

  /**
   * Clears the criteria's for-query flag before the base class applies it; a null criteria goes
   * straight to the base class.
   */
  public void applyViewCriteria(ViewCriteria vc) {
    if (vc != null) {
      vc.setCriteriaForQuery(false);
    }
    super.applyViewCriteria(vc);
  }

  protected boolean addViewCriteriaToWhereClause() {
    return true;
  }

  /**
   * Rebuilds the qualifier only when none exists or the query changed, then clears the changed
   * flag so later calls reuse it.
   */
  protected void processWhereClause(Object queryCollection) {
    if ((getRowQualifier() == null) || (isQueryChanged())) {
      setRowQualifier(new RowQualifier(this));
      setQueryChanged(false);
    }
  }

  /**
   * The home is resolved lazily on the first finder call; a NamingException is rethrown as the
   * unchecked JboException.
   */
  protected Collection executeFinder(Object queryCollection, Object[] params, int numUserParams) {
    if (getEJBLocalHome() == null) {
      try {
        setupEJBHome(setupInitialContext());
      }
      catch (NamingException ne) {
        throw new JboException(ne);
      }
    }
    return findFromEJBBean(queryCollection, params, numUserParams);
  }

  protected VOForEntityBeanUserData createFinderUserData() {
    return new VOForEntityBeanUserData();
  }

  /**
   * Returns null until setFinderUserData or the detail path has registered user data for this
   * collection.
   */
  VOForEntityBeanUserData getFinderUserData(Object queryCollection) {
    return (VOForEntityBeanUserData)getUserDataForCollection(queryCollection);
  }

  /**
   * Creates the user data on first use; setCollection also resets the iterator, so a new query
   * restarts the walk from the first bean.
   */
  void setFinderUserData(Object queryCollection, Collection c) {
    VOForEntityBeanUserData vofebud = getFinderUserData(queryCollection);
    if (vofebud == null) {
      vofebud = createFinderUserData();
      setUserDataForCollection(queryCollection, vofebud);
    }
    vofebud.setCollection(c);
  }

  /**
   * The base class runs first, then the qualifier is refreshed, because hasNextForCollection reads
   * it while fetching.
   */
  protected void executeQueryForCollection(Object queryCollection, Object[] params, int numUserParams) {
    super.executeQueryForCollection(queryCollection, params, numUserParams);
    processWhereClause(queryCollection);
    Collection coll = null;
    // isDetailView is called before the null test because it is what assigns mCmrAccessorView.
    if (isDetailView() && (mCmrAccessorView != null)) {
      QueryCollection qc = mCmrAccessorView.getQueryCollection();
      if (qc == null) {
        // force lazy initialization in mCmrAccessorView's default rowset.
        ((CmrAccessorViewRowSet)mCmrAccessorView.getDefaultRowSet())
          .initQueryCollection(true, ((QueryCollection)queryCollection).getRowFilter());
        qc = mCmrAccessorView.getQueryCollection();
      }
      VOForEntityBeanUserData vofcaud = mCmrAccessorView.getFinderUserData(qc);
      if (vofcaud == null) {
        // Call mCmrAccessorView.createFinderUserData() to put the right specific form of 
        // userData into the mCmrAccessorView so it can access its master row.
        vofcaud = mCmrAccessorView.createFinderUserData();
        mCmrAccessorView.setUserDataForCollection(qc, vofcaud);
        // The same user data object is registered on both views under the accessor's collection,
        // so either view can find the master row.
        setUserDataForCollection(qc, vofcaud);
      }
      // Pass "masterRow" along to mCmrAccessorView before running its finder.
      Row masterRow = getMasterRow();
      // With no current master row coll stays null, and storing null below clears the iterator, so
      // the fetch ends with no rows.
      if (masterRow != null) {
        ((VOForCmrAccessorUserData)vofcaud).setMasterRow(masterRow);
        coll = mCmrAccessorView.executeFinder(qc, params, numUserParams);
      }
    }
    else {
      coll = executeFinder(queryCollection, params, numUserParams);
    }
    setFinderUserData(queryCollection, coll);
  }

  protected Context setupInitialContext() throws NamingException {
    return new InitialContext();
  }

  /**
   * The view definition's home wins; the first entity definition's home is the fallback, and when
   * both are null the NamingException ends up wrapped by executeFinder.
   */
  protected void setupEJBHome(Context ic) throws javax.naming.NamingException {
    Object eh = getViewDef().getEJBHome();
    if (eh == null) {
      EntityDefImpl parentEntityDef = getEntityDef(0);
      eh = parentEntityDef.getEJBHome();
      if (eh == null) {
        throw new javax.naming.NamingException("Missing EJBHome JNDI name");
      }
    }

    setEJBLocalHome((EJBLocalHome)eh);
  }

  protected abstract EJBLocalHome getEJBLocalHome();

  protected abstract void setEJBLocalHome(EJBLocalHome i);

  /**
   * Outside the detail-with-accessor case this returns null, which leaves the collection empty.
   */
  protected Collection findFromEJBBean(Object queryCollection, Object[] params,
                                       int numUserParams) {

    if (isDetailView() && (mCmrAccessorView != null)) {
      return mCmrAccessorView.findFromEJBBean(queryCollection, params, numUserParams);
    }
    return null;
  }

  /**
   * Reads the accessor view's user data when an accessor view exists. Each call advances to the
   * next acceptable bean. For example, with three beans where the qualifier rejects the second:
   * the first call returns bean one's row, the second skips to bean three, and the third marks the
   * fetch complete.
   */
  protected boolean hasNextForCollection(Object queryCollection) {
    VOForEntityBeanUserData vofebud;
    if (mCmrAccessorView != null) {
      vofebud = mCmrAccessorView.getFinderUserData(queryCollection);
    } else {
      vofebud = getFinderUserData(queryCollection);
    }

    java.util.Iterator iter = vofebud.getIterator();
    if (iter == null) {
      setFetchCompleteForCollection(queryCollection, true);
      return false;
    }

    for (;;) {
      EJBLocalObject ejbObj;
      if (iter.hasNext())
        ejbObj = (EJBLocalObject)iter.next();
      else {
        setFetchCompleteForCollection(queryCollection, true);
        return false;
      }

      // A null element stops the fetch without marking it complete.
      if (ejbObj == null) {
        return false;
      }

      ViewRowImpl row = createNewRowForCollection(queryCollection);
      if (Diagnostic.isOn()) {
        Diagnostic.println("ejbObj: " + ((java.lang.Object)ejbObj).getClass().getName());
      }
      // The row's first entity is cast to EntityFacadeImpl and filled from the bound bean.
      EntityImpl e = row.getEntity(0);
      ((EntityFacadeImpl)e).setEJBLocalObject(ejbObj);
      // A JboException passes through unchanged; any other exception is wrapped in one.
      try {
        ((EntityFacadeImpl)e).populateFromBean();
      }
      catch (JboException de) {
        throw de;
      }
      catch (Exception de) {
        throw new JboException(de);
      }
      try {
        // A bean whose entity is dead is skipped, and the loop moves to the next element.
        row.entityCacheAdd();
      }
      catch (DeadEntityAccessException dea) {
        continue;
      }
      RowQualifier qualifier = getRowQualifier();
      if (!qualifier.rowQualifies(row)) {
        continue;
      }

      // The accepted row is parked in the user data for createRowFromResultSet to return.
      vofebud.setNextRow(row);
      return true;
    }
  }

  /**
   * Returns the parked row if one exists; otherwise it advances the bean walk once and returns the
   * row it parked, or null at the end.
   */
  protected ViewRowImpl createRowFromResultSet(Object queryCollection, ResultSet resultSet) {
    VOForEntityBeanUserData vofebud;
    if (mCmrAccessorView != null) {
      vofebud = mCmrAccessorView.getFinderUserData(queryCollection);
    } else {
      vofebud = getFinderUserData(queryCollection);
    }

    ViewRowImpl row = vofebud.getNextRow();
    if (row != null)// utilize an already prefetched row
    {
      return row;
    }
    else if (hasNextForCollection(queryCollection)) {
      return vofebud.getNextRow();
    }
    return null;
  }

  // For CMR accessors, creates a CmrAccessorViewImpl as the accessor view object.
  protected ViewObjectImpl createViewLinkAccessorVO(AssociationDefImpl sourceAccessor, String voName,
                                                    ViewDefImpl vd, ViewLinkDefImpl vld) {

    // The definition's component class is swapped only for the createViewObject call and restored
    // right after, so other views built from it keep their class.
    if (sourceAccessor instanceof CmrAccessorDefImpl) {
      // Temporarily change the component to CmrAccessorViewImpl so the
      // createViewObject call below creates one.
      Class c = vd.getComponentClass();
      vd.setComponentClass(cmrAccessorViewImplClass == null?(cmrAccessorViewImplClass = loadClass("oracle.jbo.server.ejb.facade.CmrAccessorViewImpl")):cmrAccessorViewImplClass);
      CmrAccessorViewImpl cvi =
        (CmrAccessorViewImpl)getRootApplicationModule().createViewObject(voName, vd.getFullName());
      cvi.setCmrAccessorName(((CmrAccessorDefImpl)sourceAccessor).getCmrAccessorName());
      vd.setComponentClass(c);
      return cvi;
    }
    else {
      return super.createViewLinkAccessorVO(sourceAccessor, voName, vd, vld);
    }
  }


  protected ViewRowSetImpl createViewLinkAccessorRS(AssociationDefImpl sourceAccessor, ViewObjectImpl vo,
                                                    Row sourceRow, Object[] params) {
    // A range size of -1 puts every row of the accessor rowset in one range.
    ViewRowSetImpl vrsi = new CmrAccessorViewRowSet(vo, sourceRow, false);
    vrsi.setRangeSize(-1);
    return vrsi;
  }

  public long getQueryHitCount(ViewRowSetImpl viewRowSet) {
    return getQueryHitCount(viewRowSet, null);
  }

  /**
   * An unexecuted lazy rowset counts as 0. When the qualifier has a where clause, only fetched and
   * filtered rows can be counted, so the rowset's row count is used. Otherwise the stored
   * collection's size is used, or the finder is run when no user data exists; that result is not
   * stored.
   */
  public long getQueryHitCount(ViewRowSetImpl viewRowSet, Row [] masters) {
    QueryCollection queryCollection = viewRowSet.getQueryCollection();
    if (queryCollection == null) {
      return 0; // Initially lazy view rowset hasn't done any select
    }
    String mAppendWhere = null;
    Collection coll;
    processWhereClause(viewRowSet.getQueryCollection());
    mAppendWhere = getRowQualifier().getWhereClause();
    if (mAppendWhere != null) {
      return viewRowSet.getRowCount();
    }

    VOForEntityBeanUserData vofebud = getFinderUserData(queryCollection);
    Object[] params = viewRowSet.getParametersAsStorageTypes(masters);

    if (vofebud == null) {
      coll =
        executeFinder(queryCollection, params, (params == null)?0:params.length);
    }
    else {
      coll = vofebud.getCollection();
    }

    if (coll != null) {
      return coll.size();
    }
    return 0;
  }

  /**
   * Looks the key up through the first entity definition and returns an empty array when nothing
   * is found. On any failure while building the row, it prints the stack trace and returns an
   * empty array.
   */
  protected Row[] retrieveByKey(ViewRowSetImpl viewRowSet, Key key, int inx) {
    EntityFacadeImpl en = (EntityFacadeImpl)getEntityDef(0).findByPrimaryKey(getDBTransaction(), key);
    if (en == null) {
      return new Row[] { };
    }
    try {
      ViewRowImpl r = createNewRowForCollection(viewRowSet.getQueryCollection());
      if (Diagnostic.isOn()) {
        Diagnostic.println("ejbObj: " + en.getEJBLocalObject().getClass().getName());
      }
      ((EntityFacadeImpl)r.getEntity(0)).setEJBLocalObject(en.getEJBLocalObject());
      ((EntityFacadeImpl)r.getEntity(0)).populateFromBean();
      return new Row[] { r };
    }
    catch (Exception e) {
      Diagnostic.printStackTrace(e);
    }
    return new Row[] { };
  }

  /**
   * Runs only once, even when no masters exist yet.
   */
  boolean isDetailView() {
    if (!bInit) {

      // look for an association definition between declared master rowsets and this view object
      // If an association is found, then set mCmrAccessorView
      AssociationDefImpl sourceAccessor = null;
      Object destination = null;
      RowSetIterator[] masters = getMasterRowSetIterators();
      if (masters != null && masters.length > 0) {
        // Scans the view links whose destination is this view, and the last match wins. Without a
        // source accessor on the link, it takes the association's accessor at index 1 when this
        // view is also the link source, else index 0.
        for (int i = 0; i < mAssocRefs.size(); i++) {
          ViewLinkImpl link = (ViewLinkImpl)mAssocRefs.get(i);
          if (link.getDestination() == this) {
            sourceAccessor = (AssociationDefImpl)link.getSourceAccessor();
            if (sourceAccessor == null) {
              EntityAssociation ea = link.getViewLinkDef().getEntityAssociation();
              if (ea != null) {
                AssociationDefImpl[] accessors = ea.getAccessors();
                if (this == link.getSource()) {
                  sourceAccessor = accessors[1];
                } else {
                  sourceAccessor = accessors[0];
                }
              }
            }
          }
        }
      }

      if (sourceAccessor != null) {
        bIsDetail = true;

        String voName = ((CmrAccessorDefImpl)sourceAccessor).getAssociationVOName(getViewDef());
        ViewObjectImpl v = (ViewObjectImpl)((ApplicationModuleImpl)getApplicationModule()).findViewObject(voName);
        if (v != null) {
          mCmrAccessorView = (CmrAccessorViewImpl)v;
        }
      }
      bInit = true;
    }
    return bIsDetail;
  }

  /**
   * Only the first master iterator counts, and its current row is the master row.
   */
  Row getMasterRow() {
    ViewRowSetImpl rowSet = null;
    RowSetIterator[] masterIterators = getMasterRowSetIterators();
    if (masterIterators != null && masterIterators.length > 0)
    {
      if (masterIterators[0] instanceof ViewRowSetIteratorImpl) {
         rowSet = ((ViewRowSetIteratorImpl)masterIterators[0]).getRowSetImpl();
      }
      else if (masterIterators[0] instanceof ViewRowSetImpl) {
         rowSet = (ViewRowSetImpl)masterIterators[0];
      }
      else if (masterIterators[0] instanceof ViewObjectImpl) {
         rowSet = ((ViewObjectImpl)masterIterators[0]).getDefaultRowSet();
      }
      return rowSet.getCurrentRow();
    }
    return null;
  }
  
  /**
   * The accessor view is removed before this view, and the reference is cleared so it is not used
   * afterwards.
   */
  public void remove() {
    if (mCmrAccessorView != null) {
      mCmrAccessorView.remove();
      mCmrAccessorView = null;
    }
    super.remove();
  }

  /**
   * setCollection(null) also drops the iterator and the parked next row.
   */
  protected void releaseUserDataForCollection(Object queryCollection, Object userData) {
    if (userData != null)
    {
      ((VOForEntityBeanUserData)userData).setCollection(null);
    }
  }
}
