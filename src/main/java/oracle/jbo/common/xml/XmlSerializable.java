package oracle.jbo.common.xml;

import org.w3c.dom.Node;

/**
 * An object that writes its content as XML under a node made for it.
 */
public interface XmlSerializable
{
  String getElementTagName();

  /**
   * Writes the content under parentNode, in an element named by getElementTagName.
   */
  void writeAsXml(XmlOutput xmlOutput, Node parentNode, Criteria xmlCriteria);
}
