package oracle.jbo.server.rules;

import oracle.jbo.rules.JboValidatorInterface;

/**
 * The validator interface as the validators of this package name it.
 */
public interface JbiValidator extends JboValidatorInterface
{
}
