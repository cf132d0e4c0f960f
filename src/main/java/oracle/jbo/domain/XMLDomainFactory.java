package oracle.jbo.domain;

import org.w3c.dom.Element;

/**
 * Builds a domain value from its XML element.
 */
public interface XMLDomainFactory extends XMLValueFactory
{
  /**
   * Called with the domain's own XML element; returns the domain value built from it.
   */
  Object createDomainFromXMLElement(Element el);
}
