/* Stand-in for the outside XML parser's XMLSchema: a schema read from its xs:schema DOM element. */
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class XMLSchema
{
  final Element mRoot;

  XMLSchema(Element root)
  {
    mRoot = root;
  }

  public String getSchemaTargetNS()
  {
    String ns = mRoot.getAttribute("targetNamespace");
    return ns.length() == 0 ? null : ns;
  }

  /** This schema when ns is its target namespace, otherwise null. */
  public XMLSchema getSchemaByTargetNS(String ns)
  {
    String mine = getSchemaTargetNS();
    return mine == null ? (ns == null || ns.length() == 0 ? this : null) : (mine.equals(ns) ? this : null);
  }

  /** The top-level element declarations. */
  public XSDNode[] getElementSet()
  {
    ArrayList els = XSDNode.children(mRoot, "element");
    XSDNode[] ret = new XSDNode[els.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = new XSDElement(this, (Element)els.get(i));
    return ret;
  }

  XSDElement findElement(String name)
  {
    XSDNode[] els = getElementSet();
    for (int i = 0; i < els.length; i++)
      if (name.equals(els[i].getName()))
        return (XSDElement)els[i];
    return null;
  }
}
