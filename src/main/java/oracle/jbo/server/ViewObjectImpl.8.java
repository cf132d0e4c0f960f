package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.ReadXMLException;
import oracle.jbo.Row;
import oracle.jbo.RowReadXMLException;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class ViewObjectImpl extends ComponentObjectImpl
                            implements ViewObject, EntityListener, TransactionListener,
                            TransactionPostListener, WSRowSetMarshaller,
                            WSRowSetIteratorMarshaller, ViewObjectDynAttr
{


    protected ViewDefImpl         mViewDef;
    protected ViewRowSetImpl      mViewRowSet;          // Optional
    protected ViewAttributeDefImpl[]     mAttrDefs;

   
    // Key attributes of this view object
    protected ViewAttributeDefImpl[] mKeyAttrRefs;  

  class NewRowTracker {
    int mIndex;
    ViewRowImpl mRow;
    NewRowTracker(int i, ViewRowImpl row) {
      mIndex = i;
      mRow = row;
    }
  }
  

  
  
  public String getXMLElementTag() 
  {
      String xmlT = (String ) getProperty("XML_ELEMENT");
      // The XML_ELEMENT property, when set, overrides the tag from the view definition.
      return ((xmlT != null) ? xmlT : mViewDef.getXMLElementTag());
  }

  public String getXMLRowElementTag() 
  {
      return mViewDef.getXMLRowElementTag();
  }


/**
 * Updates the rows of the given row set from the row elements directly
 * under the view object element.
 * @param _xmlViewObject element of this view object
 * @throws ReadXMLException if any row could not be read
 */
 protected void updateRowSetFromXML(Element _xmlViewObject, int fetchMode,
                                    RowSetImpl rs)
 {
    DocumentTraversal creator =
        (DocumentTraversal) _xmlViewObject.getOwnerDocument();
    // This filter only accepts the row elements directly under the
    // view object element.
    NodeFilter filter = new RowNodeFilter(_xmlViewObject, getViewDef().getXMLRowElementTag());
    NodeIterator nodes =
        creator.createNodeIterator(_xmlViewObject, NodeFilter.SHOW_ELEMENT,
                                   filter, false);
    ArrayList c = updateRowSetFromXML(_xmlViewObject, fetchMode, rs, null, nodes);
    // Row errors are gathered across all row elements first, so every readable row is still
    // applied before one ReadXMLException reports the rest.
    if (c.size() > 0)
      throw new ReadXMLException(_xmlViewObject.getTagName(), c);
  }

  class RowNodeFilter implements org.w3c.dom.traversal.NodeFilter 
  {
    private Node mVoNode;
    private String mRowNodeName;

    RowNodeFilter(Node voNode, String rowNodeName) 
    {
      mVoNode = voNode;
      mRowNodeName = rowNodeName;
    }

    public short acceptNode(Node n) 
    {
      int retVal = NodeFilter.FILTER_SKIP;
      String nnodeName = n.getNodeName();
      // The parent check keeps row-named elements nested deeper in the document from being taken
      // as rows of this view object.
      if (n.getNodeType() == Node.ELEMENT_NODE
          && mVoNode.equals(n.getParentNode())
          && nnodeName.equals(mRowNodeName))
        retVal = NodeFilter.FILTER_ACCEPT;
      return (short) retVal;
    }
  }


 /**
  * Updates the rows of the row set, looked up by key, from the row
  * elements returned by the iterator.
  * @param xmlViewObject - Element that represents this ViewObject
  * @return arrayList of Xml Errors.
  */
  ArrayList updateRowSetFromXML(Element _xmlViewObject, int fetchMode,
                                 RowSetImpl rowContext, XmlDocumentReader rdr, 
                                 NodeIterator rowNodes)
  {
    AttributeDefImpl[] keyAttrRefs = (AttributeDefImpl[]) getKeyAttributeDefs();
    Object[] keyValues = getDefaultKeyValues(rowContext);
    
    Element _xmlRowElement = (Element) rowNodes.nextNode();
    // Copies the key definitions into a fresh array, so readKeyAttributes never works on the array
    // returned by getKeyAttributeDefs.
    AttributeDefImpl[] keys = new AttributeDefImpl[keyAttrRefs.length];
    System.arraycopy(keyAttrRefs, 0, keys, 0, keys.length);
    ViewAttributeDefImpl[] defs = getViewAttributeDefImpls();
    Object[] vals = new Object[keyValues.length];
    ArrayList errors = new ArrayList(1);
    Key key = null;
    RowReadXMLException rdre = null;
    while (_xmlRowElement != null) {
      // vals is reset from the default key values for every row element, so key values read from
      // an earlier row never carry over into the next lookup.
      System.arraycopy(keyValues, 0, vals, 0, keyValues.length);
      boolean useFullKey =
              readKeyAttributes(rdr, _xmlRowElement, (AttributeDefImpl[])keys, vals);
      key = new Key(vals);
      Row[] rowArr =
          rowContext.findByKey(key, 2);
      Row r = ((rowArr != null && rowArr.length > 0) ? rowArr[0] : null);
       // Error if will return more than 1 row with specified key
       if (rowArr != null && rowArr.length > 1)
         {
          ArrayList al = new ArrayList(1);
          al.add(new TooManyObjectsException(this.getViewDef().getFullName(), key));
          errors.add(new RowReadXMLException(key, _xmlRowElement.getTagName(), 
                                             al));
          
         }
      else
        {
          
          rdre = (RowReadXMLException) ViewRowImpl.updateRowFromXML(rowContext, fetchMode,
                                              _xmlRowElement, defs, useFullKey,
                                              (ViewRowImpl) r, true, rdr);
          if (rdre != null)
          {
            // The error gets its own Key built from the key's values, so it does not share the
            // vals array that the next row overwrites.
            rdre.setRowKey(new Key(key.getKeyValues()));
            errors.add(rdre);
          }
        }
      _xmlRowElement = (Element) rowNodes.nextNode();
    } 
    // The iterator is detached only after the loop, so an exception thrown while reading a row
    // leaves it attached.
    rowNodes.detach();
    return errors;
  }

   protected boolean checkPassivateViewAttributes() {
        return getViewDef().isPassivateTransients();
    }

  /**     
         * Returns whether the given attribute is a transient attribute that is
         * passivated and activated with the view object.
         *  @param attrDef attribute to be passivated
         */
        protected final boolean isPassivatableTransientAttribute(ViewAttributeDefImpl attrDef)
        {
                return attrDef.isPassivatableTransientAttribute(this);
        }

  /**     
         * Set Attribute with passivatable transients.  These transients attributes will be
         * programatically passivated and programmatically activated. 
         *  @param attrDef attribute to be passivated
         *  @param passivate flag indicating whether to passivate or not
         */
        protected final void setPassivatableTransientAttribute(ViewAttributeDefImpl attrDef, boolean passivate)
        {
                // The flag is changed only when attrDef is the same instance this view object
                // finds under that name; null or foreign definitions are ignored.
                if (attrDef != null && findAttributeDef(attrDef.getName()) == attrDef)
                        attrDef.mPassivate = passivate;
        }

  /**
     * Passivates the state of this view object. Does nothing by default.
     */
    protected void passivateState(Document document, Element rootElement)
    {
       //nothing to passivate
    }

  protected void passivateState(ViewRowImpl passivateRow, Document document, 
                                Element rootElement)
  {
        if (mViewRowSet != null)
        {
                passivateState(getDefaultRowSet(), passivateRow, document, rootElement);
        }
  }

   protected void passivateState(ViewRowSetImpl vrs, ViewRowImpl passivateRow, 
                                 Document document, Element rootElement) 
  {
        if (getCalculatedAttributeCount() > 0 || isViewLinkAccessorRetained () )
        {
                if(mAttrDefs==null)
                        return;
                int attrDefLen = mAttrDefs.length;
                ArrayList passivateAttrDefs = new ArrayList(attrDefLen);
                for(int i=0; i < attrDefLen ; i++) 
                {
             // Only attribute kinds 1, 3 and 4 are candidates, the same set getVOManagedAttributes
             // collects; other kinds are never passivated here.
             switch(mAttrDefs[i].getAttributeKind()) {
             case 1 :
             case 3 :
             case 4 : {
                   if(isPassivatableTransientAttribute(mAttrDefs[i])) 
                         {
                            passivateAttrDefs.add(mAttrDefs[i]);
                                 }       
                       }
                 }
             }
                int passivateCount = passivateAttrDefs.size();
                 if(passivateCount>0)
                {
                        // This is only a diagnostic; passivation still goes ahead without key
                        // attributes.
                        if ((mKeyAttrRefs != null) && (mKeyAttrRefs.length == 0) && Diagnostic.isOn())
                                Diagnostic.println("*** ViewObject:" + getName() + " with no Key Attribute will fail on activation! ***");
                                
                        // The default row set goes through the overload that looks the default row
                        // set up again; any other row set is passed on explicitly.
                        if(vrs.isDefaultRS()) 
                        {
                   passivateTransients(null, (AttributeDefImpl[])
                                       passivateAttrDefs.toArray(new ViewAttributeDefImpl[passivateCount]), 
                                       document, rootElement);
                        } 
                        else 
                        {
                               passivateTransients(vrs, null, (AttributeDefImpl[])
                                                   passivateAttrDefs.toArray(new ViewAttributeDefImpl[passivateCount]),
                                                   document, rootElement);
                        }
                }
        }        
    }

  AttributeDefImpl[] getVOManagedAttributes() 
    {
         ViewAttributeDefImpl[] adiArr = getViewAttributeDefImpls();
         ArrayList nodepAttrs = new ArrayList();
         for (int i=0; i<adiArr.length; i++)
         {
           switch(adiArr[i].getAttributeKind()) {
             case 1 :
             case 3 :
             case 4 : {
                     nodepAttrs.add(adiArr[i]);
             }
           }
         }
         return (AttributeDefImpl[])
                 nodepAttrs.toArray(new AttributeDefImpl[nodepAttrs.size()]);
    }   

  /**
   * Passivate a QueryCollection with new row tracker
   * @param qc - the query collection
   * @param key - must match with the qc
   * @param document - The document
   * @param rowSetElement - the rowSetElement where passivated QC should be appended to
   */
  protected void passivateNewRowTracker(QueryCollection qc, RowFilterKey key, 
                                        Document document, Element rowSetElement) 
             
  {
    // <QC>
    XMLElement qcElement = (XMLElement) document.createElement("QC");
    // Serialize key value
    Element keyElement = document.createElement("Ke");
    // The key element must be the first child of QC, because activation reads the QC key as the
    // first child's text.
    keyElement.appendChild(document.createTextNode(key.streamToString()));
    qcElement.appendChild(keyElement);

    ArrayList tracker = qc.mNewRowTracker;    
    int trackerCnt = (tracker != null) ? tracker.size() : 0;
    AttributeDefImpl[] modelAttrs = getVOManagedAttributes();
        
    // 1: Loop through tracker
    for(int i = 0; i < trackerCnt; i++) {
      NewRowTracker nrt = (NewRowTracker) tracker.get(i);
      // <NR/>
      XMLElement nrtElement = (XMLElement) document.createElement("NR");
      // Ke must also be the first child of NR; activation builds the row key from it by position.
      Element keyElementNrt = document.createElement("Ke");
      keyElementNrt.appendChild(document.createTextNode(nrt.mRow.getKey().
                                                        toStringFormat(false)));
      nrtElement.appendChild(keyElementNrt);

      //Initialized rows also carry their entity and attribute values
      //and are marked with the new flag
      ViewRowImpl nrtRow = nrt.mRow;
      // Only rows with post state -1 carry a Row child and the New flag; other tracked rows keep
      // just key, handle and index.
      if (nrtRow.getPostState() == -1)
      {
        // <Row>
        XMLElement row_des = (XMLElement) document.createElement("Row");          
        int[] ktp = getInsertParticipants();
        //EOBEGIN
        EntityImpl[] l = nrtRow.getEntities();
        // EO elements come first and the Attrs element follows them at position ktp.length;
        // activation reads the children by these positions.
        for (int j=0; j<ktp.length; j++)
        {            
          // <EO>
          XMLElement eo_des = (XMLElement) document.createElement("EO");
          eo_des.setAttribute("Name", (new Integer(j)).toString());
          l[j].appendXMLElementNodes(document, eo_des, 0, 
                                     268435456L, 
                                     l[j].getAttributeDefImpls());
          row_des.appendChild(eo_des);
        }
        //EOEND
        // <Attrs>
        if (modelAttrs.length>0)
        {
          XMLElement trans_attrs = (XMLElement) document.createElement("Attrs");
          nrtRow.appendXMLElementNodes(document, trans_attrs, 0, 0L, modelAttrs);
          // An empty Attrs element is left out; activation checks the child count before reading
          // it.
          if (trans_attrs.getChildNodes().getLength()>0)
            row_des.appendChild(trans_attrs);
        }

        nrtElement.appendChild(row_des);
        nrtElement.setAttribute("New", "1");
      }
      // Hdl and Idx are written for every tracked row and are parsed back as a long and an int on
      // activation.
      nrtElement.setAttribute("Hdl", nrtRow.getHandle().toString());
      nrtElement.setAttribute("Idx", (new Integer(nrt.mIndex)).toString());
      qcElement.appendChild(nrtElement);
    }
    // </NR>
    if (trackerCnt>0)
      rowSetElement.appendChild(qcElement);
    // </QC>
  }

  /**
   * Passivates the given attributes of the rows of the default row set.
   * @param activateRow the only row to passivate, or null for all fetched rows
   * @param activateAttrs must be initialized with list non-null, non-zero.
   * @param document
   * @param rootPassivate element the passivated rows are appended to
   */
  protected void passivateTransients(ViewRowImpl activateRow, 
                                       AttributeDefImpl[] activateAttrs, 
                                       Document document,
                                       Element rootPassivate) 
  {    
        if(mViewRowSet!=null) 
        {
      passivateTransients(getDefaultRowSet(), activateRow, activateAttrs, 
                          document, rootPassivate);               
        }     
  }

protected void passivateTransients(ViewRowSetImpl rowset, 
                                ViewRowImpl activateRow, 
                                AttributeDefImpl[] activateAttrs,
                                Document document, Element passivateRoot)
{
  ViewRowImpl currentRow;
  Element trElement = null;
  Element keyElement = null;

  int nonFetchedRowCnt = 0;
  int fetchCnt = rowset.getFetchedRowCount();

  // With no fetched rows nothing is written, even when a single activateRow is given.
  if(fetchCnt > 0 )
  { //nothing to be done if no rows are fetched

    int k = 0;
    // nonFetchedRowCnt acts as a flag: 1 means walk all fetched rows, 0 means write activateRow
    // once. With 3 fetched rows and no activateRow, rows 0, 1 and 2 are written and the loop stops
    // when k reaches 3.
    if(activateRow==null)
    {
      nonFetchedRowCnt=1;                                                                        
      currentRow = (ViewRowImpl) rowset.getRow(k++);
    }
    else
      currentRow = activateRow;

    int activateAttrsLength = activateAttrs.length;        
    while (currentRow != null)
    {
      trElement = document.createElement("Tr"); 
      keyElement = document.createElement("Ke");
      keyElement.appendChild(document.createTextNode(currentRow.getKey().
                                                     toStringFormat(false)));
      trElement.appendChild(keyElement);

      for(int j=0; j<activateAttrsLength; j++)  
      {                                      
        Object modelObject = currentRow.renderAttributeInXMLElement(document, 
                                                                    (AttributeDefImpl)activateAttrs[j], 
                                                                    false);

        if(modelObject!=null)
           trElement.appendChild((Node)modelObject);           
      }
      //check if children nodes beside key has been be added to passivate
      if (!trElement.getFirstChild().equals(trElement.getLastChild()))
        passivateRoot.appendChild(trElement);
      
      if(nonFetchedRowCnt!=0 && k<fetchCnt)
        currentRow=(ViewRowImpl)rowset.getRow(k++); //next fetched row
      else
        break;
    }
  }        
}        
  
  protected void activateNewRowTracker(Element rootActivate) 
  { 
    activateNewRowTracker(getDefaultRowSet(), rootActivate);
  }

    /**
     * activate the view row set
     *
     * @param ViewRowSetImpl vrs the ViewRowSetImpl
     * @param rootActivate DOM element
     */
    protected void activateNewRowTracker(ViewRowSetImpl vrs, 
                                      Element rootActivate) 
    {              
      try 
      {
        ArrayList insertEntityList = null;
        NodeList qcList = rootActivate.getElementsByTagName("QC");
        int qcListLen = qcList.getLength();
        // Without QC elements the method returns before the row set is executed or touched.
        if (qcListLen == 0)
          return;

        AttributeDef[] keys = (AttributeDef[]) getKeyAttributeDefs();    
        int keyCnt = keys.length;
        ViewDefImpl vdi = getViewDef();
        EntityReference[] entRefs = (EntityReference[]) vdi.getEntityReferences();
        int entCnt = (entRefs != null) ? entRefs.length : 0;
        int[] index=new int[entCnt];
        EntityImpl[] entity=new EntityImpl[entCnt];
        boolean[] replaceSeq = null;
        // Key attributes with a null mAttrDesc are marked here; for every activated new row their
        // passivated key values are set back directly.
        for (int i = 0; i < keyCnt; i++)
        {
          if (((ViewAttributeDefImpl) keys[i]).mAttrDesc == null)
          {
            if (replaceSeq == null)
              replaceSeq = new boolean[keyCnt];
            replaceSeq[i] = true;
          }
        }
        int whcParams = vrs.getWhereClauseParams().length;
          // A nonempty Ex attribute, or a row set that was already executed, forces re-execution;
          // otherwise only storage is made ready.
          if (rootActivate.getAttribute("Ex").length() > 0
              || vrs.isExecuted())
          {
            // Execute with view link mode 0, then restore the mode.
            byte oldMode = vrs.getViewLinkMode();
            try
            {
              vrs.setViewLinkMode((byte) 0);
              vrs.execute(true, true, true, false, false, null);
            }
            finally
            {
              // The old view link mode is put back even when execute throws.
              vrs.setViewLinkMode(oldMode);
            }
          }
          else
            vrs.ensureStorage(); // make sure the VR is initialized.
        Object[] defParams = vrs.mParamValues;
        QueryCollection defQC = vrs.getQueryCollection();
        ArrayList[] entityChanges = new ArrayList[entCnt];
        DBTransactionImpl dbti = getDBTransactionImpl();

        for (int i = 0; i < entCnt; i++)
        {
          // Each entity's modified rows are cloned so that consuming them while matching new rows
          // leaves the cache's own list unchanged.
          ArrayList modifiedRows = dbti.getEntityCache(
            entRefs[i].getEntityDef()).getModifiedRows();
          if (modifiedRows != null)
            entityChanges[i] = (ArrayList) modifiedRows.clone();
          index[i]=i;
        }
 
        ArrayList viewLinkAttrs = null;
        // Only the default row set switches to each QC's own parameters and query collection;
        // other row sets reuse their current ones.
        boolean sameParams = vrs.isDefaultRS();
        for (int qc_idx = 0; qc_idx < qcListLen; qc_idx++)
        {
          QueryCollection qc;
          Object[] paramValues;
          Element qc_node = (Element) qcList.item(qc_idx);
          if (sameParams)
          {
            String rowkey = qc_node.getFirstChild().getFirstChild().
              getNodeValue();
            // The QC key text is turned back into the parameter values that select or create the
            // matching query collection.
            paramValues = RowFilterKey.streamStringToValues(rowkey);

            RowFilter filter = buildRowFilter(paramValues);
            if (filter.isNull())
              qc = defQC;
            else
              qc = getCachedQueryCollection(filter);

            if (qc == null)
            {
              // Create another NONE filter
              qc = getCachedQueryCollection(buildNewCollection(paramValues));
            }
            vrs.setParamValues(paramValues);
            vrs.setQueryCollection(qc);
            byte oldMode = qc.getViewLinkMode();
            try
            {
              qc.setViewLinkMode((byte) 0);
              qc.executeQuery(paramValues, whcParams);
            }
            finally
            {
              // The query collection's view link mode is restored even when the query fails.
              qc.setViewLinkMode(oldMode);
            }
          }
          else
          {
            qc = vrs.getQueryCollection();
            paramValues = defParams;
          }
          
          // activate row tracker for sequence.
          NodeList newRowList = qc_node.getElementsByTagName("NR");
          int newRowListLen = newRowList.getLength();

          for (int iln=0;iln<newRowListLen;iln++)
             {
                 ViewRowImpl vrow;
                 
                 Element newrowelm = (Element) newRowList.item(iln);
                 
                 Key ke = new Key(newrowelm.getFirstChild().getFirstChild().getNodeValue(),keys);
                 
                 boolean alleoNull = true;
                 
                 for( int ie=0;ie<entCnt ;ie++)
                 {
                     // We prefer Key to the TrackerList if they are available.
                     Key keyEnt = ViewRowImpl.getEntityKeyFromViewRowKey(ke, ie, this);
                     try
                     {
                         // Without an entity key, the next modified entity that has a null key and
                         // was not yet claimed is taken; entities passed over are dropped from the
                         // copy too.
                         if( keyEnt == null )
                         {
                             // No Key, replay the changes.
                             ArrayList list = entityChanges[ie];
                             entity[ie]= null;
                             if( list != null )
                             {
                                 while (list != null && list.size() > 0)
                                 {
                                     EntityImpl ei = (EntityImpl) list.get(0);
                                     list.remove(0);
                                     // insertEntityList keeps one entity from being assigned to
                                     // two activated rows, across all QC elements of this call.
                                     if (ei.getKey() == null &&
                                         (insertEntityList == null ||
                                          !insertEntityList.contains(ei)))
                                     {
                                         entity[ie] = ei;
                                         if (insertEntityList == null)
                                             insertEntityList = new ArrayList();
                                         insertEntityList.add(ei);
                                         break;
                                     }
                                 }
                                 if( list.size() == 0 )
                                 {
                                     entityChanges[ie] = null;
                                 }
                             }
                         }
                         else
                         {
                             // Retrieve designated entity.
                             entity[ie] = (EntityImpl)entRefs[ie].getEntityDef(). 
                                 findByPrimaryKey(dbti, keyEnt );
                         }
                     }
                     catch( Exception e )
                     {
                         // A failed lookup is logged and treated like a missing entity.
                         if (Diagnostic.isOn())
                             Diagnostic.printStackTrace( e );
                         entity[ie] = null;
                     }
                     // alleoNull stays true only when every insert-participant entity is null;
                     // other entity usages do not affect it.
                     if (alleoNull && entRefs[ie].isInsertParticipant())
                     {
                         alleoNull = (entity[ie] == null);
                     }
                 }
                 vrow = vdi.newInstance(index, entity, this, vrs, null /* key */ );
                 // A Hdl that is not a decimal number throws, and the outer catch wraps it in a
                 // JboException.
                 Long hdl = new Long(newrowelm.getAttribute("Hdl"));
                
                 vrow.usePersistentId(hdl);
                 
                 
                 int[] ktp = getInsertParticipants();
                 if( vrow != null )
                 {
                     // Restoring marked key attributes takes priority over the new-row branch,
                     // even when all insert-participant entities are null.
                     if (replaceSeq != null)
                     {
                         Object[] oldis = ke.getKeyValues();
                         for (int k = 0; k < keys.length; k++)
                         {
                             if (replaceSeq[k])
                             {
                                 vrow.setAttribute(keys[k].getIndex(), oldis[k]);
                             }
                         }
                     }
                     //no insert participant entity was found: a new row
                     else
                     if (alleoNull)
                     { 
                         Object[] oldis = ke.getKeyValues();
                         MapInfo[] map_Info = getMapInfo();
                         for (int k = 0; k < keys.length; k++)
                         {
                           boolean populateAsChanged = true;
                              // Get info of the key attribute
                           MapInfo mi = map_Info[((AttributeDef) keys[k]).getIndex()];
                           // If it does not belong to entityrow 0, check if your row has entity mi.getSourceIndex()
                           if (mi.getSourceIndex() >0)
                           {
                             EntityImpl eo1 = vrow.getEntity(mi.getSourceIndex());
                             populateAsChanged = (eo1 != null);
                           }
                           if(populateAsChanged)
                             vrow.populateAttributeAsChanged(keys[k].getIndex(), oldis[k]);
                         }
                        
                         EntityImpl[] l = vrow.getEntities();
                         for(int iee=0;iee<ktp.length;iee++)
                           {
                             l[iee].addInitializedEntityToCache();
                             l[iee].setInvalid();
                           }
                         //Initialize view link foreign keys from the parameter values
                         AttributeListImpl al = new AttributeListImpl();
                         // Parameter values are named by position, "0", "1" and so on, for
                         // initForeignKeyValues.
                         for( int k=0; k<paramValues.length;k++)
                         {
                             al.setAttribute(new Integer(k).toString(), paramValues[k] );
                         }
                         // View link destination attributes are looked up once per call and reused
                         // for later rows.
                         if (viewLinkAttrs == null)
                           viewLinkAttrs=getViewLinkDestinationAttributes();
                         if (viewLinkAttrs != null)
                             vrs.initForeignKeyValues(vrow, viewLinkAttrs, al);
                     }
                     else
                     {// existing row: set the entities that were found.
                         EntityImpl[] l = vrow.getEntities();
                         for(int iee=0;iee<l.length;iee++)
                         {
                             if(l[iee]==null &&
                                 entity[iee]!=null)
                             {
                                 vrow.setEntity(iee,entity[iee]);
                             }
                         }
                         if(getViewDef().isManageRowsByKey())
                           {//update the reference entities
                             QueryCollection qcol=vrow.getQueryCollection();
                             qcol.updateReferencedEntities(vrow,true);
                           }
                     }
                     
                     int nrowIndex = new Integer(newrowelm.getAttribute("Idx")).intValue();
                     
                     // Integer.MIN_VALUE as Idx means the row is appended with addNewRow instead
                     // of inserted at a position.
                     if (nrowIndex == Integer.MIN_VALUE)
                       qc.addNewRow(vrow);
                     else
                     {
                       int fc = qc.getFetchedRowCount();
                       // An index past the fetched rows is counted up while the collection reports
                       // more rows and is then clamped. With Idx 10, 4 rows fetched and three more
                       // available, the row goes in at 7.
                       if (nrowIndex > fc)
                       {
                         while (fc < nrowIndex && qc.hasMoreRow())
                           fc++;
                         nrowIndex = fc;
                       }
                       qc.add(nrowIndex,vrow,true,true);
                     }
                     //read the passivated values of a new row
                     if(newrowelm.getAttribute("New")!=null &&
                        newrowelm.getAttribute("New").length()>0 )
                     {
                       XMLElement k = (XMLElement) newrowelm;
                       NodeList newrowrows = k.getChildrenByTagName("Row");
                       AttributeDefImpl[] modelAttrs = getVOManagedAttributes();

                       // We do have a new row.
                       EntityImpl[] l = vrow.getEntities();
                       //start here
                       NodeList newrowchildrows = newrowrows.item(0).getChildNodes();
                       for (int j=0; j<ktp.length; j++)
                       {
                          int kptp = ktp[j];
                          l[kptp].readAttrsFromXML((Element)newrowchildrows.item(kptp),
                                                  (AttributeDefImpl[])l[kptp].getAttributeDefImpls(), 
                                                  1);
                       }
                       if (modelAttrs.length>0)
                       { //must be everything from attrs node except the EO rows
                         // The Attrs element is read only when it was written, as the child right
                         // after the EO elements.
                         if (newrowchildrows.getLength() > ktp.length)
                           {
                             vrow.readAttrsFromXML((Element)newrowchildrows.item(ktp.length),
                                                 modelAttrs, 0, null);
                         }
                       }
                       // Containership is adjusted only after all entity and view attributes of
                       // the row have been read.
                       for (int j=0; j<ktp.length; j++)
                         {
                           int kptp = ktp[j];
                           l[kptp].adjustContainershipForActivate();
                         }
                       
                       // The row is only queued; its new-row state is set later by
                       // initializeActivatedNewRows.
                       this.addActivatedRowToInitialize(vrow);
                   }
                 }
             }
            // After the NR elements of a QC are handled, the default row set gets its original
            // parameters and query collection back.
            if (sameParams)
            {
              vrs.setParamValues(defParams);              
              vrs.setQueryCollection(defQC);              
            }        
         }
        }
        
        catch (JboException vj)
        {
            // JboExceptions pass through unchanged; any other exception is wrapped.
            throw vj;
        }
        catch (Exception e)
        {
        throw new JboException(e);
        }
        
    }   
    ArrayList mTransActivatedNewRows;
    void addActivatedRowToInitialize(Row row) 
    {
        if (mTransActivatedNewRows == null)
          mTransActivatedNewRows = new ArrayList(5);
        mTransActivatedNewRows.add(row);
    }
    void initializeActivatedNewRows() 
    {
      if(mTransActivatedNewRows!=null) 
      {
        for(int p=0; p<mTransActivatedNewRows.size(); p++)
        {
          ((Row)mTransActivatedNewRows.get(p)).setNewRowState((byte) -1);
        }
      }
      // The queue is cleared after each call, so a row is set to the new state only once.
      mTransActivatedNewRows=null;
    }

  protected ViewRowImpl handleActivatedRowNotFound(Key key) 
  {
      if(Diagnostic.isOn()) 
      {
              Diagnostic.println("Row "+key+" - could not activated");        
      }
      // Always returns null; the missing row is only reported through Diagnostic.
      return null;
  } 

  // reads the attribute value from the XML node into the row
  protected void activateTransientAttribute(ViewRowImpl vr, Node attrnode,  
                                            AttributeDefImpl attrdef)
  {
      vr.readAttributeFromXMLElement(attrnode, attrdef, true);
  }


  protected void activateTransients(AttributeDefImpl[] passivateAttrs, 
                                    Element rootActivate) 
  {
    activateTransients(getDefaultRowSet(), passivateAttrs, rootActivate);
  }
}
