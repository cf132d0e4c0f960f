package oracle.jbo.common;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.JboException;
import oracle.jbo.XMLInterface;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML helpers: parsers, child lookup, and XMLInterface output and input passed through an
 * XSL stylesheet.
 */
public class JboXMLUtil
{
  /** A parser building XMLDocument, validating against the DTD if validate is set. */
  public static DOMParser createDOMParser(boolean validate) throws Exception
  {
    // The standard SAX validation feature; with false, no DTD check is made.
    DOMParser parser = new DOMParser();
    parser.setFeature("http://xml.org/sax/features/validation", validate);
    return parser;
  }

  /** The first child of the given node type (e.g. Node.TEXT_NODE), or null. */
  public static Node getFirstChildByType(Element el, short type)
  {
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == type)
        return n;
    return null;
  }

  /** xi.writeXML(depth, options), transformed by xsl when it is not null. */
  public static Node writeAndProcessXML(XMLInterface xi, int depth, long options, XSLStylesheet xsl)
  {
    return process(xi.writeXML(depth, options), xsl);
  }

  /** xi.writeXML(options, attrMap), transformed by xsl when it is not null. */
  public static Node writeAndProcessXML(XMLInterface xi, long options, HashMap attrMap, XSLStylesheet xsl)
  {
    return process(xi.writeXML(options, attrMap), xsl);
  }

  private static Node process(Node node, XSLStylesheet xsl)
  {
    if (xsl == null)
      return node;
    XMLDocument doc = new XMLDocument();
    // The node may belong to another document, so a deep copy is imported into a fresh document as
    // its root. The source node is never changed.
    doc.appendChild(doc.importNode(node, true));
    return processXSL(doc, xsl).getDocumentElement();
  }

  /** Reads el (a copy transformed by xsl first, when it is not null) into xi. */
  public static void processAndReadXML(XMLInterface xi, Element el, int depth, XSLStylesheet xsl)
  {
    if (xsl != null)
    {
      XMLDocument doc = new XMLDocument();
      // Transforms a copy, so el itself is left as it was and xi reads only the transformed
      // element.
      doc.appendChild(doc.importNode(el, true));
      el = processXSL(doc, xsl).getDocumentElement();
    }
    xi.readXML(el, depth);
  }

  /** The document that xsl makes of doc. */
  public static XMLDocument processXSL(XMLDocument doc, XSLStylesheet xsl)
  {
    try
    {
      XMLDocument ret = new XMLDocument();
      ret.appendChild(new XSLProcessor().processXSL(xsl, doc));
      return ret;
    }
    catch (Exception e)
    {
      // Any parser or transform failure comes out as an unchecked JboException wrapping the cause.
      throw new JboException(e);
    }
  }
}
