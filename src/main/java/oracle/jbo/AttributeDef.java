package oracle.jbo;

/**
 * The definition of one attribute of an entity, a view object or a row.
 */
public interface AttributeDef
{
  String getName();

  int getIndex();

  /** The attribute kind, such as persistent, calculated or transient. */
  byte getAttributeKind();

  /**
   * Key(String, AttributeDef[]) builds each parsed key value with this type.
   */
  Class getJavaType();

  Class getElemType();

  int getSQLType();

  int getPrecision();

  int getScale();

  String getColumnName();

  String getColumnNameForQuery();

  /** Whether and when the attribute may be changed. */
  byte getUpdateableFlag();

  boolean isMandatory();

  boolean isPrimaryKey();

  boolean isQueriable();

  Object getProperty(String name);
}
