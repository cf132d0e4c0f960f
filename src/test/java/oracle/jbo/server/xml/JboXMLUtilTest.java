package oracle.jbo.server.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.util.collections.ArrayList;

import java.io.File;

import oracle.jbo.mom.xml.DefElementImpl;

import org.junit.Test;

public class JboXMLUtilTest
{
  /** main serialises the definition found on the classpath; createXMLFromSerFile reads it back. */
  @Test
  public void serialisesDefinitionAndReadsItBack() throws Exception
  {
    // written beside the definition file, so that it is on the classpath too
    File dir = new File(getClass().getResource("Dept.xml").toURI()).getParentFile();
    File ser = new File(dir, "Dept.ser");
    try
    {
      // Arguments: the definition's name, then the output file.
      JboXMLUtil.main(new String[] { "oracle.jbo.server.xml.Dept", ser.getPath() });
      assertTrue(ser.exists());

      // This is read back as a classpath resource, not from the file path.
      DefElementImpl root = new JboXMLUtil().createXMLFromSerFile("/oracle/jbo/server/xml/Dept.ser");
      assertEquals("Entity", root.getTagName());
      assertEquals("Dept", root.readString("Name"));
      ArrayList attrs = root.getSimilarChildrenList("Attribute");
      assertEquals(2, attrs.size());
      // Attributes keep the file's order: the key first, DNAME second.
      assertEquals("DNAME", ((DefElementImpl)attrs.get(1)).readString("ColumnName"));
      assertTrue(((DefElementImpl)attrs.get(0)).readBoolean("PrimaryKey"));
    }
    finally
    {
      // Deleted even on failure, so that a stale Dept.ser cannot pass the exists check next run.
      ser.delete();
    }
  }
}
