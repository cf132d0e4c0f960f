package oracle.jbo;

/**
 * A list of attribute values reachable by name or by index.
 */
public interface AttributeList
{
  Object getAttribute(int index);

  /**
   * In HrExample an unknown name ends in a JboException.
   */
  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  int getAttributeCount();

  int getAttributeIndexOf(String name);

  String[] getAttributeNames();
}
