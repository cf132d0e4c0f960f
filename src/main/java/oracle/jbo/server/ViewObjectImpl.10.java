package oracle.jbo.server;
import com.sun.java.util.collections.HashMap;
import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.StructureDef;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.ViewObjectSubclassDef;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener, TransactionListener,
                                                       TransactionPostListener, WSRowSetMarshaller,
                                                       WSRowSetIteratorMarshaller, ViewObjectDynAttr {
    protected ViewDefImpl mViewDef;

    protected void resetSession() {
    }

    boolean bPassivate = true;

    // fetch mode and fetch size
    private byte mFetchMode = 0;
    short mFetchSize = 1;
    // manage rows by Key
    private boolean mManageRowsByKey;

    // for dynamic attrs
    private long mSignature;
    private HashMap mSubclassDefs;


    public void setPassivationEnabled(boolean bpassivate) {
        bPassivate = bpassivate;
    }

    public boolean isPassivationEnabled() {
        return bPassivate;
    }


    ViewRowImpl doPassivateSettings(RowSetStateHolder rssh, ViewRowSetImpl rowset, XMLDocument doc,
                                    XMLElement top,
                                    boolean dodiffParams) {
        ViewRowImpl curRow = null;

        // With neither a row set nor a saved state there is nothing to write, so no attributes are
        // set on top and null is returned.
        if (rowset == null && rssh == null) {
            return curRow;
        }
        // A supplied state holder takes priority over the live iterator state of the row set.
        IteratorStateHolder ish = (rssh != null) ? rssh : getIteratorState(rowset);
        if (rowset != null) {
            passivateParamArray(doc, top, "exFK", rowset.mExecuteParamValues);
            passivateParamArray(doc, top, "exArgs",
                                ((rowset.mExecuteUserParams != null) ? rowset.mExecuteUserParams.toArray() : null));
            // When the parameters are unchanged, only the executed values are written and "da" is
            // set. On activation, "da" stops mDiffParams from being forced on.
            if (rowset.hasParamsChanged()) { // we have been exec'ed with different params
                passivateParamArray(doc, top, "fk", rowset.mParamValues);
                passivateParamArray(doc, top, "args", rowset.getWhereClauseParams());
            } else
                top.setAttribute("da", "1"); // dont change params on activate
        } else {
            passivateParamArray(doc, top, "exFK", rssh.mExecuteKeyParams);
            passivateParamArray(doc, top, "exArgs", rssh.mExecuteWhereParams);
            passivateParamArray(doc, top, "fk", rssh.mKeyParams);
            passivateParamArray(doc, top, "args", rssh.mWhereParams);
        }
        String keyStr = null;
        if (ish != null) {
            top.setAttribute("It", "1");
            if (ish.mCurrentRowKeyStr != null)
                keyStr = ish.mCurrentRowKeyStr;
            // A value of -1 means unset, so those values are left out and the reader keeps its own
            // defaults.
            if (ish.mRangeSize > -1)
                top.setAttribute("Sz", Integer.toString(ish.mRangeSize));
            if (ish.mRangeStart > -1)
                top.setAttribute("St", Integer.toString(ish.mRangeStart));
            if (ish.mIterMode != 0)
                top.setAttribute("im", Integer.toString(ish.mIterMode));
        } else if (rowset != null && rowset.mDefaultView != null) {
            top.setAttribute("It", "1");
            curRow = (ViewRowImpl) rowset.getCurrentRow();
            if (curRow != null) {
                Key curKey = curRow.getKey();
                if (curKey != null) {
                    keyStr = curKey.toStringFormat(curKey.isNull());
                }
            }
            int size = rowset.getRangeSize();
            // A range size of 1 is not written, and activation then leaves mRangeSize unchanged.
            // The iterator mode is written only when it differs from the definition's mode.
            if (size != 1)
                top.setAttribute("Sz", Integer.toString(size));
            int start = rowset.getRangeStart();
            if (start > -1)
                top.setAttribute("St", Integer.toString(start));
            int iterMode = rowset.getIterMode();
            if (iterMode != mViewDef.getIterMode())
                top.setAttribute("im", Integer.toString(iterMode));
        }
        if (keyStr != null) {
            Node n = doc.createElement("Key");
            // The CDATA section is created with placeholder text, and setNodeValue then replaces
            // it with the key string.
            Node cdata = doc.createCDATASection("Key");
            cdata.setNodeValue(keyStr);
            n.appendChild(cdata);
            top.appendChild(n);
        }
        if (rssh != null) {
            if (rssh.mForwardOnly)
                top.setAttribute("fo", "1");
            // View link mode 2 is not written, so the reader keeps its default when "ac" is
            // absent.
            if (rssh.mViewLinkMode != 2)
                top.setAttribute("ac", new Byte(rssh.mViewLinkMode).toString());
            if (rssh.mExecuted)
                top.setAttribute("Ex", "1");
        } else {
            if (rowset.isForwardOnly())
                top.setAttribute("fo", "1");
            if (rowset.getViewLinkMode() != 2)
                top.setAttribute("ac", new Byte(rowset.getViewLinkMode()).toString());
            RowSetStateHolder rssh2 = ((ish instanceof RowSetStateHolder) ? (RowSetStateHolder) ish : null);
            QueryCollection qc = rowset.getQueryCollection();
            // Live execution state is used only when no iterator state exists; otherwise the
            // holder's mExecuted flag decides "Ex".
            boolean wasAlreadyExecuted =
                ((ish == null) && rowset.isExecuted() && qc != null && qc.isExecuted()) ? true : false;
            if (((rssh2 != null) && (rssh2.mExecuted)) || wasAlreadyExecuted)
                top.setAttribute("Ex", "1");
        }
        // This is non-null only when the current row was read from the row set's default view.
        return curRow;
    }


    void doActivateSettings(XMLElement r /*root*/, NodeList nl, int count, String currentMasterViewName) {
        clearCache();

        prepareForActivation(r);

        // The optional child nodes are read in a fixed order: Attrs, VC, Wh, Or, uq, then row set
        // state, RS and cud. A node appears in the list only when it is present, and count moves
        // forward only past a node that was consumed. A node out of that order is not read, and
        // the checks after it stop matching.
        Node n = nl.item(count);
        //check for new attr list
        if (n != null && n.getNodeName() == "Attrs") {
            count++;
            NodeList attrList = n.getChildNodes();
            int attrCount = attrList.getLength();
            int[] attrs = new int[attrCount];
            try {
                // Each Attrs child holds one key attribute index as text, stored at the same
                // position. For example, children "0" and "2" give {0, 2}.
                while (attrCount > 0) {
                    attrCount--;
                    String val = attrList.item(attrCount).getFirstChild().getNodeValue();
                    attrs[attrCount] = Integer.valueOf(val).intValue();
                }
                innerSetKeyAttributeDefs(attrs);
            } catch (NumberFormatException ex) {
                throw new JboException(ex);
            }
            n = nl.item(count);
        }
        // init the view criteria, after the key attributes have been set
        if (n != null && n.getNodeName() == "VC") {
            count++;

            ViewCriteria vc = createViewCriteria();
            for (Node crtNode = n.getFirstChild(); crtNode != null; crtNode = crtNode.getNextSibling()) { // VCRow
                ViewCriteriaRow vcr = vc.createViewCriteriaRow();

                for (Node attrNode = crtNode.getFirstChild(); attrNode != null; attrNode = attrNode.getNextSibling()) { // VCAR
                    // get the attribute index
                    String val = ((XMLElement) attrNode).getAttribute("i");
                    int attrIndex = Integer.valueOf(val).intValue();
                    // set the attribute
                    String attrVal = attrNode.getFirstChild().getNodeValue();
                    vcr.setAttribute(attrIndex, attrVal);
                }
                vc.addElement(vcr);
            }
            applyViewCriteria(vc);
            n = nl.item(count);
        }
        // init where clause
        if (n != null && n.getNodeName() == "Wh") {
            count++;
            setWhereClause(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }
        // init order by clause
        if (n != null && n.getNodeName() == "Or") {
            count++;
            setOrderByClause(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }
        //add any user defined query text
        if (n != null && n.getNodeName() == "uq") {
            count++;
            setQuery(n.getFirstChild().getNodeValue());
            n = nl.item(count);
        }

        // get the max fetch size
        String attrVal = r.getAttribute("ms");
        if (attrVal != null && attrVal.length() > 0)
            setMaxFetchSize(Integer.valueOf(attrVal).intValue());

        // get the forward-only value
        attrVal = r.getAttribute("fo");
        // DOM getAttribute returns an empty string for a missing attribute, so length 0 means "not
        // stored".
        if (attrVal.length() > 0)
            setForwardOnly("1".equals(attrVal));


        // now the ones specific to dynamic
        try {
            // get the signature value
            attrVal = r.getAttribute("sig");
            if (attrVal.length() > 0)
                mSignature = Long.valueOf(attrVal).longValue();

            // if the view links are retained or  transient
            attrVal = r.getAttribute("acr");
            if (attrVal.length() > 0)
                setViewLinkAccessorRetained(Boolean.valueOf(attrVal).booleanValue());

            // get the fetch mode
            attrVal = r.getAttribute("fm");
            if (attrVal.length() > 0)
                mFetchMode = Byte.valueOf(attrVal).byteValue();

            // get the fetch size
            attrVal = r.getAttribute("fs");
            if (attrVal.length() > 0)
                mFetchSize = Short.valueOf(attrVal).shortValue();
            // if row access is managed thru Key
            attrVal = r.getAttribute("mk");
            if (attrVal.length() > 0)
                mManageRowsByKey = Boolean.valueOf(attrVal).booleanValue();
        } catch (NumberFormatException ex) {
            throw new JboException(ex);
        }

        // start the activation of the statement for the default row set with the default row iterator
        count =
        doActivateSettings(new RowSetStateHolder(getDefaultRowSet()), r, nl, n, count, currentMasterViewName);

        // continue after the nodes read for the default row set
        if (count > 0)
            n = nl.item(count);

        // while nodes are still rowsets activate the statements
        while (n != null && n.getNodeName() == "RS") {
            // Each RS element carries its own child list, which is parsed from index 0 with no
            // master view name. Exactly one top-level node is consumed per RS element. A row set
            // that is not found by name is created.
            String rowsetName = ((XMLElement) n).getAttribute("Name");
            ViewRowSetImpl rs = (ViewRowSetImpl) findRowSet(rowsetName);
            if (rs == null)
                rs = (ViewRowSetImpl) createRowSet(rowsetName);
            NodeList cl = n.getChildNodes();
            n = cl.item(0);
            doActivateSettings(new RowSetStateHolder(rs), r, cl, n, 0, null);
            count++;
            n = nl.item(count);
        }
        // activate the passivated row state, if any
        if (n != null && n.getNodeName() == "cud")
            activateState((Element) n);
        else
            activateState(null);
    }

    /**
     * Load the parameters from the supplied <code>el</code> XML element to
     * an array of objects.
     * @param el XML element representing the parameters.
     * @return array of parameter objects representing the passivated params.
     */

    static Object[] activateParams(XMLElement el) {
        // "ct" gives the number of parameter children to read. An empty child gives "", and the
        // text "%null%" gives null. A missing "t" means the value is read as java.lang.String.
        int pcount = new Integer(el.getAttribute("ct"));
        Object[] params = new Object[pcount];
        NodeList pv = el.getChildNodes();
        for (int i = 0; i < pcount; i++) {
            XMLElement n = (XMLElement) pv.item(i);
            if (n.getFirstChild() != null) {
                String xt = n.getAttribute("t");
                if (xt.length() == 0)
                    xt = "java.lang.String";
                params[i] = AttributeDefImpl.getXMLContentValue(xt, n, true);
            } else
                params[i] = "";
            if ("%null%".equals(params[i]))
                params[i] = null;
        }
        return params;
    }

    static int doActivateSettings(
        RowSetStateHolder rssh, XMLElement r /*root*/, NodeList nl, Node n, int count, String currentMasterViewName) {
        // get the forward-only value
        String attrVal = r.getAttribute("fo");
        if (attrVal.length() > 0)
            rssh.mForwardOnly = "1".equals(attrVal);

        // get the view link mode
        attrVal = r.getAttribute("ac");
        if (attrVal.length() > 0)
            rssh.mViewLinkMode = new Byte(attrVal);

        // define rowset as already executed
        if (r.getAttribute("Ex").length() > 0)
            rssh.mExecuted = true;

        // store the executed FK parameters
        if (n != null && n.getNodeName() == "exFK") {
            count++;
            rssh.mExecuteKeyParams = activateParams((XMLElement) n);
            n = nl.item(count);
        }


        // store the executed arguments
        if (n != null && n.getNodeName() == "exArgs") {
            count++;
            rssh.mExecuteWhereParams = activateParams((XMLElement) n);
            n = nl.item(count);
        }

        // store all the FK parameters
        if (n != null && n.getNodeName() == "fk") {
            count++;
            rssh.mKeyParams = activateParams((XMLElement) n);
            rssh.mDiffParams = true;
            n = nl.item(count);
        } else if (r.getAttribute("da").length() == 0 &&
                   (rssh.mExecuteKeyParams != null && rssh.mExecuteKeyParams.length > 0))
            rssh.mDiffParams = true;

        // store all the arguments
        if (n != null && n.getNodeName() == "args") {
            count++;
            rssh.mWhereParams = activateParams((XMLElement) n);
            rssh.mDiffParams = true;
            n = nl.item(count);
        } else if (r.getAttribute("da").length() == 0 &&
                   (rssh.mExecuteKeyParams != null && rssh.mExecuteKeyParams.length > 0))
            rssh.mDiffParams = true;
        // restore the iterator state
        if (r.getAttribute("It").length() > 0) {
            Object key = null;
            Object pendingKey = null;
            // store current row key
            if (n != null && n.getNodeName() == "Key") {
                count++;
                rssh.mCurrentRowKeyStr = n.getFirstChild().getNodeValue();
                n = nl.item(count);
            }
            // get the range size
            String str = r.getAttribute("Sz");
            if (str.length() > 0) {
                rssh.mRangeSize = new Integer(str).intValue();
            }
            // get the range start
            str = r.getAttribute("St");
            if (str.length() > 0) {
                rssh.mRangeStart = new Integer(str).intValue();
            }
            //iterator mode
            str = r.getAttribute("im");
            if (str.length() > 0) {
                rssh.mIterMode = Integer.valueOf(str).intValue();
            }
            // record the master view name
            rssh.mMasterViewName = currentMasterViewName;
        }
        // activate the row set with the restored state
        if (rssh.mRowSet != null) {
            rssh.activateRowSet(rssh.mRowSet);
        }
        return count;
    }


    /**
     * Each view key attribute is matched to an entity primary key position by the identity of its
     * reference attribute. Unmatched positions stay null. For example, view key (A, B) with entity
     * primary key (B) gives (null, e_key[0]).
     */
    Key getKeyFromEntityKey(String entityName, Key e_key) {
        if (e_key == null)
            return null;
        AttributeDef[] vadefs = getKeyAttributeDefs();
        int vcnt = vadefs.length;
        Object[] vk_keys = new Object[vcnt];
        EntityDefImpl e = (EntityDefImpl) EntityDefImpl.findDefObject(entityName);
        AttributeDefImpl[] pk_defs = e.getPrimaryKeys();
        int pk_cnt = pk_defs.length;
        for (int i = 0; i < vcnt; i++) {
            vk_keys[i] = null;
            ViewAttributeDefImpl vadef = (ViewAttributeDefImpl) vadefs[i];
            for (int j = 0; j < pk_cnt; j++) {
                if (vadef.getReferenceAttribute() == pk_defs[j])
                    vk_keys[i] = e_key.getAttribute(j);
            }
        }
        return new Key(vk_keys);
    }


    /**
     * Counting stops at two insert participants. With zero or one entity reference the result is
     * always true. With three references, two of which are insert participants, the result is
     * false.
     */
    boolean hasSingleUpdateParticipant() {
        int crtIdx=0, maxIdx=2;

        EntityReference[] ers = mViewDef.getEntityReferences();

        if (ers != null && ers.length > 1) {
            crtIdx = 0;
            for (int i = 0; i < ers.length && crtIdx < maxIdx; i++) {
                if (ers[i].isInsertParticipant())
                    crtIdx++;
            }
        }
        return !(crtIdx >= maxIdx);
    }


    // for filtered rowsets, delegated to the default row set
    public Row[] getFilteredRows(RowQualifier qualifier) {
        return getDefaultRowSet().getFilteredRows(qualifier);
    }

    public Row[] getFilteredRowsInRange(RowQualifier qualifier) {
        return getDefaultRowSet().getFilteredRowsInRange(qualifier);
    }

    public Row[] getFilteredRows(String attrName, Object value) {
        return getDefaultRowSet().getFilteredRows(attrName, value);
    }

    public Row[] getFilteredRowsInRange(String attrName, Object value) {
        return getDefaultRowSet().getFilteredRowsInRange(attrName, value);
    }


    /*
     * Accepts the row elements directly under the view object node
     */
    class RowNodeFilter implements NodeFilter {
        private Node mVoNode;
        private String mRowNodeName;


        RowNodeFilter(Node parentNode, String vo_name) {
            mVoNode = parentNode;
            mRowNodeName = vo_name;
        }

        public short acceptNode(Node node) {
            String name;
            int result = NodeFilter.FILTER_SKIP;
            name = node.getNodeName();
            if ((node.getNodeType() == Node.ELEMENT_NODE &&
                 mVoNode.equals(node.getParentNode())) && name.equals(mRowNodeName)) {
                result = NodeFilter.FILTER_ACCEPT;
            }
            return (short) result;
        }

    }


    /**
     * A temporary row is created only to read the default key values, and it is removed straight
     * away. If creation fails, the result is an all-null array sized to the key attributes.
     */
    private Object[] getDefaultKeyValues(RowSetImpl rs) {
        AttributeDefImpl[] kdefs = (AttributeDefImpl[]) getKeyAttributeDefs();
        Object[] pks = null;
        try {
            Row temp = rs.createRow();
            pks = temp.getKey().getKeyValues();
            temp.remove();
        } catch (TooManyObjectsException tf) {
            // the temp row is only used for defaulting, so just log the failure
            Diagnostic.println("ViewObject.updateRowSetFromXML - temp. row create failed!");
        }

        // In the odd chance that the temp row could not be created
        // initialize to null
        if (pks == null) {
            pks = new Object[kdefs.length];
        }
        return pks;
    }

    /**
     * Returns true if any key value came from an old value. rpkeys must be at least as long as
     * vattrs.
     */
    private boolean readKeyAttributes(XmlDocumentReader dreader, Element enode, AttributeDefImpl[] vattrs,
                                      Object[] rpkeys) {
        Object val;
        boolean hasOldKeys = false;
        int pks_cnt = vattrs.length;
        for (int j = 0; j < pks_cnt; j++) {
            val = null;
            Object oVal = null;
            if (dreader != null) {
                // Occurrence 0 is the current value and occurrence 1 the old value. The old value
                // is used only when both exist and differ. rpkeys[j] is always overwritten, even
                // with null.
                Element child = (Element) dreader.getChildElement(enode, vattrs[j].getXMLElementTag(), 0);
                if (child != null)
                    val = vattrs[j].getXMLContentValue(child, false);
                child = (Element) dreader.getChildElement(enode, vattrs[j].getXMLElementTag(), 1);
                if (child != null)
                    oVal = vattrs[j].getXMLContentValue(child, false);
                if (oVal != null && val != null && !val.equals(oVal)) {
                    val = oVal;
                    hasOldKeys = true;
                }
                rpkeys[j] = val;
            } else {
                String key = vattrs[j].getXMLElementTag();
                // A "<tag>-Old" element wins whenever it is present. If neither element exists,
                // rpkeys[j] keeps the value the caller put there.
                NodeList k = ((XMLElement)enode).getChildrenByTagName(key + "-Old");
                if (k.getLength() == 0) {
                    k = ((XMLElement)enode).getChildrenByTagName(vattrs[j].getXMLElementTag());
                    if (k.getLength() > 0)
                        rpkeys[j] = vattrs[j].getXMLContentValue((Element) k.item(0), false);
                }
                else {
                    rpkeys[j] = vattrs[j].getXMLContentValue((Element) k.item(0), false);
                    hasOldKeys = true;
                }
            }
        }
        return hasOldKeys;
    }


    /**
     * A null definition maps to this object. Otherwise one subclass definition is created per
     * ViewDefImpl and reused on later calls.
     */
    StructureDef getSubclassDef(ViewDefImpl vo_def) {
        StructureDef vo_subclass_def;
        if (vo_def == null)
            return this;
        if (mSubclassDefs == null)
            mSubclassDefs = new HashMap(4);
        if ( ( vo_subclass_def = (StructureDef) mSubclassDefs.get(vo_def)) == null) {
            vo_subclass_def = new ViewObjectSubclassDef(this, vo_def);
            mSubclassDefs.put(vo_def, vo_subclass_def);
        }
        return vo_subclass_def;
    }


}
