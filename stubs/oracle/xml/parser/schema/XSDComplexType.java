/* Stand-in for the outside XML parser's XSDComplexType: a complex type of a schema. */
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDComplexType extends XSDNode
{
  XSDComplexType(XMLSchema schema, Element elem)
  {
    super(schema, elem);
  }

  /** The element declarations of its content model (sequence, choice, all), references resolved. */
  public XSDNode[] getElementSet()
  {
    ArrayList list = new ArrayList();
    collect(mElem, list);
    return (XSDNode[])list.toArray(new XSDNode[list.size()]);
  }

  private void collect(Element e, ArrayList list)
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element) || !XSD_NS.equals(n.getNamespaceURI()))
        continue;
      String local = n.getLocalName();
      if (local.equals("element"))
      {
        String ref = ((Element)n).getAttribute("ref");
        XSDElement el = ref.length() == 0 ? null : mSchema.findElement(ref.substring(ref.indexOf(':') + 1));
        list.add(el != null ? el : new XSDElement(mSchema, (Element)n));
      }
      else if (local.equals("sequence") || local.equals("choice") || local.equals("all"))
        collect((Element)n, list);
    }
  }
}
