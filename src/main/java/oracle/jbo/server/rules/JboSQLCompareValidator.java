package oracle.jbo.server.rules;

import java.util.Vector;

import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.server.EntityDefImpl;

/**
 * Compares the value by an operator with the first column of the first row of a SQL query.
 */
public class JboSQLCompareValidator extends JboQueryValidator
{
  private int mOperType;

  public JboSQLCompareValidator(boolean inverse, int operType, EntityDefImpl def, String query)
  {
    // The public constructor always runs SQL; only the view object subclass passes false.
    this(inverse, operType, def, query, true);
  }

  JboSQLCompareValidator(boolean inverse, int operType, EntityDefImpl def, String query, boolean sql)
  {
    super(inverse, def, query, sql, "01301");
    mOperType = operType;
  }

  /** Null and empty values pass; with no operand (no row, or null) the rule fails. */
  public boolean validateValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;
    Vector v = fetchValues(true);
    Object operand = v.isEmpty() ? null : v.get(0);
    // A null operand fails the rule without comparing, so a query with no rows rejects every
    // non-empty value. The inner rule is not inverse, so only this rule's own inverse flag
    // applies.
    return operand != null && new JboCompareValidator(false, mOperType, operand).validateValue(value);
  }
}
