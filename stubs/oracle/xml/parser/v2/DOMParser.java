/* Stand-in for the outside XML parser's DOMParser: the xerces DOM parser, building an XMLDocument. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
  public DOMParser()
  {
    this(XMLDocument.class);
  }

  /** Builds documents of the given XMLDocument class. */
  protected DOMParser(Class docClass)
  {
    fConfiguration.setFeature(DEFER_NODE_EXPANSION, false);
    fConfiguration.setProperty(DOCUMENT_CLASS_NAME, docClass.getName());
  }

  public void parse(InputStream in) throws SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)super.getDocument();
  }
}
