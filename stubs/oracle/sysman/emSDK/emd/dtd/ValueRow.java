/* Stand-in for one row of an agent metric result; an absent column reads as null. */
package oracle.sysman.emSDK.emd.dtd;

public class ValueRow
{
  private MetricResult mResult;
  private String[] mValues;

  ValueRow(MetricResult result, String[] values)
  {
    mResult = result;
    mValues = values;
  }

  public String getValue(int pos)
  {
    return pos >= 0 && pos < mValues.length ? mValues[pos] : null;
  }

  public String getValue(String column)
  {
    return getValue(mResult.findColPos(column));
  }
}
