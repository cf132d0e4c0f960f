package oracle.jbo.client;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.JboException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The named application module configurations of a project, read from its configuration file
 * (&lt;package path&gt;/common/bc4j.xcfg). Each AppModuleConfig element has a name attribute; its
 * other attributes and the text of its child elements are the properties, e.g.
 * &lt;AppModuleConfig name="AppModuleLocal"&gt;&lt;DeployPlatform&gt;LOCAL&lt;/DeployPlatform&gt;...
 */
public class Configuration
{
  private Hashtable mConfigs = new Hashtable();

  /** The class path resource name of the configuration file of the given package. */
  public static String buildConfigurationFileNameFromClassPath(String packageName)
  {
    // Example: package "my.app" gives "my/app/common/bc4j.xcfg", and a null or empty package gives
    // "common/bc4j.xcfg".
    String path = (packageName == null || packageName.length() == 0) ? "" : packageName.replace('.', '/') + "/";
    return path + "common/bc4j.xcfg";
  }

  public void loadFromClassPath(String fileName)
  {
    // The context loader comes first, and the class's own loader is used only when none is set.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = Configuration.class.getClassLoader();
    InputStream in = cl.getResourceAsStream(fileName);
    if (in == null)
      throw new JboException("Configuration file " + fileName + " not found in the class path");
    try
    {
      try
      {
        NodeList cfgs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getDocumentElement().getElementsByTagName("AppModuleConfig");
        for (int i = 0; i < cfgs.getLength(); i++)
        {
          Element cfg = (Element)cfgs.item(i);
          Hashtable props = new Hashtable();
          NamedNodeMap attrs = cfg.getAttributes();
          for (int j = 0; j < attrs.getLength(); j++)
            props.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
          // name is the key of the configuration, so it is not kept among the properties.
          props.remove("name");
          // Child elements come after the attributes, so a child of the same name overrides the
          // attribute.
          for (Node n = cfg.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
              props.put(n.getNodeName(), n.getTextContent().trim());
          // A later configuration with the same name replaces an earlier one, even one from
          // another file.
          mConfigs.put(cfg.getAttribute("name"), props);
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (JboException e)
    {
      // This is rethrown as it is so that it is not wrapped in a second JboException.
      throw e;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  /** The properties of the named configuration; throws if the loaded files do not define it. */
  public Hashtable getConfiguration(String name)
  {
    Hashtable props = (Hashtable)mConfigs.get(name);
    if (props == null)
      throw new JboException("Configuration " + name + " not found");
    return props;
  }
}
