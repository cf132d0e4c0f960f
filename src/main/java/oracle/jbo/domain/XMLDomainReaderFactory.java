package oracle.jbo.domain;

import org.w3c.dom.Element;

/**
 * Builds a domain value from the XML written when its row was passivated.
 */
public interface XMLDomainReaderFactory extends XMLValueFactory
{
  /**
   * Reads back the element written for the domain on passivation and returns the value.
   */
  Object createDomainFromSerializedXML(Element el);
}
