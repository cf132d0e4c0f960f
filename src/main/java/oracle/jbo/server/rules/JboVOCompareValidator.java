package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Compares the value by an operator with the first attribute of the first row of a view object
 * of the named view definition.
 */
public class JboVOCompareValidator extends JboSQLCompareValidator
{
  public JboVOCompareValidator(boolean inverse, int operType, EntityDefImpl def, String viewDefName)
  {
    // False makes the inherited fetch take viewDefName as a view definition, not as SQL.
    super(inverse, operType, def, viewDefName, false);
  }
}
