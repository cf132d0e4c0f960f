package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.InvalidParamException;
import oracle.jbo.Key;
import oracle.jbo.ReadXMLException;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.jbo.domain.NullValue;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class ViewObjectImpl extends ComponentObjectImpl
  implements ViewObject, EntityListener, TransactionListener, TransactionPostListener,
  WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr
{
  protected ViewDefImpl mViewDef;
  protected String mUserDefinedQuery;

  protected ViewAttributeDefImpl[] mAttrDefs;
  protected ViewAttributeDefImpl[] mKeyAttrRefs;

  /**
   * Whether or not the state of this view object is passivated.
   */
  boolean bPassivate = true;

  /**
   * Number of dynamically added view link accessor attributes.
   */
  private int mDynAttrCount;

  private int mDynAttrOffset = -1;
  private ViewRowSetImpl mByKeyFinderRS;           // RS used for findByKey
  private boolean mAllWhereFragments = true;

  // Create a new row for this QC if this is a new Entity object.
  private void createNewRowInQC(QueryCollection queryCollection,
                                EntityImpl entity, EntityEvent event)
  {
    RowFilter rf = queryCollection.getRowFilter();
    ViewDefImpl vdi = getViewDef();

    // Check if this QC has RowFilter on this EO.
    // if so, check if the new EO qualifies for this QC
    // Otherwise, add the appropriate VOROW to the QC.
    if (rf != null && getFKeyMap() != null)
    {
      // Get the parameter values for this new entity
      Object[] params = new Object[rf.getParamLength()];
      // oldParams is null because a new entity has no previous reference key.
      int entIndex = bldKeysForMovingRows(queryCollection, entity, event, params, null);
      // this row is new so we can forget about the oldParams
      // check if it's a participating entity
      if (entIndex >= 0 && vdi.getEntityReference(entIndex).isInsertParticipant())
      {
        // check if the reference key is in the queryCollection
        if (rf.paramQualifies(params))
        {
          // the reference data is in the QC
          // add the new VO row to the QC
          createRowWithEntity(entIndex, entity, queryCollection);
        }
      }
    }
    else if (getEntityDefCount() > 0)
    {
      // For root Entity object
      // check if it's a participating entity
      int entIndex = 0;
      // Without a row filter, only a new instance of the first (root) entity reference creates a
      // row.
      if (getEntityDef(entIndex) == entity.getEntityDef()
          && vdi.getEntityReference(entIndex).isInsertParticipant())
      {
        // add a new row for this QC
        createRowWithEntity(entIndex, entity, queryCollection);
      }
    }
  }

  /**
   * Returns false if the entity is the one being added to the QC's entity
   * cache (the same instance or the same original primary key).
   */
  private boolean performMove(QueryCollection qc, EntityImpl entity)
  {
    EntityImpl qcAddingEnt = qc.getEntityCacheAdd();        // get QC's entCacheAdd entity
    if (qcAddingEnt == null)
    {
      return true;    // Move row in is okay
    }
    // The entity itself is being added to this QC
    else if (qcAddingEnt == entity)
    {
      return false;  // We don't move row out of existing qc if adding
    }
    else
    {        // compare PKs of entCacheAdd and entity
      // A null original key on the entity being added permits the move.
      Key qcAddEntKey = qcAddingEnt.getOrigPrimaryKey();
      Key entKey = entity.getOrigPrimaryKey();
      if (qcAddEntKey != null && qcAddEntKey.equals(entKey))
      {
        return false;
      }
      else
      {
        return true; // Else the move is all right
      }
    }
  }

  /**
   * Returns false only when this QC has no row filter or foreign key map. In every other case it
   * returns true, even when no row moved.
   */
  private boolean moveRows(QueryCollection queryCollection,
                           EntityImpl entity,
                           EntityEvent event)
  {
    RowFilter rf = queryCollection.getRowFilter();
    Object[] params;

    //see if a master/detail link exists
    if (rf == null || getFKeyMap() == null)
    {
      // we can't re-filter if we can't see the link
      return false;
    }

    // check if any of the collections need re-filter
    int paramlen = rf.getParamLength();
    params = new Object[paramlen];
    Object[] oldParams = new Object[paramlen];
    int entIndex = bldKeysForMovingRows(queryCollection, entity, event,
                                        params, oldParams);
    Row[] foundRows;

    // The old key qualified this QC, so the entity's rows leave it and go to every cached QC that
    // qualifies for the new key. A filter is built when none is cached for the new key.
    if (entIndex >= 0 &&
        rf.paramQualifies(oldParams))
    {
      if (Diagnostic.isOn())
        Diagnostic.println(new StringBuffer(mObjName).append(": Move rows from this QC").toString());
      // the old reference key satisfies this QC
      // move all the rows to the QCs qualifying for the new key
      foundRows = queryCollection.getRows(entity);
      if (foundRows != null)
      {
        RowFilter[] rfs = getQualifyingRowFilters(params);
        if (rfs == null)
        {
          // didn't find filters in the cache
          // build a new one
          rfs = buildQualifyingRowFilters(params);
        }
        // The entity is removed from this QC before its rows are added elsewhere.
        queryCollection.afterRemove(entity);
        for (int i = 0; i < foundRows.length; i++)
        {
          if (rfs != null)
          {
            for (int j = 0; j < rfs.length; j++)
            {
              QueryCollection qc = getCachedQueryCollection(rfs[j]);
              // A QC that is in the middle of adding this same entity, or an entity with the same
              // original primary key, does not receive the row.
              if (qc != null && performMove(qc, entity))
              {
                  qc.add(-1, foundRows[i]);
              }
            }
          }
        }
        return true;
      }
    }
    else if (entIndex >= 0 &&
             rf.paramQualifies(params))
    {
      if (Diagnostic.isOn())
         Diagnostic.println(new StringBuffer(mObjName).append(": Move rows into this QC").toString());
      // the new reference key satisfies this QC
      // get filters that might hold the rows for the old key
      RowFilter[] rfs = getQualifyingRowFilters(oldParams);
      // proceed only if there are qualifying rowfilters, i.e. rows can be moved
      if (rfs != null)
      {
        for (int i = 0; i < rfs.length; i++)
        {
          QueryCollection qc = getCachedQueryCollection(rfs[i]);
          if (qc != null)
          {
            foundRows = qc.getRows(entity);
            if (foundRows != null)
            {
              qc.afterRemove(entity);
              for (int j = 0; j < foundRows.length; j++)
              {
                if (performMove(qc, entity))  // see if the row should be moved
                {
                  queryCollection.add(-1, foundRows[j]);
                }
              }
            }
          }
        }
        return true;
      }
    }
    return true;
  }

  /**
   * This method is used to move the view row based on the new data values of
   * the row.
   * @param row row to be moved - within the transaction, the attribute may
   * have data different from the QC
   * @param params bind variable values set to qualify the QC
   */
  void moveRow(ViewRowImpl row, Object[] params)
  {
    RowFilter[] rfs = getQualifyingRowFilters(params);
    boolean foundExistingWC = true;

    // check if any of the collections need re-filter
    if (rfs == null)
    {
      // it might be a new row
      rfs = buildQualifyingRowFilters(params);
      foundExistingWC = false;
    }
    if (rfs != null)
    {

      for (int j = 0; j < rfs.length; j++)
      {
        QueryCollection qc = getCachedQueryCollection(rfs[j]);
        if (qc != null)
        {
          boolean qualRow = true;
          // Cached filters may already hold this row, so a QC that finds the key is skipped. Newly
          // built filters get the row without this check.
          if (foundExistingWC)
          {
            // check to see if the QC has that row already
            qualRow = (qc.findByKey(row.getKey(), 1).size() > 0) ? false : true;
          }
          if (qualRow)
          {
            qc.add(-1, row);
          }
        }
      }
    }
  }

  private void initReferenceEntity(EntityImpl ent,
                                   Key entKey,
                                   EntityAssociationReference entAssocRef)
  {
    AttributeDefImpl[] otherAttrImpls =
      entAssocRef.getAccessor().getOtherAttributeDefImpls();
    Object[] rfRows = entKey.getKeyValues();
    // Key values are matched by position to the other end's attributes. The key must hold at least
    // as many values as there are attributes.
    for (int i = otherAttrImpls.length - 1; i >= 0; i--)
    {
      ent.populateAttributeAsChanged(otherAttrImpls[i].getIndex(), rfRows[i]);
    }
  }

  /**
   * Looks up the destination view object of a view link accessor by its
   * instance name in the root application module.
   * @return the destination view object, or null if none exists
   */
  protected ViewObjectImpl findViewLinkAccessorVO(AssociationDefImpl assocDef,
                                                  String dstName,
                                                  ViewDefImpl dstViewDef,
                                                  ViewLinkDefImpl viewLinkDef)
  {
    // check if it's already defined
    return (ViewObjectImpl)getRootApplicationModule().findViewObject(dstName);
  }

  /**
   * Creates the destination view object of a view link accessor in the
   * root application module.
   * @return the new destination view object
   */
  protected ViewObjectImpl createViewLinkAccessorVO(
    AssociationDefImpl assocDef,
    String dstName,
    ViewDefImpl dstViewDef,
    ViewLinkDefImpl viewLinkDef)
  {
    return (ViewObjectImpl)getRootApplicationModule().createViewObject (dstName, dstViewDef);
  }

  /**
   * Creates the view link accessor row set on the destination view object,
   * bound to the link parameter values of the given row.
   * @return view link accessor row set implementation
   */
  static ViewRowSetImpl doCreateViewLinkAccessorRS(AssociationDefImpl assocDef,
                                                   ViewObjectImpl dstVORef, 
                                                   Row row, Object[] params)
  {
    // create link master
    ViewRowSetImpl linkDstVORS =
      dstVORef.createViewRowSet(null, false);
    // A range size of -1 puts all accessor rows in the range.
    linkDstVORS.setRangeSize(-1);

    // always set the link accessor params to the meta attrs of link
    linkDstVORS.setParamValues(assocDef.getParamValues(row, params));
    // do not passivate the state
    linkDstVORS.setStateToPassivate(false);
    return linkDstVORS;
  }

  /**
   * Override this method to change the standard behaviour,
   * should return for instance computed view link accessor implementations
   * @return optional view link accessor row set implementation
   */
  protected ViewRowSetImpl createViewLinkAccessorRS(AssociationDefImpl assocDef,
                                                   ViewObjectImpl dstVORef, 
                                                   Row row, Object[] params)
  {
    return doCreateViewLinkAccessorRS (assocDef, dstVORef, row, params);
  }

  /**
   * Adds a dynamic view link accessor attribute to this view object and
   * registers it as the source accessor of the given view link.
   */
  void createViewLinkAccessor(String viewLinkAccName, String viewDefName,
                              ViewLink viewLink, ViewObject releaseVO,
                              ViewObject savedRS)
  {
    // The attribute defs must exist before an accessor attribute can be appended. With none,
    // nothing is added.
    initViewAttributeDefImpls();
    // ensure the def objects
    if (mAttrDefs == null)
      return;
    ViewLinkImpl viewLinkImpl = (ViewLinkImpl)viewLink;
    ViewLinkDefImpl viewLinkDef = viewLinkImpl.getViewLinkDef();

    AssociationDefImpl assocDef = new AssociationDefImpl(viewLinkAccName, null, RowIterator.class);

    assocDef.setAssociation(viewLinkDef);
    assocDef.setEndName(((ViewObjectImpl)releaseVO).getViewDef().getName());
    assocDef.setOtherEndName(
            ((ViewObjectImpl)savedRS).getViewDef().getName());
    assocDef.setAssociationVOName(viewDefName);

    // create the accessor attribute
    ViewAttributeDefImpl viewAttrDefImpl = new ViewAttributeDefImpl(viewLinkAccName,
                                                                    null, assocDef,
                                                                    releaseVO.getAttributeCount(),
                                                                    assocDef
                                                                    .getAttributeKind(), false, null,
                                                                    null, null, null, this);

    viewLinkImpl.setSourceAccessor (viewAttrDefImpl);
    // Add the attribute to this voi
    addAttrDef(viewAttrDefImpl);

    // The position of the first dynamic attribute is recorded only once. Each later one only
    // raises the count.
    if (mDynAttrOffset == -1)  // first dynamic attribute
      mDynAttrOffset = mAttrDefs.length-1;
    mDynAttrCount++;
  }

  /**
   * @return the accessor attribute of this view object for the given view link,
   * or null if none is found
   */
  public AttributeDef findViewLinkAccessor(ViewLink viewLink)
  {
    initViewAttributeDefImpls();
    // ensure the def objects
    if (mAttrDefs == null)
      return null;
    ViewLinkImpl viewLinkImpl = (ViewLinkImpl)viewLink;
    ViewLinkDefImpl viewLinkDef = viewLinkImpl.getViewLinkDef();

    if (viewLinkDef == null)
    {
      Diagnostic.ASSERT(false, "View link definition is null for view link: " + viewLinkImpl.getName ());
    }

    int vlAttrDefsC = mAttrDefs.length;
    for (int i =0; i < vlAttrDefsC; i++)
    {
      ViewAttributeDefImpl attrDef = mAttrDefs[i];
      // The accessor direction must match this object's end of the link. As source, it must be a
      // forward accessor, and as destination a reverse one. Both are inverted when the link usage
      // is reversed.
      boolean flipped = viewLinkImpl.isReversedUsage();
      boolean isRevAcc = attrDef.isReverseAccessor();
       // test if the view link definition is the same
       // and if the link accessor points in the proper direction for this view object
      if (attrDef.findViewLinkDefImpl() == viewLinkDef)
      {
        // When this object is both source and destination, only the source rule is tried.
        if (viewLinkImpl.getSource() == this)
        {
          if ((!flipped && !isRevAcc) || (flipped && isRevAcc)) // proper accessor
            return attrDef;
        }
        else if (viewLinkImpl.getDestination() == this)
        {
          if ((!flipped && isRevAcc) || (flipped && !isRevAcc)) // proper accessor
            return attrDef;
        }
      }
    }
    return null;
  }

  /*
   * Returns true if the view definition or the user defines a query.
   */
  boolean hasQuery()
  {
    if (!mViewDef.hasQuery() && mUserDefinedQuery == null)
      return false;
    return true;
  }

  /**
   * return the finder implementation's rowset.
   */
  public ViewRowSetImpl getByKeyFinderRS()
  {
    return mByKeyFinderRS;
  }

  private void setUseOnlyUsageWhere(boolean bAllUsage)
  {
    // Nothing changes when the requested mode is already in effect. Only a real change marks the
    // query to be rebuilt.
    if (bAllUsage == mAllWhereFragments)
    {
      mAllWhereFragments = !bAllUsage;
      setQueryAsChanged(true);    // must re-build the query the filter state changed
    }
  }

  void removeFinderRowSet()
  {
    if (mByKeyFinderRS != null)
    {
      ViewObject finderVO = mByKeyFinderRS.getViewObject();
      // The finder view object is removed along with the reference, so the next retrieveByKey
      // recreates both.
      if (finderVO != null)
        finderVO.remove();
      mByKeyFinderRS = null;
    }
  }

  /**
   * Retrieves the rows matching the given key, using all where fragments.
   */
  protected Row[] retrieveByKey(
    ViewRowSetImpl rs, Key key, int rowCount)
  {
    return retrieveByKey(rs, key, rowCount, false);
  }

  /**
   * Retrieves the rows matching the given key through an internal finder
   * view object.
   */
  protected Row[] retrieveByKey(
    ViewRowSetImpl rs, Key key, int rowCount, boolean bUseOnlyUsage)
  {
    ViewObjectImpl finderVoi;
    if (mByKeyFinderRS == null)
    {
      String viewName =
        JboNameUtil.getInstNameFromDefName(getViewDef().getName())
        + "_findByKey_";

      finderVoi = (ViewObjectImpl)
        ((ApplicationModuleImpl)getApplicationModule()).createViewObject
        (viewName, getViewDef());

      // mark it as internal and exclude it from passivation
      finderVoi.setInternal(true);
      // The internal finder is never passivated.
      finderVoi.bPassivate = false;
      initViewAttributeDefImpls();
      // Ensure that our attridx is initialized before we copy the keyattrrefs!
      finderVoi.getAttributeCount();
      // The finder shares this object's key attribute array rather than building its own.
      // getAttributeCount must run first so the finder's attribute indexes are set up before the
      // array is handed over.
      finderVoi.mKeyAttrRefs = mKeyAttrRefs;
    }
    else
    {
      finderVoi = (ViewObjectImpl)mByKeyFinderRS.getViewObject();
    }

    // The finder's where-fragment mode is set on every call, because the same finder serves both
    // modes.
    finderVoi.setUseOnlyUsageWhere(bUseOnlyUsage);
    EntityReference[] entRefs = getViewDef().getEntityReferences();

    StringBuffer sbWhere = new StringBuffer(100);

    int bindingStyle = getBindingStyle();

    boolean bMasterAdded = false;
    Object[] originalVOParams = null;

    int bindIdx=0;

    // if only using for coordination,
    // no need to combine static where clause&View criteria
    rs.setExecuteMaster(true);
    // The static where clause, view criteria and association clause are combined only when all
    // where fragments are wanted or the query is full SQL. Otherwise only the key predicates
    // filter the finder.
    if (!bUseOnlyUsage || isFullSql())
    {
      originalVOParams = rs.getParameters(false);
      String sStaticVOWhereClause = getWhereClause();
      if (sStaticVOWhereClause != null &&
          sStaticVOWhereClause.length() > 0)
      {
        sbWhere.append(sStaticVOWhereClause);
        bMasterAdded = true;
      }

      String viewCritClause = getViewCriteriaClause();
      if (viewCritClause != null &&
          viewCritClause.length() > 0)
      {
        sbWhere.append(bMasterAdded ? " AND " : "");
        sbWhere.append(viewCritClause);
        bMasterAdded = true;
      }

      // The association clause is given the number of where-clause parameters the row set already
      // holds.
      String assocClause = getAssociationClause(rs.getWhereClauseParams().length);
      if (assocClause != null &&
          assocClause.length() > 0)
      {
        sbWhere.append(bMasterAdded ? " AND " : "");
        sbWhere.append(assocClause);
        bMasterAdded = true;
      }
    }

    // Build the key predicates and collect their bind values
    Object[] keyVals = key.getKeyValues();
    int keyFrom=0;
    AttributeDefImpl[] usedKeyAttrRefs = (AttributeDefImpl[]) getKeyAttributeDefs();

    ArrayList binds = new ArrayList(keyVals.length);
    boolean containsNullKeyVal = false;
    int bndIdx;
    if (originalVOParams != null)
    {
      // The numbered binds continue after the view object's own parameters, because those
      // parameters are bound first at positions 0..n-1. For example, two original parameters and
      // one key value give the predicate ":3".
      bndIdx = originalVOParams.length;
    }
    else
    {
      bndIdx = 0;
    }

    for (int i = 0; i < keyVals.length; i++)
    {
      // A null key value adds no predicate, but it marks the key as partial. That mark stops the
      // exact findByKey pass at the end from running.
      if (keyVals[i] != null)
      {
        // Allow Key to have NULL values and ignore them in the WHERE clause
        if (i >= usedKeyAttrRefs.length)
        {
          throw new InvalidParamException(CSMessageBundle.class,
                                          "25043",
                                          new Object[] {keyVals[i], new Integer(i), getName()});
        }
        String columnName = ((ViewAttributeDefImpl)usedKeyAttrRefs[i]).getColumnNameForQuery();
        // A column name with a dot after its first character, or the alias in a full-SQL query, is
        // used unquoted. Every other column name is wrapped in double quotes.
        if (columnName.indexOf('.') > 0 || isFullSql() && columnName.equals(((ViewAttributeDefImpl)usedKeyAttrRefs[i]).getAliasName()))
        {
          // Qualified column name.
          // Or if we're in "Use SQL Query", we want to always use the alias (even if quotes in use inside the SQL).
          sbWhere.append(bMasterAdded ? " AND " : "")
                 .append(columnName);
        }
        else
        {
          sbWhere.append(bMasterAdded ? " AND " : "")
                 .append("\"")
                 .append(columnName)
                 .append("\"");
        }
        bMasterAdded = true;
        // NullValue becomes "IS NULL" with no bind value. It also counts as a null key value, so
        // the final findByKey pass is skipped.
        if (keyVals[i] instanceof NullValue)
        {
          sbWhere.append(" IS NULL");
          containsNullKeyVal = true;
        }
        else
        {
          // Binding style 1 uses numbered ":n" placeholders. Any other style uses positional "?"
          // placeholders, and their order must match the order of the binds list.
          if (bindingStyle == 1)
          {
            // numbered bind variables
            sbWhere.append(" = :" + (++bndIdx));
          }
          else
          {
            sbWhere.append(" = ?");
          }
          binds.add(keyVals[i]);
        }
      }
      else
      {
        containsNullKeyVal = true;
      }
    }

    finderVoi.setWhereClause(sbWhere.toString());

    // On the first call the finder's default row set is used. Later calls create a fresh row set
    // on the same finder view object and replace the reference to the previous one.
    if (mByKeyFinderRS == null)
    {
      mByKeyFinderRS = finderVoi.getDefaultRowSet();
    }
    else
    {
      mByKeyFinderRS = finderVoi.createViewRowSet(null, false);
    }
    mByKeyFinderRS.setAssociationConsistent(false);
    // Stale parameters from an earlier lookup are cleared before the new binds are set.
    mByKeyFinderRS.setWhereClauseParams(null);

    // bind the original view object params first, then the key values

    if (originalVOParams != null || binds.size() > 0)
    {
      bindIdx=0;
      for (int i2 = 0; originalVOParams != null && i2 < originalVOParams.length; i2++)
      {
        mByKeyFinderRS.setWhereClauseParam(bindIdx++ , originalVOParams[i2]);
      }
      for (int i2 = 0; i2 < binds.size(); i2++)
      {
        mByKeyFinderRS.setWhereClauseParam(bindIdx++ , (Object)binds.get(i2));
      }
    }
    finderVoi.setOrderByClause(getOrderByClause());
    // The range size is the requested row count. The fetch size is unlimited, so the range alone
    // bounds the result.
    mByKeyFinderRS.setRangeSize(rowCount);
    finderVoi.setMaxFetchSize(-1);

    mByKeyFinderRS.executeQuery();
    Row[] resultRow = mByKeyFinderRS.getAllRowsInRange();

    // When every key value was supplied and the view has entity references, the range rows are
    // replaced by an exact findByKey on the finder row set.
    if (!containsNullKeyVal && entRefs != null)
    {
      resultRow = mByKeyFinderRS.findByKey(key, rowCount, bUseOnlyUsage, true);
    }

    return resultRow;
  }

  public static ViewRowSetIteratorImpl getImplObject(Object o)
  {
    ViewRowSetIteratorImpl vrsi;

    // Any other argument is cast to an iterator, so a non-iterator object throws
    // ClassCastException and null comes back as null.
    if(o instanceof ViewObjectImpl) 
    {
      vrsi = ((ViewObjectImpl)o).getDefaultRowSet().getDefaultRowSetIterator();
    }
    else if(o instanceof ViewRowSetImpl)
    {
      vrsi = ((ViewRowSetImpl)o).getDefaultRowSetIterator();
    }
    else
    {
      vrsi = ((ViewRowSetIteratorImpl)o);
    }
    return vrsi;
  }

  public final String createXMLDefinition(int recurseDepth)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // This emits a DTD element declaring one or more row elements. The table records view
    // definitions already printed, and is sized to the attribute count plus two.
    pw.println("<!ELEMENT "+ getXMLElementTag()+" ("+
               printXMLDefinition(
                 createViewRowSet(null, false),
                 new Hashtable(getAttributeDefs().length+2),
                 pw, recurseDepth)+
                 "+)>");

    sw.flush();
    String sXMLDef = sw.toString();
    return sXMLDef;
  }

 /**
  * Builds a new secondary row set holding the rows of the given row set,
  * inserting the rows themselves if the secondary row set got its own QC,
  * otherwise copies of them.
  * @param primary The source ViewRowSetImpl
  * @return ViewRowSetImpl
  */
  ViewRowSetImpl createSecondaryRowSetForWriteXML(ViewRowSetImpl primary)
  {
      ViewRowSetImpl secondary = createViewRowSet (null, false);

      QueryCollection priQC = primary.mQC;
      // The primary QC's rows are collected before the secondary row set executes its query.
      ArrayList rowKeyList = new ArrayList(5);
      if (priQC != null)
      {
          if (priQC.getRowCount() > 0)
          {
              for (int i = 0; i < priQC.getRowCount(); i++)
              {
                  rowKeyList.add (priQC.get(i));
              }
          }
      }
      secondary.executeQuery();               
      // If the secondary row set shares the primary's QC, copies are inserted rather than the same
      // row instances.
      boolean addRow = (secondary.mQC != primary.mQC); // if different QC
      
      //Insert the collected rows into this secondary rowset
      for (int i = 0; i < rowKeyList.size(); i++)
      {
          secondary.insertRow( 
                  addRow ? (Row)rowKeyList.get(i) :
                          secondary.makeRowCopy((ViewRowImpl)rowKeyList.get(i)));
      }
      // The secondary row set is made forward-only once filled.
      secondary.setForwardOnly(true);

      return secondary;
  }

  public Node writeXML(long options, HashMap attrMap)
  {
    XMLDocument doc = new XMLDocument();

    // The caller's attribute map is replaced by the validated map.
    attrMap = ViewRowImpl.validateVOAttrXMLRules(getViewDef().getFullName(), attrMap);

    ViewRowSetImpl primary = getDefaultRowSet();

    Element docElem = doc.createElement(getXMLElementTag());
    doc.appendChild(docElem);
    appendXMLElementNodes(primary, doc, docElem, -2, options, attrMap);
    Node finalResult = doc.getDocumentElement();
    // The root element is detached from its document, so the returned node has no parent.
    finalResult.getParentNode().removeChild(finalResult);
    return (finalResult);
  }

  public Node writeXML(int depth, long options, XSLStylesheet stylesheet)
  {
      return JboXMLUtil.writeAndProcessXML(this, depth, options, stylesheet);
  }

  public Node writeXML(long options, HashMap attrMap, XSLStylesheet stylesheet)
  {
      return JboXMLUtil.writeAndProcessXML(this, options, attrMap, stylesheet);
  }

  public final Node writeXML(int viewRowDepth, long options)
  {
    XMLDocument doc = new XMLDocument();
    ViewRowSetImpl rs = getDefaultRowSet();

    Element docElem = doc.createElement(getXMLElementTag());
    doc.appendChild(docElem);
    appendXMLElementNodes(rs, doc, docElem, viewRowDepth, options);
    Node finalResult = doc.getDocumentElement();
    finalResult.getParentNode().removeChild(finalResult);
    return(finalResult);
  }

  protected String printXMLDefinition(RowSetImpl drs, Hashtable seenVODefs,
                                      PrintWriter pw, int recurseDepth)
  {
    return drs.printXMLDefinition(seenVODefs, pw, recurseDepth);
  }

  protected void appendXMLElementNodes(RowSetImpl drs, Document doc, Node parentNode, int viewRowXMLDepth,
                                       long options, HashMap attrMap)
  {
    drs.getXMLElementNode(doc, parentNode, viewRowXMLDepth, options, attrMap);
  }

  protected void appendXMLElementNodes(RowSetImpl drs, Document doc, Node parentNode, int viewRowXMLDepth,
                                       long options)
  {
      drs.getXMLElementNode(doc, parentNode, viewRowXMLDepth, options, null);
  }

  public final void readXML(Element viewTagNode, int depth, XSLStylesheet stylesheet) 
  {
      JboXMLUtil.processAndReadXML(this,viewTagNode, depth, stylesheet);
  }
 
  public final void readXML(Element vdi, int viewRowXMLDepth)
  {
    // always use the default rowset for restore
    ViewRowSetImpl rs = getDefaultRowSet();

    // The default row set is executed first, so XML rows can be matched against rows already in
    // it.
    if (!rs.isExecuted())
    {
      rs.executeQuery();
    }
    updateRowSetFromXML(vdi, viewRowXMLDepth, rs);
  }
      

  /**
   * Reads the rows of the given XML element into the default row set, then
   * applies the deleted rows. All row errors are collected and thrown
   * together as a ReadXMLException.
   */
  public void readFromXml(XmlDocumentReader docReaderCtx, Element viewTagNode)
  {
    ViewRowSetImpl rs = getDefaultRowSet();

    if (!rs.isExecuted())
    {
      rs.executeQuery();
    }
    // Errors are gathered rather than thrown, so every row is processed before one
    // ReadXMLException reports them all.
    ArrayList errors = updateRowSetFromXML(viewTagNode, -2, rs,
                                           docReaderCtx,
                                           docReaderCtx.createRowNodeIterator(this, viewTagNode));
    NodeIterator rowNodeIterator = docReaderCtx.createDeletedRowNodeIterator(this, viewTagNode);
    Element viewRowNode;
    while ((viewRowNode = (Element)rowNodeIterator.nextNode()) != null)
    {
      // Deleted rows are tagged for removal so the second update pass deletes them.
      viewRowNode.setAttribute("bc4j-action", "remove");
    }

    // Reset the iterator!
    while (rowNodeIterator.previousNode() != null);

    ArrayList errors_2 = updateRowSetFromXML(viewTagNode, -2, rs, docReaderCtx, rowNodeIterator);
    if (errors_2.size() > 0)
    {
        errors.addAll(errors_2);
    }
    if (errors.size() > 0)
    {
        throw new ReadXMLException(viewTagNode.getTagName(), errors);
    }
  }

}
