package oracle.jbo.rules;

import java.math.BigDecimal;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.TypeFactory;

/**
 * A validator whose rule is validateValue, optionally inverted, applied to one attribute value.
 */
public abstract class JboAbstractValidator extends AbstractValidator
{
  /** Fails the values the rule accepts, and accepts the rest. */
  protected boolean mbInverse;
  /** The attribute whose value is checked (the left-hand side of the rule). */
  protected AttributeDef mLValue;

  public boolean isInverse()
  {
    return mbInverse;
  }

  public void setInverse(boolean inverse)
  {
    mbInverse = inverse;
  }

  public void setValidatingAttribute(AttributeDef attr)
  {
    mLValue = attr;
  }

  /**
   * Checks the new value; when the rule names another attribute than the context's (a row-level
   * rule on an attribute), that attribute's value in the source row is checked instead.
   */
  public void validate(JboValidatorContext ctx)
  {
    // The attribute set through setValidatingAttribute takes precedence over the inherited
    // mValidatingAttrName.
    String name = mLValue != null ? mLValue.getName() : mValidatingAttrName;
    AttributeDef ad = ctx.getAttributeDef();
    Object value = ctx.getNewValue();
    // The row's own value is read only when the rule names a different attribute than the context
    // does and the source is a Row. Otherwise the context's attribute name is reported.
    if (name != null && (ad == null || !name.equals(ad.getName())) && ctx.getSource() instanceof Row)
      value = ((Row)ctx.getSource()).getAttribute(name);
    else if (ad != null)
      name = ad.getName();
    // Inverse turns the rule round for real values only; null and empty values stay accepted.
    if (validateValue(value) == (mbInverse && value != null && value.toString().length() > 0))
      raiseException(ctx, name, value);
  }

  /**
   * Compares value with a literal turned into the value's type: numbers numerically, other
   * Comparable values (text, dates) by their compareTo, anything else by its text.
   */
  protected static int compare(Object value, Object literal)
  {
    // A domain that is not Comparable is compared by its underlying data.
    if (value instanceof DomainInterface && !(value instanceof Comparable))
      value = ((DomainInterface)value).getData();
    // Both sides become BigDecimal, whose compareTo ignores scale, so 5 and 5.00 compare equal.
    if (value instanceof java.lang.Number)
      return ((BigDecimal)TypeFactory.getInstance(BigDecimal.class, value))
               .compareTo((BigDecimal)TypeFactory.getInstance(BigDecimal.class, literal));
    if (value instanceof Comparable)
      return ((Comparable)value).compareTo(TypeFactory.getInstance(value.getClass(), literal));
    // This falls back to text order, so "10" sorts before "9".
    return value.toString().compareTo(literal.toString());
  }
}
