package oracle.jbo.rules;

/**
 * A rule that an attribute value or a whole row must satisfy.
 */
public interface JboValidatorInterface
{
  /** Checks the context's new value; throws a JboException when the rule fails. */
  void validate(JboValidatorContext ctx);

  /** True when the value satisfies the rule. */
  boolean validateValue(Object value);

  /**
   * Describes the rule; the validators shown set a default one in their constructors.
   */
  String getDescription();

  void setDescription(String description);
}
