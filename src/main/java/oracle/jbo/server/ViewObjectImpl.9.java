package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import java.util.Enumeration;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.common.WeakVector;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.jbo.domain.DomainAttributeDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewObjectImpl extends ComponentObjectImpl
  implements ViewObject, EntityListener, TransactionListener, TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr
{
  protected ViewDefImpl mViewDef;
  protected String mUserDefinedQuery;
  protected String mOrderBy;
  protected String mWhere;
  protected ViewRowSetImpl mViewRowSet;
  protected ViewAttributeDefImpl[] mAttrDefs;
  protected ViewAttributeDefImpl[] mKeyAttrRefs;
  int mMaxFetchSize = -1;
  private WeakHashtable mQCs = new WeakHashtable(4);

  /**
   * Row sets are held weakly, so entries can come back null.
   */
  private WeakVector mRowSets = new WeakVector(4);

  private byte mFetchMode = 0;
  short mFetchSize = 1;
  private long mSignature;
  boolean mKeyModified;
  private boolean mManageRowsByKey;

  protected void activateTransients(ViewRowSetImpl rowSetImpl, AttributeDefImpl[] aDefs, Element transientsState)
  {
    if (transientsState == null) {
      return;
    }
    try
    {
      NodeList transientNodes = transientsState.getElementsByTagName("Tr");

      int attCount = aDefs.length;
      int[] updatedIndex = new int[attCount];
      for (int i = 0; i < attCount; i++)
      {
        updatedIndex[i] = aDefs[i].getIndex();
      }

      AttributeDef[] keyDefs = getKeyAttributeDefs();
      for (int nodeIdx = 0; nodeIdx < transientNodes.getLength(); nodeIdx++)
      {
        Node node = transientNodes.item(nodeIdx);
        String keyCSV = node.getFirstChild().getFirstChild().getNodeValue();
        Key k = new Key(keyCSV, keyDefs);

        ViewRowImpl row = (ViewRowImpl)rowSetImpl.getRow(k);

        // Rows not yet loaded in the row set get one more chance through
        // handleActivatedRowNotFound; rows still missing are skipped and keep no restored values.
        if (row == null) {
          row = handleActivatedRowNotFound(k);
        }

        if (row == null) {
          continue;
        }
        for (int j = 0; j < attCount; j++) {
          activateTransientAttribute(row, node, aDefs[j]);
        }

        // Reports every restored attribute index as updated, so listeners see the activated
        // values.
        notifyRowUpdated(row.getQueryCollection(), row, updatedIndex, false);
      }
    }
    catch (JboException e) {
      throw e;
    }
    catch (Exception ex) {
      throw new JboException(ex);
    }
  }

  protected void activateState(Element vcElem)
  {
  }

  protected void activateState(ViewRowImpl currentRow, Element vcElem) {
    activateState(getDefaultRowSet(), currentRow, vcElem);
  }

  protected void activateState(ViewRowSetImpl rowSetImpl, ViewRowImpl currentRow, Element vcElem)
  {
    // Attribute definitions are built on first use.
    if (mAttrDefs == null) {
      initViewAttributeDefImpls();
    }

    // Nothing to restore unless there are calculated attributes or view link accessors are
    // retained.
    if ((vcElem == null) || ((getCalculatedAttributeCount() <= 0) && (!isViewLinkAccessorRetained())))
    {
      return;
    }

    ViewAttributeDefImpl[] attDefs = mAttrDefs;
    int attDefsLen = attDefs.length;

    ArrayList tmpList = new ArrayList(attDefsLen);

    for (int i = 0; i < attDefsLen; i++) {
      int attrKind = attDefs[i].getAttributeKind();
      switch (attrKind) {
      case 1:
      case 3:
      case 4:
        // Only attributes of these kinds that are passivatable transients are restored.
        if (isPassivatableTransientAttribute(attDefs[i])) tmpList.add(attDefs[i]);
        break;
      }
    }
    int tmpListLen = tmpList.size();
    if (tmpListLen > 0) {
      // Transient values are matched back to rows by key, so an empty key set cannot be activated.
      // A null mKeyAttrRefs does not trigger this check.
      if ((mKeyAttrRefs != null) && (mKeyAttrRefs.length == 0))
      {
        if (Diagnostic.isOn()) {
          Diagnostic.println("*** ViewObject:" + getName() + " with no Key Attribute found on activation! ***");
        }
        throw new JboException(CSMessageBundle.class, "25052", 
          new Object[] { getName() });
      }
      // The default row set goes through the two-argument overload; other row sets are searched
      // directly.
      if (rowSetImpl.isDefaultRS()) {
        activateTransients((AttributeDefImpl[])tmpList.toArray(new ViewAttributeDefImpl[tmpListLen]), vcElem);
      }
      else
      {
        activateTransients(rowSetImpl, (AttributeDefImpl[])tmpList.toArray(new ViewAttributeDefImpl[tmpListLen]), vcElem);
      }
    }
  }

  public void readRowXML(org.w3c.dom.Element rowNode, int rowState)
  {
    boolean hasOld = false;

    AttributeDefImpl[] keyAttrDefs = (AttributeDefImpl[])((ViewObjectImpl)getViewObject()).getKeyAttributeDefs();
    Object[] keyObjects = new Object[keyAttrDefs.length];

    for (int i = 0; i < keyAttrDefs.length; i++)
    {
      // A "-Old" element takes precedence over the current value so the row is found by its key
      // from before the change. A key attribute with neither element stays null in the key.
      NodeList nl = ((XMLElement)rowNode).getChildrenByTagName(keyAttrDefs[i].getXMLElementTag() + "-Old");
      if (nl.getLength() > 0)
      {
        hasOld = true;
        keyObjects[i] = keyAttrDefs[i].getXMLContentValue((Element)nl.item(0), false);
      }
      else
      {
        nl = ((XMLElement)rowNode).getChildrenByTagName(keyAttrDefs[i].getXMLElementTag());
        if (nl.getLength() > 0)
        {
          keyObjects[i] = keyAttrDefs[i].getXMLContentValue((Element)nl.item(0), false);
        }
      }
    }

    Row[] keyRows = findByKey(new Key(keyObjects), 1);
    Object result = ViewRowImpl.updateRowFromXML(this.mViewRowSet, rowState, rowNode, this.mAttrDefs, hasOld, (ViewRowImpl)(keyRows.length > 0 ? keyRows[0] : null), false, null);
    // Only a JboException result is raised; any other result is ignored.
    if ((result instanceof JboException))
      throw ((JboException)result);
  }

  public void readRowXML(org.w3c.dom.Element rowNode, int rowState, XSLStylesheet xslSheet)
  {
    if (xslSheet != null)
    {
      XMLDocument spoofedDoc = new XMLDocument();
      // The row node is detached from its own document and made the root of a new one, because the
      // stylesheet is applied to a whole document. The caller's document loses this node.
      rowNode.getParentNode().removeChild(rowNode);
      try
      {
        spoofedDoc.appendChild(rowNode);
      }
      catch (Exception e)
      {
        // Appending a node owned by another document can fail, so the node is adopted into the new
        // document first.
        spoofedDoc.appendChild(spoofedDoc.adoptNode(rowNode));
      }
      rowNode = JboXMLUtil.processXSL(spoofedDoc, xslSheet).getDocumentElement();
    }
    readRowXML(rowNode, rowState);
  }

  protected String mOptimizerHint = null;

  public void setQueryOptimizerHint(String hint) {
    this.mOptimizerHint = hint;
  }

  public String getQueryOptimizerHint() {
    return this.mOptimizerHint;
  }

  public void dumpQCs()
  {
    System.out.println("!!! ViewObject " + getName());
    Enumeration e = this.mQCs.elements();
    while (e.hasMoreElements()) {
      QueryCollection qc = (QueryCollection)e.nextElement();
      RowFilter rowFilter = qc.getRowFilter();
      System.out.println("%%%%%%% qc.rowFilter " + rowFilter);
    }
  }

  public Row findRowInQCs(Object[] bindings, Key key, Object queryKey)
  {
    RowFilter rowFilter = buildRowFilter(bindings);
    QueryCollection qc = getCachedQueryCollection(rowFilter);
    ArrayList rows = null;
    Row row = null;

    if (qc != null) {
      // With a null key the row is looked up by queryKey, which must then be an Integer row id.
      if (key.isNull()) {
        ViewRowStorage rowStorage = qc.getRowStorageFromId(((Integer)queryKey).intValue());
        if (rowStorage != null) {
          return rowStorage.getRowImpl();
        }
      } else {
        rows = qc.findByKey(key, 1);
        // Rows created but not found by key in the query collection are searched in its new-row
        // trackers.
        if (((rows == null) || (rows.size() == 0)) && (qc != null)) {
          row = NewRowTracker_findRow(qc, key);
          if (row != null)
            return row;
        }
      }
    }
    if ((rows != null) && (rows.size() != 0))
      row = (Row)rows.get(0);
    else {
      // Without a cached query collection the retrieval runs against the default row set.
      Row[] r = retrieveByKey(qc == null ? getDefaultRowSet() : qc.getRowSetImpl(), key, 1, true);

      if ((r != null) && (r.length > 0)) {
        row = r[0];
      }
    }
    return row;
  }

  ViewAttributeDefImpl[] getViewAttrDefsFromNames(String[] atNames)
  {
    ViewAttributeDefImpl[] allAttrs = getViewAttributeDefImpls();
    // Null names select all attributes. Unknown names are dropped silently, results follow the
    // order of atNames, and a repeated name is returned twice.
    if (atNames == null)
    {
      return allAttrs;
    }

    ArrayList vaDefs = new ArrayList(atNames.length);

    int allAttLen = allAttrs.length;
    for (int i = 0; i < atNames.length; i++)
    {
      String attName = atNames[i].intern();
      for (int atIndx = 0; atIndx < allAttLen; atIndx++)
      {
        if (!allAttrs[atIndx].getName().equals(attName)) {
          continue;
        }
        vaDefs.add(allAttrs[atIndx]);
        break;
      }

    }

    return (ViewAttributeDefImpl[])vaDefs.toArray(new ViewAttributeDefImpl[vaDefs.size()]);
  }

  public void activateIteratorState(org.w3c.dom.Element iteratorElem, boolean isRangePassivation)
  {
    ViewRowSetImpl rowset = getDefaultRowSet();
    rowset.activateIteratorState(iteratorElem, isRangePassivation);
  }

  protected ViewRowImpl activateCurrentRow(ViewRowSetIteratorImpl it, ViewRowSetImpl rs, Key cKey)
  {
    ViewRowImpl currentRow = null;

    currentRow = (ViewRowImpl)rs.getRow(cKey);
    if (currentRow == null)
    {
      Row[] currentRows = rs.findByKey(cKey, 1, true, false);
      // Only an exact single match restores currency; none or several leave the row null.
      if (currentRows.length == 1)
      {
        currentRow = (ViewRowImpl)currentRows[0];
      } else if (Diagnostic.isOn()) {
        Diagnostic.println("Activation Warning: Failed to reset currency to row with key:" + cKey);
      }

    }

    return currentRow;
  }

  private IteratorStateHolder getIteratorState(ViewRowSetImpl rs)
  {
    IteratorStateHolder ish = null;
    if (rs != null) {
      ish = rs.getIteratorState();
    }

    return ish;
  }

  class NewRowTracker
  {
    int mIndex;
    ViewRowImpl mRow;

    NewRowTracker(int nIndex, ViewRowImpl nRow)
    {
      this.mIndex = nIndex;
      this.mRow = nRow;
    }
  }

  // Drops the tracker of the given row; trackers listed after it whose index
  // is at or past the removed index move down by one.
  void NewRowTracker_removeAndAdjust(QueryCollection qc, ViewRowImpl aRow, int index)
  {
    ArrayList list = qc.mNewRowTracker;
    int n = list.size();
    boolean hasShifted = true;
    for (int i = n - 1; i >= 0; i--) {
      NewRowTracker nrt = (NewRowTracker)list.get(i);
      if (nrt.mRow == aRow) {
        hasShifted = false;
        list.remove(i);
        // An emptied list is set to null so lookups and passivation treat the query collection as
        // having no new-row trackers.
        if (list.size() == 0)
          qc.mNewRowTracker = null;
      }
      else {
        if ((index > nrt.mIndex) || (!hasShifted) || 
          (nrt.mIndex <= 0)) continue;
        nrt.mIndex -= 1;
      }
    }
  }

  ViewRowImpl NewRowTracker_findRow(QueryCollection qc, Key aKey)
  {
    ArrayList list = qc.mNewRowTracker;
    if ((list == null) || (list.size() == 0)) {
      return null;
    }
    int n = list.size();
    // Searches newest tracker first and returns the first row whose key matches.
    for (int i = n - 1; i >= 0; i--) {
      NewRowTracker nrt = (NewRowTracker)list.get(i);
      if (nrt.mRow.getKey().equals(aKey)) {
        return nrt.mRow;
      }
    }

    return null;
  }

  XMLElement passivateDynamicInfo(XMLDocument doc)
  {
    XMLElement vcElem = (XMLElement)doc.createElement("Dyn");
    // In full-SQL mode only the select is stored, preferring a user-defined query over the
    // definition's query.
    if (this.mViewDef.mFullSql) {
      org.w3c.dom.Node n = doc.createElement("Se");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Se");
      String fullSelect = getUserDefinedQuery();
      if (fullSelect == null) {
        fullSelect = this.mViewDef.getQuery();
      }
      cdataN.setNodeValue(fullSelect);
      n.appendChild(cdataN);
      vcElem.appendChild(n);
    } else {
      ViewDefImpl vd = this.mViewDef;
      org.w3c.dom.Node n = doc.createElement("EO");
      org.w3c.dom.Node cdataN = doc.createCDATASection("EO");
      // The entity element stays empty when the first entity reference is null.
      if (vd.mEOInfoRefs.get(0) != null)
      {
        cdataN.setNodeValue(((EntityReference)vd.mEOInfoRefs.get(0)).mEOInfo.getFullName());
      }
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Se");
      cdataN = doc.createCDATASection("Se");
      cdataN.setNodeValue(vd.mSelect);
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Fr");
      cdataN = doc.createCDATASection("Fr");
      cdataN.setNodeValue(vd.mFrom);
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Wh");
      cdataN = doc.createCDATASection("Wh");
      // A missing where or order-by clause is written as "%null%" so it can be told apart from an
      // empty clause.
      cdataN.setNodeValue(vd.mWhere != null ? vd.mWhere : "%null%");
      n.appendChild(cdataN);
      vcElem.appendChild(n);

      n = doc.createElement("Or");
      cdataN = doc.createCDATASection("Or");
      cdataN.setNodeValue(vd.getOrderByClause() != null ? vd.getOrderByClause() : "%null%");
      n.appendChild(cdataN);
      vcElem.appendChild(n);
    }
    return vcElem;
  }

  protected void prepareForActivation(org.w3c.dom.Element vco)
  {
  }

  protected void prepareForPassivation(Document doc, org.w3c.dom.Element vco)
  {
  }

  void doPassivateSettings(XMLDocument doc, XMLElement vcElem)
  {
    prepareForPassivation(doc, vcElem);
    // Key attributes are written, as attribute indices, only when the key was changed from the
    // definition.
    if (this.mKeyModified) {
      XMLElement rElem = (XMLElement)doc.createElement("Attrs");

      ViewAttributeDefImpl[] keyAttrRefs = this.mKeyAttrRefs;
      int len = keyAttrRefs.length;
      for (int i = 0; i < len; i++) {
        XMLElement attrElem = (XMLElement)doc.createElement("a");
        attrElem.appendChild(doc.createTextNode(new Integer(keyAttrRefs[i].mIndex).toString()));
        rElem.appendChild(attrElem);
      }
      vcElem.appendChild(rElem);
    }

    // The signature is always written; the settings below are written only when they differ from
    // the view definition, so activation can fall back to its defaults.
    vcElem.setAttribute("sig", new Long(this.mSignature).toString());

    if (this.mViewDef.isViewLinkAccessorRetained() != isViewLinkAccessorRetained())
    {
      vcElem.setAttribute("acr", new Boolean(isViewLinkAccessorRetained()).toString());
    }

    ViewCriteria vc = getViewCriteria();
    if ((vc != null) && (vc.size() > 0)) {
      org.w3c.dom.Node vcNode = doc.createElement("VC");

      XMLElement rElement = null;
      for (int i = 0; i < vc.size(); i++) {
        rElement = null;

        ViewCriteriaRow vcr = (ViewCriteriaRow)vc.elementAt(i);
        for (int j = 0; j < vcr.getAttributeCount(); j++) {
          // A Row element is created for every criteria row with attributes, even if all values
          // are null, so criteria rows keep their positions. Only null values are left out, and
          // each stored value carries its attribute index in "i".
          if (rElement == null) {
            rElement = (XMLElement)doc.createElement("Row");
          }
          Object val = vcr.getAttribute(j);
          if (val != null) {
            XMLElement aElement = (XMLElement)doc.createElement("a");
            // Values are stored as text from toString.
            aElement.setAttribute("i", new StringBuffer().append(j).append("").toString());
            org.w3c.dom.Node valueNode = doc.createCDATASection("v");
            valueNode.setNodeValue(val.toString());
            aElement.appendChild(valueNode);
            rElement.appendChild(aElement);
          }
        }
        if (rElement != null) {
          vcNode.appendChild(rElement);
        }
      }
      // An empty VC element is not written.
      if (vcNode.getChildNodes().getLength() > 0) {
        vcElem.appendChild(vcNode);
      }
    }
    String where = this.mWhere;
    if ((where != null) && (where.length() > 0)) {
      org.w3c.dom.Node wNode = doc.createElement("Wh");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Wh");
      cdataN.setNodeValue(where);
      wNode.appendChild(cdataN);
      vcElem.appendChild(wNode);
    }

    String orderBy = this.mOrderBy;
    if ((orderBy != null) && (orderBy.length() > 0)) {
      org.w3c.dom.Node wNode = doc.createElement("Or");
      org.w3c.dom.Node cdataN = doc.createCDATASection("Or");
      cdataN.setNodeValue(orderBy);
      wNode.appendChild(cdataN);
      vcElem.appendChild(wNode);
    }

    if (this.mUserDefinedQuery != null) {
      org.w3c.dom.Node fNode = doc.createElement("uq");
      org.w3c.dom.Node cNode = doc.createCDATASection("uq");
      cNode.setNodeValue(this.mUserDefinedQuery);
      fNode.appendChild(cNode);
      vcElem.appendChild(fNode);
    }

    // The default row set's active row is passed on so the current-row state in "cd" is written
    // against it.
    ViewRowImpl activeRow = doPassivateSettings(null, this.mViewRowSet, doc, vcElem, true);

    ViewDefImpl vd = this.mViewDef;
    if (this.mMaxFetchSize != vd.getMaxFetchSize()) {
      vcElem.setAttribute("ms", new Integer(this.mMaxFetchSize).toString());
    }

    if (this.mFetchMode != vd.getFetchMode()) {
      vcElem.setAttribute("fm", new Byte(this.mFetchMode).toString());
    }

    if (this.mFetchSize != vd.getFetchSize()) {
      vcElem.setAttribute("fs", new Short(this.mFetchSize).toString());
    }

    if (this.mManageRowsByKey != vd.isManageRowsByKey()) {
      vcElem.setAttribute("mk", new Boolean(this.mManageRowsByKey).toString());
    }

    int cnt = this.mRowSets.size();
    for (int i = 0; i < cnt; i++) {
      ViewRowSetImpl vrsi = (ViewRowSetImpl)this.mRowSets.elementAt(i);
      // Entries of the weak list may be null once collected; disabled and default row sets are
      // skipped as well.
      if ((vrsi == null) || (!vrsi.isPassivationEnabled()) || 
        (vrsi.isDefaultRS())) continue;
      XMLElement rsElem = (XMLElement)doc.createElement("RS");
      rsElem.setAttribute("Name", vrsi.getName());
      doPassivateSettings(null, vrsi, doc, rsElem, false);
      vcElem.appendChild(rsElem);
    }

    XMLElement cudElem = (XMLElement)doc.createElement("cud");
    passivateState(doc, cudElem);
    // Empty cud and cd elements are not appended.
    if (cudElem.getChildNodes().getLength() > 0) {
      vcElem.appendChild(cudElem);
    }

    XMLElement cdElem = (XMLElement)doc.createElement("cd");
    passivateState(activeRow, doc, cdElem);
    if (this.mQCs != null) {
      Enumeration keys = this.mQCs.keys();
      while (keys.hasMoreElements()) {
        RowFilter rowFilter = (RowFilter)keys.nextElement();
        QueryCollection qc = (QueryCollection)this.mQCs.get(rowFilter);
        // Only query collections keyed by a RowFilterKey and holding new-row trackers are written.
        if ((qc.mNewRowTracker == null) || (!(rowFilter instanceof RowFilterKey)))
        {
          continue;
        }
        passivateNewRowTracker(qc, (RowFilterKey)rowFilter, doc, cdElem);
      }
    }
    if (cdElem.getChildNodes().getLength() > 0)
      vcElem.appendChild(cdElem);
  }

  XMLElement passivateParamArray(XMLDocument doc, XMLElement parentNode, String wrapperTag, Object[] params)
  {
    XMLElement wrapperNode = null;

    // Null or empty params add nothing and return null.
    if ((params != null) && (params.length > 0)) {
      ApplicationModuleImpl am = (ApplicationModuleImpl)getApplicationModule();
      wrapperNode = (XMLElement)doc.createElement(wrapperTag);
      wrapperNode.setAttribute("ct", new StringBuffer().append(params.length).append("").toString());
      parentNode.appendChild(wrapperNode);

      int size = params.length;
      for (int i = 0; i < size; i++)
      {
        XMLElement argNode = (XMLElement)doc.createElement("arg");
        Object obj = params[i];
        org.w3c.dom.Node valueNode = null;

        if (obj == null) {
          // A null parameter is written as "%null%" with no type.
          valueNode = doc.createCDATASection("%null%");
        } else {
          // Strings are written without a "t" type attribute; other values record their class name
          // so they can be rebuilt.
          if (obj.getClass() != "QC".getClass()) {
            argNode.setAttribute("t", obj.getClass().getName());
          }
          valueNode = DomainAttributeDef.getXMLContentNode(doc, obj, true, true);
        }

        argNode.appendChild(valueNode);
        wrapperNode.appendChild(argNode);
      }
    }
    return wrapperNode;
  }
}
