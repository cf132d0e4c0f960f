package oracle.jbo.domain;

import java.io.PrintWriter;
import java.util.Hashtable;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML helpers for attributes that hold plain or domain values.
 */
public class DomainAttributeDef
{
  /**
   * The node holding the value's text: a CDATA section when cdata is set, else a text node. With
   * serialized, a domain is written by its data, the form TypeFactory reads back; null when there
   * is no data.
   */
  public static Node getXMLContentNode(Document doc, Object value, boolean cdata, boolean serialized)
  {
    // Without serialized, a domain is written by its own toString.
    if (serialized && value instanceof DomainInterface)
      value = ((DomainInterface)value).getData();
    if (value == null)
      return null;
    String s = value.toString();
    // A CDATA section keeps characters such as < unescaped in the output.
    return cdata ? doc.createCDATASection(s) : doc.createTextNode(s);
  }

  /**
   * Declares the element of a value attribute (text, with the optional null="true" marker the
   * writer puts on null values) and returns its entry for the row's content model.
   */
  public static String printAttrXMLDefinition(Row row, String tag, AttributeDef ad,
                                              Hashtable tagsToPrint, PrintWriter out, boolean expand)
  {
    out.println("<!ELEMENT " + tag + " (#PCDATA)>");
    out.println("<!ATTLIST " + tag + " null (true) #IMPLIED>");
    tagsToPrint.put(tag, tag);
    // The ? makes the element optional in the content model; tag Sal gives Sal?.
    return tag + "?";
  }
}
