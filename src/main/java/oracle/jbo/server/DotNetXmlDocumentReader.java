/*
 * Reads a .NET DataSet diffgram XML document into a DataDocument of view objects. The constructor
 * builds an XML schema from the first embedded XML Schema element, if there is one.
 * readDataDocument then finds the schema element flagged as the DataSet and matches its table
 * elements to the application module's view objects by row tag. It locates the diffgram's
 * current-data and before sections and has each matched view object read itself from the current
 * data. The walkers, iterators and getChildElement serve those view objects, pointing them at
 * current rows or at before-section rows matched by diffgram id.
 */
package oracle.jbo.server;

import java.util.ArrayList;
import java.util.Vector;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.common.DataDocument;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDAnnotation;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

public class DotNetXmlDocumentReader extends XmlDocumentReader
{
  private XMLSchema mSchema;
  private DataDocument mDataDocument;
  /**
   * View objects matched to DataSet tables, added by setupDocument in schema table order and read
   * in that order by readData.
   */
  private ArrayList mChangedViewObjects = new ArrayList();

  private XMLElement mDiffGramDataNode;
  private XMLElement mDiffGramBeforeNode;
  /**
   * Set once the diffgram sections have been looked up, so the search runs at most once per
   * reader.
   */
  private boolean bSearched;

  public DotNetXmlDocumentReader(Document document)
  {
    super(document);
    buildSchema();
  }

  /**
   * mDataDocument is set only for the duration of this call, so readData can add each view object
   * to the returned document.
   */
  public DataDocument readDataDocument(ApplicationModule appModule)
  {
    DataDocument dataDocument = new DataDocument("");
    this.mDataDocument = dataDocument;
    setupDocument(appModule);
    readData();
    this.mDataDocument = null;
    return dataDocument;
  }

  /**
   * Version 1 picks the before-section row with the same tag and the same diffgram id, which holds
   * the original values. Version 0 uses the row itself. Any other version, or a row with no before
   * match, returns null. The child tag is matched ignoring case.
   */
  public Element getChildElement(Element row, String tagName, int version) {
    Element beforeRow = null;

    Element versionRow = null;
    if (version == 1) {
      // Look up the matching row in the diffgram "before" section by its diffgram id
      String id = row.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");

      NodeList beforeRows = this.mDiffGramBeforeNode.getChildrenByTagName(row.getNodeName());
      for (int i = 0; i < beforeRows.getLength(); i++) {
        beforeRow = (Element)beforeRows.item(i);
        if (beforeRow.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id").equals(id)) {
          versionRow = beforeRow;
          break;
        }
      }
    }
    else if (version == 0) {
      versionRow = row;
    }
    if (versionRow != null) {
      return (Element)getChildByTagName(versionRow, tagName, true);
    }

    return null;
  }

  public TreeWalker createRowNodeWalker(ViewObjectImpl vo, Node node)
  {
    // Rooted at the diffgram current-data section whatever node is passed in. The filter selects
    // rows for vo, and false means entity references are not expanded.
    return ((XMLDocument)getXMLDocument()).createTreeWalker(this.mDiffGramDataNode, NodeFilter.SHOW_ELEMENT, new ViewObjectRowNodeFilter(vo), false);
  }

  public NodeIterator createRowNodeIterator(ViewObjectImpl vo, Node node)
  {
    return ((XMLDocument)getXMLDocument()).createNodeIterator(this.mDiffGramDataNode, NodeFilter.SHOW_ELEMENT, new ViewObjectRowNodeFilter(vo), false);
  }

  public NodeIterator createDeletedRowNodeIterator(ViewObjectImpl vo, Node node)
  {
    // Walks the before section instead of the current data, and the filter receives this reader as
    // well as the view object.
    return ((XMLDocument)getXMLDocument()).createNodeIterator(this.mDiffGramBeforeNode, NodeFilter.SHOW_ELEMENT, new ViewObjectDeletedRowNodeFilter(vo, this), false);
  }

  /**
   * Only the first XML Schema element is used. A document without one leaves mSchema null, so
   * findDataSetElement returns null and readDataDocument reads nothing.
   */
  private void buildSchema()
  {
    if (this.mSchema == null) {
      NodeList schemaNodes = getXMLDocument().getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema");

      if (schemaNodes.getLength() == 0) {
        return;
      }
      try {
        XSDBuilder builder = new XSDBuilder();
        Element schemaElement = (Element)schemaNodes.item(0);
        XMLDocument schemaDocument = new XMLDocument();
        // adoptNode moves the schema element out of the source document into its own document, so
        // it is no longer in the original tree.
        schemaDocument.appendChild(schemaDocument.adoptNode(schemaElement));
        this.mSchema = builder.build(schemaDocument, null);
      }
      catch (Exception e) {
        // Any failure while building the schema is wrapped in a JboException, so the constructor
        // fails.
        throw new JboException(e);
      }
    }
  }

