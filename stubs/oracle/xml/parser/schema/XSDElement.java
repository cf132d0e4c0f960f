/* Stand-in for the outside XML parser's XSDElement: an element declaration of a schema. */
package oracle.xml.parser.schema;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class XSDElement extends XSDNode
{
  XSDElement(XMLSchema schema, Element elem)
  {
    super(schema, elem);
  }

  public String getTargetNS()
  {
    return mSchema.getSchemaTargetNS();
  }

  /** The inline or named complex type; null for a simple type. */
  public XSDNode getType()
  {
    ArrayList inline = children(mElem, "complexType");
    if (!inline.isEmpty())
      return new XSDComplexType(mSchema, (Element)inline.get(0));
    String type = mElem.getAttribute("type");
    type = type.substring(type.indexOf(':') + 1);
    ArrayList named = children(mSchema.mRoot, "complexType");
    for (int i = 0; i < named.size(); i++)
      if (type.equals(((Element)named.get(i)).getAttribute("name")))
        return new XSDComplexType(mSchema, (Element)named.get(i));
    return null;
  }

  /** The attributes from outside the schema namespace; null when there are none. */
  public XSDAnnotation getAnnotation()
  {
    XSDAnnotation a = new XSDAnnotation(mElem);
    return a.getAttributes().isEmpty() ? null : a;
  }
}
