/* Stand-in for the console's navigation link: name, text, destination URL and named properties. */
package oracle.sysman.emSDK.nav;

import java.util.Hashtable;

public class Link implements Cloneable
{
  private String mName;
  private String mText;
  private String mDestination;
  private Hashtable mProperties = new Hashtable();

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public String getText()
  {
    return mText;
  }

  public void setText(String text)
  {
    mText = text;
  }

  public String getDestination()
  {
    return mDestination;
  }

  public void setDestination(String destination)
  {
    mDestination = destination;
  }

  public String getProperty(String name)
  {
    return (String)mProperties.get(name);
  }

  public void setProperty(String name, String value)
  {
    mProperties.put(name, value);
  }

  public Object clone()
  {
    try
    {
      Link link = (Link)super.clone();
      link.mProperties = (Hashtable)mProperties.clone();
      return link;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  public String toString()
  {
    return mText + " -> " + mDestination;
  }
}
