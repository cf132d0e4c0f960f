package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Accepts the values found in the first column of a SQL query's rows.
 */
public class JboSQLListValidator extends JboQueryValidator
{
  public JboSQLListValidator(boolean inverse, EntityDefImpl def, String query)
  {
    // The public constructor always runs SQL; only the view object subclass passes false.
    this(inverse, def, query, true);
  }

  JboSQLListValidator(boolean inverse, EntityDefImpl def, String query, boolean sql)
  {
    super(inverse, def, query, sql, "01303");
  }

  /** Null and empty values pass; the list is compared as by JboListValidator. */
  public boolean validateValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;
    // Every row is read on each call. The inner list rule is not inverse, so only this rule's flag
    // applies.
    return new JboListValidator(false, fetchValues(false)).validateValue(value);
  }
}
