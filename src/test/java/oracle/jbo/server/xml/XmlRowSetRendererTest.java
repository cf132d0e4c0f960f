/*
 * Renders the HR department view as XML through XmlRowSetRenderer over a named in-memory database.
 * One test checks tag names, the row limit and each department's nested employee rows. Another
 * runs a text-output XSLT stylesheet with a parameter over the rendered document. A third renders
 * twice and checks that a name holding markup characters is escaped once in the second output; it
 * changes a row in the shared transaction and rolls it back afterwards.
 */
package oracle.jbo.server.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.jbo.ApplicationModule;
import oracle.jbo.ViewObject;
import oracle.jbo.server.HrTables;
import oracle.xml.parser.v2.XSLStylesheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** A row set rendered as XML, its view-link accessor rows nested, and through a stylesheet with a parameter. */
public class XmlRowSetRendererTest
{
  private static final String URL = "jdbc:h2:mem:renderertest;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.start(URL);
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  @Test
  public void rendersRowsWithNestedDetailRows()
  {
    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    XmlRowSetRenderer renderer = new XmlRowSetRenderer(depts);
    renderer.setRowSetTag("Depts");
    // The cap of two leaves two DeptView elements although the query returns three departments, as
    // the stylesheet test's output shows.
    renderer.setMaxRows(2);
    Element root = renderer.getXMLDocument().getDocumentElement();
    assertEquals("Depts", root.getTagName());
    assertEquals(2, root.getElementsByTagName("DeptView").getLength());
    Element accounting = (Element) root.getElementsByTagName("DeptView").item(0);
    assertEquals("ACCOUNTING", accounting.getElementsByTagName("Dname").item(0).getTextContent());
    Element emps = (Element) accounting.getElementsByTagName("EmpView").item(0);
    // Counts the Ename elements under ACCOUNTING's first nested EmpView element; the HrTables data
    // gives two.
    assertEquals(2, emps.getElementsByTagName("Ename").getLength());
  }

  @Test
  public void printsThroughAStylesheet() throws Exception
  {
    String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:output method='text'/><xsl:param name='title'/>"
      + "<xsl:template match='/'><xsl:value-of select='$title'/>:<xsl:for-each select='/*/Row'>"
      + "<xsl:text> </xsl:text><xsl:value-of select='Dname'/></xsl:for-each></xsl:template></xsl:stylesheet>";
    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    XmlRowSetRenderer renderer = new XmlRowSetRenderer(depts);
    renderer.setRowTag("Row");
    renderer.setStylesheet(new XSLStylesheet(new ByteArrayInputStream(xsl.getBytes("UTF-8")), null));
    renderer.setStylesheetParam("title", "Departments");
    StringWriter out = new StringWriter();
    renderer.print(new PrintWriter(out));
    assertEquals("Departments: ACCOUNTING RESEARCH SALES", out.toString().trim());
  }

  @Test
  public void printsAgainWithMarkupInValuesWrittenOnce() throws Exception
  {
    ViewObject depts = am.findViewObject("DeptView1");
    depts.executeQuery();
    depts.first().setAttribute("Dname", "R&D <East>");
    try
    {
      XmlRowSetRenderer renderer = new XmlRowSetRenderer(depts);
      renderer.setRowTag("Row");
      renderer.setMaxRows(1);
      // Only the second print is checked, so escaping that built up over repeated prints would
      // show as &amp;amp;.
      renderer.print(new PrintWriter(new StringWriter()));
      StringWriter out = new StringWriter();
      renderer.print(new PrintWriter(out));
      assertTrue(out.toString(), out.toString().contains("<Dname>R&amp;D &lt;East&gt;</Dname>"));
    }
    finally
    {
      // Undoes the Dname change so the other tests see the original department names.
      am.getTransaction().rollback();
    }
  }
}
