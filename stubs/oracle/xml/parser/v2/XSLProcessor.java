/* Stand-in for the outside XML parser's XSLProcessor: runs an XSLStylesheet with javax.xml.transform. */
package oracle.xml.parser.v2;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

public class XSLProcessor
{
  private URL mBaseURL;
  /** Parameter name to XPath expression, evaluated against the source document. */
  private Map mParams = new LinkedHashMap();

  public void setBaseURL(URL base)
  {
    mBaseURL = base;
  }

  public void resetParams()
  {
    mParams.clear();
  }

  /** value is an XPath expression (a string literal is quoted, e.g. "'x'"). */
  public void setParam(String ns, String name, String value) throws XSLException
  {
    mParams.put(ns == null || ns.length() == 0 ? name : "{" + ns + "}" + name, value);
  }

  public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException
  {
    XMLDocumentFragment frag = (XMLDocumentFragment)new XMLDocument().createDocumentFragment();
    transform(xsl, xml, new DOMResult(frag));
    return frag;
  }

  public void processXSL(XSLStylesheet xsl, XMLDocument xml, PrintWriter out) throws XSLException
  {
    transform(xsl, xml, new StreamResult(out));
    out.flush();
  }

  private void transform(XSLStylesheet xsl, XMLDocument xml, Result out) throws XSLException
  {
    try
    {
      Transformer t = xsl.mTemplates.newTransformer();
      for (Iterator it = mParams.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry)it.next();
        t.setParameter((String)e.getKey(), XPathFactory.newInstance().newXPath().evaluate((String)e.getValue(), xml));
      }
      if (mBaseURL != null)
        t.setURIResolver(new URIResolver()
        {
          public Source resolve(String href, String base)
          {
            try
            {
              return new StreamSource(new URL(mBaseURL, href).toString());
            }
            catch (Exception e)
            {
              return null;
            }
          }
        });
      t.transform(new DOMSource(xml), out);
    }
    catch (Exception e)
    {
      throw new XSLException(e);
    }
  }
}
