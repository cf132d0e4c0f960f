/* Stand-in for the outside XML parser's XSLStylesheet: a stylesheet compiled by javax.xml.transform. */
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XSLStylesheet
{
  final Templates mTemplates;

  /** Compiles the stylesheet read from xsl; relative references resolve against base (may be null). */
  public XSLStylesheet(InputStream xsl, URL base) throws XSLException
  {
    try
    {
      mTemplates = TransformerFactory.newInstance().newTemplates(
        base == null ? new StreamSource(xsl) : new StreamSource(xsl, base.toString()));
    }
    catch (Exception e)
    {
      throw new XSLException(e);
    }
  }
}
