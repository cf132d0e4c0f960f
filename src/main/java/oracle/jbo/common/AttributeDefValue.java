/*
 * Holds one attribute definition's settings in plain serializable fields, set once by the
 * constructor exactly as passed, with no checks. The fields are package-private and have no
 * accessors, so only code in this package reads them.
 */
package oracle.jbo.common;

import java.io.Serializable;

/**
 * A serializable copy of an attribute definition's settings, sent to clients that describe a
 * structure remotely.
 */
public class AttributeDefValue implements Serializable
{
  String mName;
  String mColumnName;
  String mColumnNameForQuery;
  int mIndex;
  String mJavaTypeName;
  int mSQLType;
  byte mAttrKind;
  boolean mQueriable;
  boolean mFromReference;
  /**
   * Kept as a byte so it can carry the flags from
   * AttributeDefHelper.convertUpdateableStringToFlag: 0 read only, 1 updateable while new, 2
   * always updateable.
   */
  byte mUpdateable;
  boolean mPrimaryKey;
  boolean mMandatory;
  int mPrecision;
  int mScale;
  String mElemTypeName;

  public AttributeDefValue(String name, String columnName, String columnNameForQuery, int index,
                           String javaTypeName, int sqlType, byte attrKind, boolean queriable,
                           boolean fromReference, byte updateable, boolean primaryKey,
                           boolean mandatory, int precision, int scale, String elemTypeName)
  {
    mName = name;
    mColumnName = columnName;
    mColumnNameForQuery = columnNameForQuery;
    mIndex = index;
    mJavaTypeName = javaTypeName;
    mSQLType = sqlType;
    mAttrKind = attrKind;
    mQueriable = queriable;
    mFromReference = fromReference;
    mUpdateable = updateable;
    mPrimaryKey = primaryKey;
    mMandatory = mandatory;
    mPrecision = precision;
    mScale = scale;
    mElemTypeName = elemTypeName;
  }
}
