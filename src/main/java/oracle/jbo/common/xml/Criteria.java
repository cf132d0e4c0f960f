package oracle.jbo.common.xml;

/**
 * Options that steer how an XmlSerializable object writes itself.
 */
public interface Criteria
{
}
