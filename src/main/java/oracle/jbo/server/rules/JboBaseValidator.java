package oracle.jbo.server.rules;

import oracle.jbo.rules.JboAbstractValidator;

/**
 * Base of the validators of this package; the rule, inverse flag and validating attribute come
 * from JboAbstractValidator.
 */
public abstract class JboBaseValidator extends JboAbstractValidator
{
}
