/*
 * Runs range validators through validate with a context holding the value, expecting a
 * ValidationException carrying the rule's message id on failure; bounds given as text are compared
 * with integer, decimal and long values.
 */
package oracle.jbo.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.jbo.ValidationException;
import org.junit.Test;

/** A RangeValidationBean as EntityDefImpl builds it (MinValue, MaxValue text), run through validate. */
public class JboRangeValidatorTest
{
  private static void check(JboValidatorInterface v, Object value)
  {
    v.validate(new JboValidatorContext(121, "row", "model.Emp", null, null, value));
  }

  @Test
  public void valueInRangePassesAndOutOfRangeFails()
  {
    // 10 passes because both bounds are included, and the decimal 19.5 lies inside.
    JboRangeValidator between = new JboRangeValidator(false, "10", "20");
    check(between, new Integer(10));
    check(between, new java.math.BigDecimal("19.5"));
    try
    {
      check(between, new Long(21));
      fail("21 is outside 10..20");
    }
    catch (ValidationException e)
    {
      assertEquals("01302", e.getErrorCode());
    }
  }

  @Test
  public void inverseRangeRejectsValuesInside()
  {
    JboRangeValidator notBetween = new JboRangeValidator(true, "10", "20");
    check(notBetween, new Integer(5));
    // A null value passes the inverted rule too.
    check(notBetween, null);
    try
    {
      // 15 lies inside the range, so the inverted rule throws.
      check(notBetween, new Integer(15));
      fail("15 is inside 10..20");
    }
    catch (ValidationException e)
    {
    }
  }
}
