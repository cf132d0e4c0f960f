package oracle.jbo.server;

import java.util.ArrayList;
import java.util.Vector;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.ReadXMLException;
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
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Reads a DataSet diffgram document. Current rows come from the data element inside the diffgram,
 * and original or deleted rows come from its "before" element.
 */
public class DotNetXmlDocumentReader extends XmlDocumentReader
{
  private XMLSchema mSchema;
  private DataDocument mDataDocument;
  private ArrayList mChangedViewObjects = new ArrayList();

  private XMLElement mDiffGramDataNode;
  private XMLElement mDiffGramBeforeNode;
  private boolean bSearched;

  /**
   * The schema is built at construction. This moves the first xs:schema element into a separate
   * document.
   */
  public DotNetXmlDocumentReader(Document paramDocument)
  {
    super(paramDocument);
    buildSchema();
  }

  /**
   * mDataDocument is set only while reading, so the helpers can add view objects to it.
   */
  public DataDocument readDataDocument(ApplicationModule paramApplicationModule)
  {
    DataDocument localDataDocument = new DataDocument("");
    this.mDataDocument = localDataDocument;
    setupDocument(paramApplicationModule);
    readData();
    this.mDataDocument = null;
    return localDataDocument;
  }

  /**
   * The int argument selects the row version. 1 means the matching "before" row, 0 means the row
   * itself, and any other value returns null.
   */
  public Element getChildElement(Element paramElement, String paramString, int paramInt) {
    Element localElement1 = null;

    Element localElement2 = null;
    if (paramInt == 1) {
      // Look up the matching row in the diffgram "before" section by its diffgram id
      String str = paramElement.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");

      NodeList localNodeList = this.mDiffGramBeforeNode.getChildrenByTagName(paramElement.getNodeName());
      // The first "before" element with the same diffgram id wins.
      for (int i = 0; i < localNodeList.getLength(); i++) {
        localElement1 = (Element)localNodeList.item(i);
        if (localElement1.getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id").equals(str)) {
          localElement2 = localElement1;
          break;
        }
      }
    }
    else if (paramInt == 0) {
      localElement2 = paramElement;
    }
    if (localElement2 != null) {
      return (Element)getChildByTagName(localElement2, paramString, true);
    }

    return null;
  }

  public TreeWalker createRowNodeWalker(ViewObjectImpl paramViewObjectImpl, Node paramNode)
  {
    return ((XMLDocument)getXMLDocument()).createTreeWalker(this.mDiffGramDataNode, 1, new ViewObjectRowNodeFilter(paramViewObjectImpl), false);
  }

  public NodeIterator createRowNodeIterator(ViewObjectImpl paramViewObjectImpl, Node paramNode)
  {
    return ((XMLDocument)getXMLDocument()).createNodeIterator(this.mDiffGramDataNode, 1, new ViewObjectRowNodeFilter(paramViewObjectImpl), false);
  }

  public NodeIterator createDeletedRowNodeIterator(ViewObjectImpl paramViewObjectImpl, Node paramNode)
  {
    return ((XMLDocument)getXMLDocument()).createNodeIterator(this.mDiffGramBeforeNode, 1, new ViewObjectDeletedRowNodeFilter(paramViewObjectImpl, this), false);
  }

