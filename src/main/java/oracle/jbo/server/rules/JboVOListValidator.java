package oracle.jbo.server.rules;

import oracle.jbo.server.EntityDefImpl;

/**
 * Accepts the values of the first attribute of the rows of a view object of the named view
 * definition.
 */
public class JboVOListValidator extends JboSQLListValidator
{
  public JboVOListValidator(boolean inverse, EntityDefImpl def, String viewDefName)
  {
    // False makes the inherited fetch take viewDefName as a view definition, not as SQL.
    super(inverse, def, viewDefName, false);
  }
}
