package oracle.jbo.domain;

import java.math.BigDecimal;

import oracle.jbo.Transaction;

/**
 * A numeric attribute value, held as a BigDecimal.
 */
public class Number extends java.lang.Number implements DomainInterface
{
  private BigDecimal mValue;

  /** Takes a number, a numeric string or another domain holding one. */
  public Number(Object value)
  {
    // A null or blank string value leaves mValue null; non-numeric text throws
    // DataCreationException.
    mValue = (BigDecimal)TypeFactory.getInstance(BigDecimal.class, value);
  }

  public Object getData()
  {
    return mValue;
  }

  /** A plain number keeps no owner or transaction. */
  public void setContext(DomainOwnerInterface owner, Transaction trans, Object factoryArguments)
  {
  }

  public int intValue()
  {
    return mValue.intValue();
  }

  public long longValue()
  {
    return mValue.longValue();
  }

  public float floatValue()
  {
    return mValue.floatValue();
  }

  public double doubleValue()
  {
    return mValue.doubleValue();
  }

  /** Equal when numerically equal, so 1.0 equals 1. */
  public boolean equals(Object obj)
  {
    // compareTo ignores scale, unlike BigDecimal.equals, which holds 1.0 and 1.00 apart.
    return obj instanceof Number && mValue.compareTo(((Number)obj).mValue) == 0;
  }

  public int hashCode()
  {
    // The value is stripped so that numerically equal values hash alike: 1.0 and 1.00 both become
    // 1.
    return mValue.stripTrailingZeros().hashCode();
  }

  public String toString()
  {
    // Plain notation: 1E+3 prints as 1000.
    return mValue.toPlainString();
  }
}
