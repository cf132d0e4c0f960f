/* Stand-in for the outside XML parser's XMLDocument: a xerces DOM document whose nodes are XMLElement and XMLAttr. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDocument extends DocumentImpl
{
  public Element createElement(String tag)
  {
    return newElement(null, tag, null);
  }

  public Element createElementNS(String ns, String qname)
  {
    return newElement(ns, qname, qname.substring(qname.indexOf(':') + 1));
  }

  public Element createElementNS(String ns, String qname, String local)
  {
    return newElement(ns, qname, local);
  }

  /** Makes the element for a tag; local is null for a name without namespace processing. */
  protected XMLElement newElement(String ns, String qname, String local)
  {
    return local == null ? new XMLElement(this, qname) : new XMLElement(this, ns, qname, local);
  }

  public Attr createAttribute(String name)
  {
    return new XMLAttr(this, name);
  }

  public Attr createAttributeNS(String ns, String qname)
  {
    return new XMLAttr(this, ns, qname, qname.substring(qname.indexOf(':') + 1));
  }

  public Attr createAttributeNS(String ns, String qname, String local)
  {
    return new XMLAttr(this, ns, qname, local);
  }

  public DocumentFragment createDocumentFragment()
  {
    return new XMLDocumentFragment(this);
  }

  /** A node of another document is adopted first. */
  public Node appendChild(Node child)
  {
    // xerces DocumentImpl, which this class extends, follows the DOM rule and throws
    // WRONG_DOCUMENT_ERR for a node owned by another document; this stub adopts the node instead.
    if (child.getOwnerDocument() != this && child.getOwnerDocument() != null)
      child = adoptNode(child);
    return super.appendChild(child);
  }

  public void print(OutputStream out) throws IOException
  {
    print(new StreamResult(out));
  }

  public void print(PrintWriter out) throws IOException
  {
    print(new StreamResult(out));
    out.flush();
  }

  private void print(StreamResult out) throws IOException
  {
    try
    {
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(this), out);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
