package oracle.jbo.rules;

import oracle.jbo.AttributeDef;

/**
 * What a validator checks: the row (source) and its definition's name, the attribute (null for
 * row-level rules) and the old and new value. For row-level rules both values are the row.
 */
public class JboValidatorContext
{
  /**
   * setRowKey receives this when RulesBeanUtils.validate gathers failures.
   */
  private int mType;
  private Object mSource;
  private String mSourceFullName;
  private AttributeDef mAttrDef;
  private Object mNewValue;

  /** type is the source's object type code, as used in error messages; no rule reads oldValue. */
  public JboValidatorContext(int type, Object source, String sourceFullName, AttributeDef attrDef,
                             Object oldValue, Object newValue)
  {
    mType = type;
    mSource = source;
    mSourceFullName = sourceFullName;
    mAttrDef = attrDef;
    mNewValue = newValue;
  }

  public int getType()
  {
    return mType;
  }

  public Object getSource()
  {
    return mSource;
  }

  public String getSourceFullName()
  {
    return mSourceFullName;
  }

  public AttributeDef getAttributeDef()
  {
    // This is null for row-level rules, where JboAbstractValidator uses its own attribute name
    // instead.
    return mAttrDef;
  }

  public Object getNewValue()
  {
    return mNewValue;
  }
}
