/*
 * Checks where a framework property's value comes from: an environment table passed in wins over
 * the system property, which wins over the global properties, which win over the built-in default,
 * here null for the connection parameters.
 */
package oracle.jbo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class PropertyMetadataTest
{
  private static final PropertyMetadata PM = PropertyMetadata.INTERNAL_CONNECTION_PARAMS;

  @After
  public void clear()
  {
    // Both the system and the global setting are cleared after each test, so the next one starts
    // from the default again.
    System.clearProperty(PM.pName);
    MOMProperties.setProperty(PM.pName, null);
  }

  @Test
  public void environmentBeatsSystemBeatsGlobalBeatsDefault()
  {
    Hashtable env = new Hashtable();
    assertNull(PM.getProperty(env));
    MOMProperties.setProperty(PM.pName, "jdbc:global");
    assertEquals("jdbc:global", PM.getProperty(env));
    System.setProperty(PM.pName, "jdbc:system");
    assertEquals("jdbc:system", PM.getProperty(env));
    env.put(PM.pName, "jdbc:env");
    assertEquals("jdbc:env", PM.getProperty(env));
    // Without an environment table the lookup starts at the system property.
    assertEquals("jdbc:system", PM.getProperty());
  }

  @Test
  public void defaultsWhenUnset()
  {
    assertEquals("Oracle", PropertyMetadata.PN_SQLBUILDERIMPL.getProperty());
    assertEquals("pessimistic", JboEnvUtil.getProperty("jbo.locking.mode"));
    assertEquals("global", JboEnvUtil.getProperty("jbo.ejb.txntype"));
  }
}
