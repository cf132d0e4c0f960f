package oracle.jbo.common.xml;

import org.w3c.dom.Node;

/**
 * Creates the node for an XmlSerializable object and lets the object fill it.
 */
public interface XmlOutput
{
  /**
   * Returns the node made for obj after obj has filled it.
   */
  Node writeObject(XmlSerializable obj, Criteria criteria);
}
