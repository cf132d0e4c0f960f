package oracle.jbo.server;

import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewObject;

/**
 * Turns a view criteria into a where clause fragment for a view object's query. The SQL builder
 * is the default adapter; another one can be named by a property or set on the view object.
 */
public interface ViewCriteriaAdapter
{
  /**
   * @return the where clause fragment for the criteria, or null when it adds nothing
   */
  public String getViewCriteriaClause(ViewObject vo, ViewCriteria vc);
}
