/* Stand-in for the outside XML parser's XSLException: a failed XSL transformation. */
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
