package oracle.jbo.rules;

import java.util.Vector;

/**
 * The list validator (in list, or not in list when inverse); see the server.rules class.
 */
public class JboListValidator extends oracle.jbo.server.rules.JboListValidator
{
  /**
   * This only passes the arguments on to the server.rules base class.
   */
  public JboListValidator(boolean inverse, Vector list)
  {
    super(inverse, list);
  }
}
