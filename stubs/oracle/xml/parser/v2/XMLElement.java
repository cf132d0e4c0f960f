/* Stand-in for the outside XML parser's XMLElement: a xerces DOM element. */
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl
{
  protected XMLElement(CoreDocumentImpl doc, String tag)
  {
    super(doc, tag);
  }

  protected XMLElement(CoreDocumentImpl doc, String ns, String qname, String local)
  {
    super(doc, ns, qname, local);
  }

  /** A node of another document fails with XMLDOMException. */
  public Node appendChild(Node child)
  {
    try
    {
      return super.appendChild(child);
    }
    catch (XMLDOMException e)
    {
      throw e;
    }
    catch (DOMException e)
    {
      throw new XMLDOMException(e.code, e.getMessage());
    }
  }

  /** The child elements (not all descendants) with the given tag name. */
  public NodeList getChildrenByTagName(String name)
  {
    final ArrayList list = new ArrayList();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == ELEMENT_NODE && name.equals(n.getNodeName()))
        list.add(n);
    return new NodeList()
    {
      public Node item(int i) { return i < list.size() ? (Node)list.get(i) : null; }
      public int getLength() { return list.size(); }
    };
  }
}
