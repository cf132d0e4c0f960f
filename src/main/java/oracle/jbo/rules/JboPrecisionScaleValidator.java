package oracle.jbo.rules;

import java.math.BigDecimal;

import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.TypeFactory;

/**
 * Checks a value against its column's size: a number may have at most precision digits, scale of
 * them after the point (precision - scale before it); text and byte arrays at most precision
 * characters or bytes. Other values pass.
 */
public class JboPrecisionScaleValidator extends JboAbstractValidator
{
  /** The scale of an attribute that has none, which leaves the number of decimals free. */
  private static final int NO_SCALE = -127;

  private int mPrecision;
  /**
   * Without a call to setScale, only the total digit count is limited.
   */
  private int mScale = NO_SCALE;

  public JboPrecisionScaleValidator()
  {
    setDefaultDescription("01304");
  }

  public void setPrecision(int precision)
  {
    mPrecision = precision;
  }

  public void setScale(int scale)
  {
    mScale = scale;
  }

  public boolean validateValue(Object value)
  {
    // Number domains are kept as they are; other domains are checked by their data.
    if (value instanceof DomainInterface && !(value instanceof java.lang.Number))
      value = ((DomainInterface)value).getData();
    if (value instanceof java.lang.Number)
    {
      // Trailing zeros would count as digits: 1.500 has precision 4, while the stripped 1.5 has 2.
      BigDecimal bd = ((BigDecimal)TypeFactory.getInstance(BigDecimal.class, value)).stripTrailingZeros();
      // Zero passes whatever the precision and scale are.
      if (bd.signum() == 0)
        return true;
      if (mScale == NO_SCALE)
        return Math.max(bd.precision(), bd.precision() - bd.scale()) <= mPrecision;
      // With precision 5 and scale 2, 123.45 passes, but 1234.5 fails because it has 4 integer
      // digits and only 3 are allowed.
      return bd.scale() <= mScale && bd.precision() - bd.scale() <= mPrecision - mScale;
    }
    if (value instanceof String)
      return ((String)value).length() <= mPrecision;
    if (value instanceof byte[])
      return ((byte[])value).length <= mPrecision;
    return true;
  }
}
