package oracle.jbo.server.rules;

/**
 * Accepts values between min and max, both included; a missing bound does not limit. Values are
 * compared in the value's own type (numbers numerically, dates by time, text by character).
 */
public class JboRangeValidator extends JboBaseValidator implements JbiValidator
{
  /**
   * Either bound may be null, leaving that side open.
   */
  Object mMin;
  Object mMax;

  public JboRangeValidator()
  {
    setDefaultDescription("01302");
  }

  public JboRangeValidator(boolean inverse, Object min, Object max)
  {
    this();
    mbInverse = inverse;
    mMin = min;
    mMax = max;
  }

  /** Null and empty values pass. */
  public boolean validateValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;
    // Both bounds are inclusive. With min 10 and max 20, 10 and 20 pass and 21 fails.
    return (mMin == null || compare(value, mMin) >= 0) && (mMax == null || compare(value, mMax) <= 0);
  }

  public Object getMin()
  {
    return mMin;
  }

  public void setMin(Object min)
  {
    mMin = min;
  }

  public Object getMax()
  {
    return mMax;
  }

  public void setMax(Object max)
  {
    mMax = max;
  }
}