  private void setupDocument(ApplicationModule appModule) {
    XSDElement dataSetElement = findDataSetElement();
    String[] voNames;
    if (dataSetElement != null)
    {
      voNames = appModule.getViewObjectNames();
      XSDNode dataSetType = dataSetElement.getType();
      if ((dataSetType instanceof XSDComplexType)) {
        XSDNode[] tableElements = ((XSDComplexType)dataSetType).getElementSet();

        // Example: with schema tables A then B and view objects tagged B and A, the list becomes
        // [A's view object, B's view object]. A table with no matching tag adds nothing, and the
        // break keeps only the first match per table. Tags are compared case-sensitively.
        for (int i = 0; i < tableElements.length; i++)
          for (int j = 0; j < voNames.length; j++) {
            ViewObjectImpl vo = (ViewObjectImpl)appModule.findViewObject(voNames[j]);

            if (vo.getViewDef().getXMLRowElementTag().equals(tableElements[i].getName())) {
              this.mChangedViewObjects.add(vo);
              break;
            }
          }
      }
      // Runs even when the DataSet type is not complex, so the diffgram sections are still found
      // with no matched view objects.
      searchDiffGramNodes();
    }
  }

  /**
   * Scans the top-level elements of the schema for its target namespace. It returns the first one
   * whose annotation has an IsDataSet attribute equal to true, with name and value both compared
   * ignoring case, and otherwise returns null.
   */
  private XSDElement findDataSetElement()
  {
    if (this.mSchema != null) {
      XSDNode[] elements = this.mSchema.getSchemaByTargetNS(this.mSchema.getSchemaTargetNS()).getElementSet();

      XSDElement element = null;
      for (int i = 0; i < elements.length; i++) {
        element = (XSDElement)elements[i];
        XSDAnnotation annotation = element.getAnnotation();
        if (annotation != null) {
          Vector annotationAttrs = annotation.getAttributes();
          for (int j = 0; j < annotationAttrs.size(); j++) {
            XMLAttr attr = (XMLAttr)annotationAttrs.get(j);
            if (attr.getLocalName().equalsIgnoreCase("IsDataSet")) {
              if (attr.getValue().equalsIgnoreCase("true")) {
                return element;
              }
            }
          }
        }
      }
    }
    return null;
  }

  private void readData() {
    // Without a current-data section there is nothing to read, so the returned document stays
    // empty.
    if ((this.mDiffGramDataNode == null))
      return;
    // A ReadXMLException from a view object is passed on to the caller.
    for (ViewObjectImpl vo : (ArrayList<ViewObjectImpl>)this.mChangedViewObjects)
    {
      vo.readFromXml(this, this.mDiffGramDataNode);
      this.mDataDocument.addViewObject(vo);
    }
  }

  /**
   * Runs once per reader. It is called only when a DataSet element exists, so dataSetElement is
   * not null here.
   */
  private void searchDiffGramNodes()
  {
    if (this.bSearched) return;
    this.bSearched = true;
    XSDElement dataSetElement = findDataSetElement();

    NodeList nodes = getXMLDocument().getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgram");

    if (nodes.getLength() == 0) {
      return;
    }
    Element diffGram = (Element)nodes.item(0);
    // The current-data section is the first element inside the diffgram with the DataSet element's
    // namespace and name; if there is none, the field stays null.
    nodes = diffGram.getElementsByTagNameNS(dataSetElement.getTargetNS(), dataSetElement.getName());

    if (nodes.getLength() != 0)
    {
      this.mDiffGramDataNode = ((XMLElement)nodes.item(0));
    }

    // Only the first before element is kept; if there is none, mDiffGramBeforeNode stays null.
    nodes = diffGram.getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1", "before");

    if (nodes.getLength() != 0)
    {
      this.mDiffGramBeforeNode = ((XMLElement)nodes.item(0));
    }
  }

  /**
   * Linear search over every current-data element with this tag, returning the first whose
   * diffgram id equals id. A null id never matches, so the result is then null.
   */
  Element findCurrentNodeById(String tagName, String id)
  {
    NodeList rows = this.mDiffGramDataNode.getElementsByTagName(tagName);
    for (int i = 0; i < rows.getLength(); i++) {
      String rowId = ((Element)rows.item(i)).getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");

      if ((rowId != null) && (rowId.equals(id))) {
        return (Element)rows.item(i);
      }
    }
    return null;
  }

  /**
   * Looks only at direct children, not deeper descendants, and returns the first whose node name
   * matches, including any namespace prefix, or null after the last sibling.
   */
  static  Node getChildByTagName(Element parent, String tagName, boolean ignoreCase)
  {
    Node child = null;
    for (child = parent.getFirstChild(); (child != null) && ((ignoreCase ? !child.getNodeName().equalsIgnoreCase(tagName) : !child.getNodeName().equals(tagName))); child = child.getNextSibling());

    return child;
  }
}
