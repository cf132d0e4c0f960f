/* Stand-in for the outside XML parser's XSDNode: one named component of a schema, read from its DOM element. */
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDNode
{
  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  final XMLSchema mSchema;
  final Element mElem;

  XSDNode(XMLSchema schema, Element elem)
  {
    mSchema = schema;
    mElem = elem;
  }

  public String getName()
  {
    return mElem.getAttribute("name");
  }

  /** The schema-namespace child elements of e with the given local name. */
  static ArrayList children(Element e, String local)
  {
    ArrayList list = new ArrayList();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && XSD_NS.equals(n.getNamespaceURI()) && local.equals(n.getLocalName()))
        list.add(n);
    return list;
  }
}
