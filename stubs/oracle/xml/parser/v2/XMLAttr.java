/* Stand-in for the outside XML parser's XMLAttr: a xerces DOM attribute. */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLAttr extends AttrNSImpl
{
  XMLAttr(CoreDocumentImpl doc, String name)
  {
    super(doc, name);
  }

  XMLAttr(CoreDocumentImpl doc, String ns, String qname, String local)
  {
    super(doc, ns, qname, local);
  }
}
