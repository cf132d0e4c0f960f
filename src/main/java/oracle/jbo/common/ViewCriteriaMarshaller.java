package oracle.jbo.common;

import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.svcmsg.ResponseValues;

/**
 * Puts a view criteria into a response (operation 4335). Int values: each row's conjunction.
 * Boolean values: criteria for query, use format hint, then each row's upper-columns flag.
 * Object values: each row's criteria values.
 */
public class ViewCriteriaMarshaller
{
  /** The response for vc, or null when there is no criteria. */
  public static ResponseValues toSvcMsgResp(ViewCriteria vc, String name)
  {
    if (vc == null)
      return null;
    int n = vc.size();
    int[] conj = new int[n];
    // Two leading flags belong to the whole criteria, then one per row: row i's upper-columns flag
    // sits at i + 2. For example, 3 rows give 3 conjunctions, 5 flags and 3 value arrays.
    boolean[] flags = new boolean[n + 2];
    Object[] vals = new Object[n];
    flags[0] = vc.isCriteriaForQuery();
    flags[1] = vc.isUseAttributeFormatHint();
    for (int i = 0; i < n; i++)
    {
      ViewCriteriaRow row = (ViewCriteriaRow)vc.get(i);
      // Each row's values are copied by attribute index into an array of their own.
      Object[] v = new Object[row.getAttributeCount()];
      for (int j = 0; j < v.length; j++)
        v[j] = row.getAttribute(j);
      conj[i] = row.getConjunction();
      flags[i + 2] = row.isUpperColumns();
      vals[i] = v;
    }
    return new SvcMsgResponseValues(4335, name).setIntValues(conj).setBooleanValues(flags).setObjectValues(vals);
  }
}
