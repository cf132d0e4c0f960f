/* Stand-in for the outside XML parser's XSDAnnotation: the foreign (non-schema) attributes of a declaration. */
package oracle.xml.parser.schema;

import java.util.Vector;

import oracle.xml.parser.v2.XMLAttr;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XSDAnnotation
{
  private final Vector mAttrs = new Vector();

  XSDAnnotation(Element elem)
  {
    NamedNodeMap map = elem.getAttributes();
    for (int i = 0; i < map.getLength(); i++)
    {
      Attr a = (Attr)map.item(i);
      String ns = a.getNamespaceURI();
      if (ns == null || ns.equals(XSDNode.XSD_NS) || ns.equals("http://www.w3.org/2000/xmlns/"))
        continue;
      // copied as an XMLAttr of the schema document
      Attr c = elem.getOwnerDocument().createAttributeNS(ns, a.getName());
      c.setValue(a.getValue());
      mAttrs.add((XMLAttr)c);
    }
  }

  /** A Vector of XMLAttr. */
  public Vector getAttributes()
  {
    return mAttrs;
  }
}
