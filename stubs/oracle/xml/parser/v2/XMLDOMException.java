/* Stand-in for the outside XML parser's XMLDOMException: a DOM exception. */
package oracle.xml.parser.v2;

import org.w3c.dom.DOMException;

public class XMLDOMException extends DOMException
{
  public XMLDOMException(short code, String message)
  {
    super(code, message);
  }
}
