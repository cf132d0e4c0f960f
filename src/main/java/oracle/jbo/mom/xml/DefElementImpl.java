package oracle.jbo.mom.xml;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jbo.JboException;
import oracle.jbo.common.JBOClass;

import oracle.xml.parser.v2.XMLElement;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * An element of a definition file. Values are XML attributes; a list is a child element of that
 * name holding Item children with a Value each (as PublishEvent items); properties are NamedData
 * children with NDName, NDType and NDValue (as JboNamedData writes them).
 */
public class DefElementImpl extends XMLElement
{
  DefElementImpl(CoreDocumentImpl doc, String tag)
  {
    super(doc, tag);
  }

  DefElementImpl(CoreDocumentImpl doc, String ns, String qname, String local)
  {
    super(doc, ns, qname, local);
  }

  public String getElementName()
  {
    return getTagName();
  }

  /** The attribute's value, or null when it is absent. */
  public String readString(String name)
  {
    Attr a = getAttributeNode(name);
    return a == null ? null : a.getValue();
  }

  /** True only for "true" (any case); false when absent. */
  public boolean readBoolean(String name)
  {
    // Any other text, such as "yes" or "1", reads as false.
    return "true".equalsIgnoreCase(readString(name));
  }

  /** 0 when absent. */
  public int readInt(String name)
  {
    String s = readString(name);
    // Spaces are trimmed. Text that is not a number throws NumberFormatException rather than
    // giving 0.
    return s == null || s.trim().length() == 0 ? 0 : Integer.parseInt(s.trim());
  }

  /** 0 when absent. */
  public long readLong(String name)
  {
    String s = readString(name);
    return s == null || s.trim().length() == 0 ? 0L : Long.parseLong(s.trim());
  }

  /** The class named by the attribute, or null when it is absent. */
  public Class readClassName(String name)
  {
    String s = readString(name);
    // An empty attribute counts as absent, just like a missing one.
    if (s == null || s.length() == 0)
      return null;
    try
    {
      return JBOClass.forName(s);
    }
    catch (Exception e)
    {
      // A name that is present but cannot be loaded is rethrown as a JboException instead of
      // giving null.
      throw new JboException(e);
    }
  }

  /** The Item values of the child list element; an empty list when there is none. */
  public ArrayList readStringArrayList(String name)
  {
    ArrayList ret = new ArrayList();
    ArrayList lists = getChildrenList(name);
    for (int i = 0; i < lists.size(); i++)
    {
      // Several list elements of the same name are joined in document order. An Item without a
      // Value adds null.
      ArrayList items = ((DefElementImpl)lists.get(i)).getChildrenList("Item");
      for (int j = 0; j < items.size(); j++)
        ret.add(((DefElementImpl)items.get(j)).readString("Value"));
    }
    return ret;
  }

  /** As readStringArrayList, but null when the list element is absent. */
  public Vector readStringArray(String name)
  {
    // An absent list gives null, while a present list with no Items gives an empty Vector.
    return getChildrenList(name).isEmpty() ? null : new Vector(readStringArrayList(name));
  }

  /** The child elements with this tag name. */
  public ArrayList getChildrenList(String tag)
  {
    return children(tag, false);
  }

  /** The child elements whose tag name ends with this one, e.g. CMPAttribute for Attribute. */
  public ArrayList getSimilarChildrenList(String tag)
  {
    return children(tag, true);
  }

  private ArrayList children(String tag, boolean similar)
  {
    ArrayList ret = new ArrayList();
    // Only direct children are searched. Text and comment nodes are skipped.
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof DefElementImpl &&
          (similar ? n.getNodeName().endsWith(tag) : n.getNodeName().equals(tag)))
        ret.add(n);
    return ret;
  }

  /** Name to value of the NamedData children ("%null%" is null); null when there are none. */
  public HashMap loadPropertiesMap()
  {
    ArrayList props = getChildrenList("NamedData");
    if (props.isEmpty())
      return null;
    HashMap map = new HashMap(props.size());
    for (int i = 0; i < props.size(); i++)
    {
      DefElementImpl p = (DefElementImpl)props.get(i);
      String val = p.readString("NDValue");
      Object value = val;
      // A missing NDValue and the text "%null%" both store null under the name.
      if (val == null || val.equals("%null%"))
        value = null;
      else if ("java.util.Vector".equals(p.readString("NDType")))
      {
        Vector v = new Vector();
        // StringTokenizer skips empty items, so "a,,b" gives two elements; an item cannot hold a
        // comma.
        for (StringTokenizer t = new StringTokenizer(val, ","); t.hasMoreTokens(); )
          v.add(t.nextToken());
        value = v;
      }
      // A repeated NDName keeps the last value.
      map.put(p.readString("NDName"), value);
    }
    return map;
  }
}