  /**
   * Does nothing if the document has no xs:schema element. Parser errors are wrapped in
   * JboException.
   */
  private void buildSchema()
  {
    if (this.mSchema == null) {
      NodeList localNodeList = getXMLDocument().getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "schema");

      if (localNodeList.getLength() == 0) {
        return;
      }
      try {
        XSDBuilder localXSDBuilder = new XSDBuilder();
        Element localElement = (Element)localNodeList.item(0);
        XMLDocument localXMLDocument = new XMLDocument();
        // adoptNode detaches the schema from the source document, so later searches of the source
        // no longer see it.
        localXMLDocument.appendChild(localXMLDocument.adoptNode(localElement));
        this.mSchema = localXSDBuilder.build(localXMLDocument, null);
      }
      catch (Exception localException) {
        throw new JboException(localException);
      }
    }
  }

  /**
   * Collects the view objects whose XML row tag matches an element of the DataSet type, in schema
   * order. Each schema element is matched to at most one view object.
   */
  private void setupDocument(ApplicationModule paramApplicationModule) {
    XSDElement localXSDElement = findDataSetElement();
    String[] arrayOfString;
    if (localXSDElement != null)
    {
      arrayOfString = paramApplicationModule.getViewObjectNames();
      XSDNode localXSDNode = localXSDElement.getType();
      if ((localXSDNode instanceof XSDComplexType)) {
        XSDNode[] arrayOfXSDNode = ((XSDComplexType)localXSDNode).getElementSet();

        for (int i = 0; i < arrayOfXSDNode.length; i++)
          for (int j = 0; j < arrayOfString.length; j++) {
            ViewObjectImpl localViewObjectImpl = (ViewObjectImpl)paramApplicationModule.findViewObject(arrayOfString[j]);

            // Each view object is assumed to be a ViewObjectImpl with a row element tag set.
            if (localViewObjectImpl.getViewDef().getXMLRowElementTag().equals(arrayOfXSDNode[i].getName())) {
              this.mChangedViewObjects.add(localViewObjectImpl);
              break;
            }
          }
      }
      searchDiffGramNodes();
    }
  }

  /**
   * Returns the first element of the target-namespace schema whose annotation has
   * IsDataSet="true", compared without regard to case. Returns null if there is no schema or no
   * such element.
   */
  private XSDElement findDataSetElement()
  {
    if (this.mSchema != null) {
      XSDNode[] arrayOfXSDNode1 = this.mSchema.getSchemaByTargetNS(this.mSchema.getSchemaTargetNS()).getElementSet();

      XSDElement localXSDElement1 = null;
      for (int i = 0; i < arrayOfXSDNode1.length; i++) {
        localXSDElement1 = (XSDElement)arrayOfXSDNode1[i];
        XSDAnnotation localXSDAnnotation = localXSDElement1.getAnnotation();
        if (localXSDAnnotation != null) {
          Vector localVector = localXSDAnnotation.getAttributes();
          for (int j = 0; j < localVector.size(); j++) {
            XMLAttr localXMLAttr1 = (XMLAttr)localVector.get(j);
            if (localXMLAttr1.getLocalName().equalsIgnoreCase("IsDataSet")) {
              if (localXMLAttr1.getValue().equalsIgnoreCase("true")) {
                return localXSDElement1;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * With no diffgram data node, nothing is read and the document stays empty.
   */
  private void readData() {
    if ((this.mDiffGramDataNode == null))
      return;
    for (ViewObjectImpl localViewObjectImpl : (ArrayList<ViewObjectImpl>)this.mChangedViewObjects)
      try {
        // A ReadXMLException from a view object is passed on to the caller.
        localViewObjectImpl.readFromXml(this, this.mDiffGramDataNode);
        this.mDataDocument.addViewObject(localViewObjectImpl);
      }
      catch (ReadXMLException localReadXMLException)
      {
        throw localReadXMLException;
      }
  }

  /**
   * Runs once per reader. It is called only when a DataSet element exists, so localXSDElement is
   * not null here.
   */
  private void searchDiffGramNodes()
  {
    if (this.bSearched) return;
    this.bSearched = true;
    XSDElement localXSDElement = findDataSetElement();

    NodeList localNodeList = getXMLDocument().getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgram");

    if (localNodeList.getLength() == 0) {
      return;
    }
    Element localElement = (Element)localNodeList.item(0);
    // The data node is the first element inside the diffgram named like the DataSet element.
    localNodeList = localElement.getElementsByTagNameNS(localXSDElement.getTargetNS(), localXSDElement.getName());

    if (localNodeList.getLength() != 0)
    {
      this.mDiffGramDataNode = ((XMLElement)localNodeList.item(0));
    }

    localNodeList = localElement.getElementsByTagNameNS("urn:schemas-microsoft-com:xml-diffgram-v1", "before");

    if (localNodeList.getLength() != 0)
    {
      this.mDiffGramBeforeNode = ((XMLElement)localNodeList.item(0));
    }
  }

  /**
   * Finds a current row by tag name and diffgram id. Returns null if there is no match.
   */
  Element findCurrentNodeById(String paramString1, String paramString2)
  {
    NodeList localNodeList = this.mDiffGramDataNode.getElementsByTagName(paramString1);
    for (int i = 0; i < localNodeList.getLength(); i++) {
      String str = ((Element)localNodeList.item(i)).getAttributeNS("urn:schemas-microsoft-com:xml-diffgram-v1", "id");

      if ((str != null) && (str.equals(paramString2))) {
        return (Element)localNodeList.item(i);
      }
    }
    return null;
  }

  /**
   * Returns the first direct child whose node name matches, ignoring case when the flag is true.
   * Returns null if no child matches.
   */
  static  Node getChildByTagName(Element paramElement, String paramString, boolean paramBoolean)
  {
    Node localNode = null;
    for (localNode = paramElement.getFirstChild(); (localNode != null) && ((paramBoolean ? !localNode.getNodeName().equalsIgnoreCase(paramString) : !localNode.getNodeName().equals(paramString))); localNode = localNode.getNextSibling());

    return localNode;
  }
}
