package oracle.jbo.rules;

/**
 * The range validator (between, or not between when inverse); see the server.rules class.
 */
public class JboRangeValidator extends oracle.jbo.server.rules.JboRangeValidator
{
  public JboRangeValidator(boolean inverse, Object min, Object max)
  {
    super(inverse, min, max);
  }
}
