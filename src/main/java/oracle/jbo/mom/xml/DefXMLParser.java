package oracle.jbo.mom.xml;

import java.io.StringReader;

import oracle.jbo.mom.DefinitionManager;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses a definition file into a document of DefElementImpl. The manager's DTDs (named in a
 * DOCTYPE) are not fetched: the files are read without validation.
 */
public class DefXMLParser extends DOMParser
{
  public DefXMLParser(DefinitionManager mgr)
  {
    // The document class passed here makes parsed elements DefElementImpl, which the readers cast
    // to.
    super(DefDocument.class);
    final String[] dtds = mgr.getXMLVersionArray();
    setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        // A system id ending with one of the manager's DTD names gets an empty document, so the
        // DTD is never fetched. Returning null leaves other ids to the parser's default
        // resolution.
        for (int i = 0; systemId != null && i < dtds.length; i++)
          if (systemId.endsWith(dtds[i]))
            return new InputSource(new StringReader(""));
        return null;
      }
    });
  }

  /** The document the parser builds: its elements are DefElementImpl. */
  public static class DefDocument extends XMLDocument
  {
    protected XMLElement newElement(String ns, String qname, String local)
    {
      // A null local name means the element was read without namespaces.
      return local == null ? new DefElementImpl(this, qname) : new DefElementImpl(this, ns, qname, local);
    }
  }
}
