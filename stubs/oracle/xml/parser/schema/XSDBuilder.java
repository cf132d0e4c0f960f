/* Stand-in for the outside XML parser's XSDBuilder: builds an XMLSchema from a schema document. */
package oracle.xml.parser.schema;

import java.net.URL;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XSDBuilder
{
  /** The document's root must be xs:schema; base (for includes) is not followed. */
  public XMLSchema build(XMLDocument doc, URL base)
  {
    Element root = doc.getDocumentElement();
    if (root == null || !XSDNode.XSD_NS.equals(root.getNamespaceURI()) || !"schema".equals(root.getLocalName()))
      throw new IllegalArgumentException("not a schema document");
    return new XMLSchema(root);
  }
}
