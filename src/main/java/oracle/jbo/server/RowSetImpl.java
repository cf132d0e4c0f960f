package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.XMLInterface;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.RowSetHelper;
import oracle.jbo.common.XmlInterfaceCriteria;
import oracle.jbo.common.xml.Criteria;
import oracle.jbo.common.xml.XmlOutput;
import oracle.jbo.common.xml.XmlSerializable;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for row sets that can serialize themselves to XML; subclasses supply the row access,
 * iteration and query methods that the XML code here relies on.
 */
abstract class RowSetImpl extends RowSetHelper
    implements XMLInterface, XmlSerializable
{
  abstract boolean hasNext();

  abstract Row next();

  abstract ViewObject getViewObject();

  abstract Row createRow();

  abstract void executeQuery();

  abstract void insertRow(Row row);

  abstract RowSetIterator createRowSetIterator(String subqueryStr);

  abstract Row[] findByKey(Key key, int maxRows);

  abstract Enumeration enumerateRowsInRange();

  //----------------------------------------- XMLInterface ---------------------------------------

  /**
   * Return an XML Node for the contents of this RowSet based on the various
   * optional parameters.
   * @param rowOptions specifies  any combination of XMLOptions.DO_SERIALIZE_*  flags.
   *        If DO_SERIALIZE_SELECTED_ROWS bit mask is set then only rows that fall within
   *        the range begining at start index and ending at end index are returned.
   * @param attributeMap map of formatting/filter options.
   * @return a Node that is the root of a tree representing the Row contents. The caller
   * is required to use the ownerDocument to parent this Node.
   */
  public final Node writeXML(long rowOptions, HashMap attributeMap)
  {
    // Each call builds a fresh document, so the returned node is never shared with the nodes of an
    // earlier call.
    XMLDocument xmlDoc = new XMLDocument();
    ViewObjectImpl vo = (ViewObjectImpl) getViewObject();
    // pre-process the attributeMap and re-create it to ensure that the keys are fully qualified with the
    // DefinitionName
    attributeMap = ViewRowImpl.validateVOAttrXMLRules(vo.getViewDef().getFullName(), attributeMap);
    // put the root xml element. this is useful only while processsing the top
    // level result set. If not processp by an xsl this doesn't do any damage.
    Element firstNode = xmlDoc.createElement(vo.getXMLElementTag());
    xmlDoc.appendChild(firstNode);

    // create the child nodes; depth -2 selects the attributes listed in attributeMap.
    vo.appendXMLElementNodes(this, xmlDoc, firstNode, -2, rowOptions,
                             attributeMap);

    // Although the documentElement will return a Document object,
    // this child needs to be removed from it's DOM tree and assigned to a Node
    // before it's inserted in the child DOM tree.
    Node dupNode = xmlDoc.getDocumentElement();
    // The root element is detached from its scratch document so the caller can adopt it into
    // another DOM tree; the node still reports this document as its owner.
    Node parentDupNode = dupNode.getParentNode();
    parentDupNode.removeChild(dupNode);
    return dupNode;
  }

  //----------------------------------------- XMLInterface ---------------------------------------

  /**
   * Writes an XML document representing the contents of this RowSet based on the various
   * optional parameters. Similar to 
   * "writeXML(long rowOptions, HashMap attributeMap)" except that
   * the first parameter is an integer 
   * 'depth' number which specifies the depth to which view object attributes should be
   * written to the xml.  This depth specifies the 'included' view accessor group
   * which controls how much of the view row tree will be serialized.
   * @param detailDepth Specifies the depth, depth can be zero, a positive number, or
   * XMLOptions.DEPTH_ALL_NONTRANSIENT_ATTRIBUTES. Depth of zero means only the top level
   * object's non-transient view attributes are to be written. A positive depth means that 
   * in addition, the detail attributes of any view objects that are return from view accessors
   * will also be written. Depth of XMLOptions.DEPTH_ALL_NONTRANSIENT_ATTRIBUTES means that attributes to the
   * full 'composition tree' of view object will be written, i.e., involving all 
   * composition relationships from this object.
   * @param rowOptions consists of any combination of DO_SERIALIZE flags with the 
   *        exception of the DO_SERIALIZE_VO_ATTR flag.
   * Note that if the DO_SERIALIZE_SELECTED_ROWS flag was set then only those 
   * row that fall within the range [starting index, ending index] inclusive would
   * be returned.
   * @return an XML version of this object
   */
  public Node writeXML(int detailDepth, long rowOptions)
  {
    XMLDocument xmlDoc = new XMLDocument();
    ViewObjectImpl vo = (ViewObjectImpl) getViewObject();
    // put the root xml element. this is useful only while processsing the top
    // level result set. If not processp by an xsl this doesn't do any damage.
    Element firstNode = xmlDoc.createElement(vo.getXMLElementTag());
    xmlDoc.appendChild(firstNode);

    // create the child nodes.
    vo.appendXMLElementNodes(this, xmlDoc, firstNode, detailDepth, rowOptions);

    // Although the documentElement will return a Document object,
    // this child needs to be removed from it's DOM tree and assigned to a Node
    // before it's inserted in the child DOM tree.
    Node dupNode = xmlDoc.getDocumentElement();
    // The element is detached for the same reason as in the attribute-map variant; the caller must
    // import or adopt it into its own document.
    Node parentDupNode = dupNode.getParentNode();
    parentDupNode.removeChild(dupNode);
    return dupNode;
  }

  /**
   * Same as "writeXML(long rowOptions, HashMap attributeMap)" but adds an additional parameter
   * which is an XSLStylesheet object containing an XSL document to process the
   * generated XML document with.
   * @return an XML DOM element that is a transformed version of the XML document
   */
  public Node writeXML(long rowOptions, HashMap attributeMap, XSLStylesheet stylesheet)
  {
    return JboXMLUtil.writeAndProcessXML(this, rowOptions, attributeMap, stylesheet);
  }

  /**
   * Same as "writeXML(int detailDepth, long rowOptions)" but adds an additional parameter
   * which is an XSLStylesheet object containing an XSL document to process the
   * generated XML document with.
   * @return an XML DOM element that is a transformed version of the XML document
   */
  public Node writeXML(int detailDepth, long rowOptions, XSLStylesheet stylesheet)
  {
    return JboXMLUtil.writeAndProcessXML(this, detailDepth, rowOptions, stylesheet);
  }

  /**
   * Inserts the xml contents of the element into the row set. This method takes a reverse 
   * transformer as the last argument that can be optionally used to transform external XML 
   * into expected Business Components XML form
   * The rows are inserted in start index, end index pair if specified. If there was a
   * row selected that falls in the start/end range then the inserted row is inserted before
   * the selected row. Otherwise it is inserted in the beginning. If no start/end index are specified
   * then it is appended to the VO.
   */
  public void readXML(Element parentElem, int detailDepth, XSLStylesheet reverseStylesheet)
  {
    JboXMLUtil.processAndReadXML(this, parentElem, detailDepth, reverseStylesheet);
  }
  //---------------------------------------- XML Export-import APIs ---------------------------------------

  /**
   * Gets the XML Element Tag for the RowSet.
   * @return the XML Element Tag.
   *
   */
  public String getElementTagName()
  {
    return ((ViewObjectImpl) getViewObject()).
             getViewDef().getXMLElementTag();
  }

  public void writeAsXml(XmlOutput xmlOutput, Node parentNode,
                         Criteria xmlCriteria)
  {
    XmlInterfaceCriteria newCriteria = (XmlInterfaceCriteria) xmlCriteria;
    // The returned attribute array is discarded here, so with depth -2 this call has no effect on
    // output; it does fail early if the attribute map is null.
    getAttributesForXml(newCriteria.getDepthCount(),
                        newCriteria.getAttributeMap());
    // With the selected-rows bit set only the current range is written; otherwise every row is
    // visited through a secondary iterator.
    Enumeration iterator = getRowsEnumerator(newCriteria.getRowOptions());
    while (iterator.hasMoreElements())
    {
      Node childNode = xmlOutput.writeObject((XmlSerializable) iterator.nextElement(), xmlCriteria);
      // Rows that produce no child content are dropped, so an empty row leaves no element behind.
      if (childNode.hasChildNodes())
      {
          parentNode.appendChild(childNode);
      }
    }
  }

  /**
   * Reads the serialized xml to update the pool from the serialized one.
   * @param parentElem the xml element to read the child records from
   * @param flags control the behavior or readXML
   *
   */
  public void readXML(Element parentElem, int flags) 
  {
    ViewObjectImpl voImpl = (ViewObjectImpl) getViewObject();
    voImpl.updateRowSetFromXML(parentElem, flags, this);
  }

  /**
   * Method for generating the XML for each row in the row set in a
   * node of the input parameter.
   *
   * @param xmlDoc the XMLDocument to enumerate each row to XML in turn
   * @param parentNode the parent XML Node to add the child --row-- XML node
   * @param detailDepth the depth for which attribute values should be
   *        calculated.
   * @param rowOptions any combination of XMLOptions.DO_SERIALIZE_* flags, ...
   *        For example if DO_SERIALIZE_SELECTED_ROWS is set then only rows
   *        that fall in the start index, end index range returned by getStartIndex
   *        and getEndIndex are returned.
   * @param attributeMap maps an  attrName to the number of levels to which attribute
   *        value Nodes should be generated. This is a fully qualified name.
   * @return the parent <CODE>Node</CODE>.
   */
  Node getXMLElementNode(Document xmlDoc, Node parentNode,
                            int detailDepth, long rowOptions, HashMap attributeMap)
  {
    // The attribute list is worked out once and passed to every row, not recomputed per row.
    ViewAttributeDefImpl[] attrList =
      getAttributesForXml(detailDepth, attributeMap);
    Enumeration iterator = getRowsEnumerator(rowOptions);
    String rowNodeTag = null;
    while (iterator.hasMoreElements())
    {
      Node childNode;
      RowImpl row = (RowImpl) iterator.nextElement();
      // get the xml tag once for use in building all row nodes
      if (rowNodeTag == null)
      {
        // The tag is taken from the first row and reused, so all rows in the set must share one
        // element tag; an empty set never reads it.
        rowNodeTag = row.getXMLElementTag();
      }
      
      childNode = xmlDoc.createElement(rowNodeTag);
      row.appendXMLElementNodes(xmlDoc, childNode, detailDepth,
                                rowOptions, attributeMap, attrList);
      // An element is appended only when the row wrote at least one child node, so the parent may
      // end with no children.
      if (childNode.hasChildNodes())
      {

        /**
         * Add it to the parent Node
         */
        parentNode.appendChild(childNode);
      }
    }

    return parentNode;
  }

  String printXMLDefinition(Hashtable defTagHT, PrintWriter logWriter,
                            int depthCount)
  {
    // A separate iterator is used so the row set's own current position is not moved.
    RowSetIterator iter = createRowSetIterator(null);
    String defName = null;
    try
    {
      RowImpl row = (RowImpl) iter.first();
      // An empty row set yields a null definition name.
      if (row != null)
      {
        defName = row.printXMLDefinition(defTagHT, logWriter,
                                         depthCount);
      }
    } finally
    {
      // The iterator is closed even if printing throws, so it is not left open on the row set.
      iter.closeRowSetIterator();
    }

    return defName;
  }

  /**
   * Helper method to get a List of ViewAttributesImpls that represent the
   * view object attributes that are to be written to XML.
   * @param detailDepth the depth for determining which view attributes are to be returned.
   * @param attributeMap contains a list of optionally specified attributes to selectively 
   *        serialize as specified in "writeXML".
   * @return an array of ViewAttributeDefImpls that represent the view attributes that must
   * be serialized.
   */
  private ViewAttributeDefImpl[]
    getAttributesForXml(int detailDepth, HashMap attributeMap)
  {
    ViewObjectImpl voImpl = (ViewObjectImpl) getViewObject();
    ViewAttributeDefImpl[] vaList;
    // depth -2: only the attributes listed in attributeMap are serialized
    if (detailDepth == -2)
    {
      // retrieve the attributesList from the attributeMap
      Object attrEntry = attributeMap.get(voImpl.getViewDef().getFullName());
      // A missing entry is passed on as a null name array; this path does not check what the view
      // object does with null.
      if (attrEntry == null || 
          attrEntry instanceof String[]) 
      {
        // String entries are names that still need resolving; any other entry must already be an
        // attribute definition array, or the cast fails.
        vaList = voImpl.getViewAttrDefsFromNames((String[])attrEntry);
      } else 
      {
        vaList = (ViewAttributeDefImpl[])attrEntry;
      }
    } else
    {
      // Return all the attributes of this view object
      vaList = voImpl.getViewAttributeDefImpls();
    }
    return vaList;
  }

  /**
   * a generic method that returns an enumeration of Rows respecting the
   * DO_SERIALIZE_SELECTED_ROWS in the input parameter.
   */
  private Enumeration getRowsEnumerator(long rowOptions)
  {
    Enumeration iterator = null;
    // just serialize the selected range of rows, if so requested.
    if ((rowOptions & 1L) != 0)
    {
      iterator = enumerateRowsInRange();
    }
    else
    {
      class RSIEnumeration implements Enumeration
      { 
         RowSetIterator ri;

         RSIEnumeration(RowSet rs)
         {
           // A forward-only set is read directly, since it cannot create a second iterator;
           // otherwise a new iterator keeps the current row untouched. The iterator made here is
           // closed once the enumeration reaches its end.
           ri = rs.isForwardOnly() ? rs : rs.createRowSetIterator(null);
         }  
         public boolean hasMoreElements()
         {
           if (ri == null)
           {
             return false;
           }
           boolean more = ri.hasNext();
           if (!more && ri != RowSetImpl.this)
           {
             ri.closeRowSetIterator();
             ri = null;
           }
           return more; 
         }

         public Object nextElement()
         {
           return ri.next();
         }  
      }  
      iterator = new RSIEnumeration((RowSet)this);
    }
    return iterator;
  }
}
