/* Stand-in for the console's client of the monitoring agent: answers from targets and metrics the host puts in. */
package oracle.sysman.emSDK.emd.comm;

import java.util.Hashtable;

import javax.servlet.ServletContext;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TargetMetadata;

public class EMDClient
{
  private Hashtable mTargets = new Hashtable();
  private Hashtable mMetrics = new Hashtable();

  /** The one client of the web application, kept in its context. */
  public static EMDClient createLocalEMDClient(ServletContext context)
  {
    String key = EMDClient.class.getName();
    EMDClient client = (EMDClient)context.getAttribute(key);
    if (client == null)
    {
      client = new EMDClient();
      context.setAttribute(key, client);
    }
    return client;
  }

  public void putTarget(String type, String name, TargetMetadata md)
  {
    mTargets.put(type + "/" + name, md);
  }

  public void putMetric(MetricQuery query, MetricResult result)
  {
    mMetrics.put(query, result);
  }

  public TargetMetadata getTargetMetadata(String type, String name)
    throws NoSuchTargetException, CommException
  {
    TargetMetadata md = (TargetMetadata)mTargets.get(type + "/" + name);
    if (md == null)
      throw new NoSuchTargetException(type + "/" + name);
    return md;
  }

  /** refresh asks the agent to collect anew; the values put in here are always current. */
  public MetricResult getMetric(MetricQuery query, boolean refresh)
    throws NoSuchTargetException, NoSuchMetricException, MetricGetException, CommException
  {
    getTargetMetadata(query.mType, query.mName);
    MetricResult result = (MetricResult)mMetrics.get(query);
    if (result == null)
      throw new NoSuchMetricException(query.toString());
    return result;
  }
}
