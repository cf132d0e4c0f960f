/* Stand-in for the console's metric query: target type, target name and metric name, equal by value. */
package oracle.sysman.emSDK.emd.comm;

import java.util.Objects;

public class MetricQuery
{
  final String mType;
  final String mName;
  final String mMetric;

  public MetricQuery(String targetType, String targetName, String metricName)
  {
    mType = targetType;
    mName = targetName;
    mMetric = metricName;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof MetricQuery))
      return false;
    MetricQuery q = (MetricQuery)o;
    return Objects.equals(mType, q.mType) && Objects.equals(mName, q.mName) && Objects.equals(mMetric, q.mMetric);
  }

  public int hashCode()
  {
    return Objects.hash(mType, mName, mMetric);
  }

  public String toString()
  {
    return mType + "/" + mName + "/" + mMetric;
  }
}
