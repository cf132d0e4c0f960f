/* Stand-in for the agent's description of a target: its display label and its properties. */
package oracle.sysman.emSDK.emd.dtd;

import java.util.Hashtable;

public class TargetMetadata
{
  private String mLabel;
  private Hashtable mProperties = new Hashtable();

  public TargetMetadata(String displayLabel)
  {
    mLabel = displayLabel;
  }

  public String getDisplayLabel()
  {
    return mLabel;
  }

  public void setProperty(String name, String value)
  {
    mProperties.put(name, value);
  }

  public String getProperty(String name)
  {
    return (String)mProperties.get(name);
  }
}
