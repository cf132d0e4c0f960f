/*
 * Writes view rows of the example HR module to DOM elements with writeXML, edits the elements, and
 * reads them back with readXML or a DataSet diffgram reader. The results are checked in the view
 * and over plain JDBC. The tests cover updating and inserting rows, an attribute map and a range
 * option limiting what is written, iterator counts across writes, the bc4j-action remove marker
 * with gathered value errors, and a DTD-style definition for a self-linked row. Most tests create
 * their own view objects and remove them at the end; the first commits its changes.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;

import com.sun.java.util.collections.HashMap;
import oracle.jbo.ApplicationModule;
import oracle.jbo.Key;
import oracle.jbo.ReadXMLException;
import oracle.jbo.Row;
import oracle.jbo.RowReadXMLException;
import oracle.jbo.ViewObject;
import oracle.jbo.domain.DataCreationException;
import oracle.xml.parser.v2.DOMParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** View rows written to XML, and changes read back from XML into the rows and the database. */
public class XmlDataTest
{
  private static final String URL = "jdbc:h2:mem:xmldatatest;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.startExample(URL, "example.model.HrModule");
  }

  @AfterClass
  public static void stop()
  {
    HrTables.stop(am);
  }

  private static Row find(ViewObject vo, int empno)
  {
    Row[] r = vo.findByKey(new Key(new Object[] { Integer.valueOf(empno) }), 1);
    // findByKey gives an empty array for an absent key, and this returns null then; the remove
    // test relies on that.
    return r.length == 0 ? null : r[0];
  }

  private static Element add(Element parent, String tag, String value)
  {
    // The child is created in the parent's own document, so it can be appended; a null value
    // leaves it without text.
    Element e = parent.getOwnerDocument().createElement(tag);
    e.setTextContent(value);
    parent.appendChild(e);
    return e;
  }

  private static String query(String sql) throws Exception
  {
    // String.valueOf turns a missing row into the text "null".
    return String.valueOf(HrTables.query(URL, sql));
  }

  @Test
  public void writesRowsAndReadsAnUpdateAndAnInsertBack() throws Exception
  {
    ViewObject emps = am.findViewObject("EmpView1");
    emps.executeQuery();
    Element out = (Element) emps.writeXML(0, 0);
    assertEquals("EmpView", out.getTagName());
    // One EmpViewRow element per row; the test expects five.
    NodeList rows = out.getElementsByTagName("EmpViewRow");
    assertEquals(5, rows.getLength());
    Element smith = (Element) rows.item(0);
    assertEquals("7369", smith.getElementsByTagName("Empno").item(0).getTextContent());
    assertEquals("SMITH", smith.getElementsByTagName("Ename").item(0).getTextContent());
    // Sal's text keeps two decimals.
    assertEquals("800.00", smith.getElementsByTagName("Sal").item(0).getTextContent());

    smith.getElementsByTagName("Sal").item(0).setTextContent("900");
    Element row = add(out, "EmpViewRow", null);
    add(row, "Empno", "8000");
    add(row, "Ename", "NEW");
    add(row, "Sal", "1234.5");
    add(row, "Deptno", "30");
    // The edited SMITH element updates the existing row by its Empno, and the appended element
    // with the new key 8000 becomes a new row.
    emps.readXML(out, 0);
    assertEquals(0, new BigDecimal(900).compareTo((BigDecimal) find(emps, 7369).getAttribute("Sal")));
    assertEquals("NEW", find(emps, 8000).getAttribute("Ename"));
    // readXML changes only the module's rows; the database still holds 800.00 until the commit.
    assertEquals("800.00", query("SELECT SAL FROM EMP WHERE EMPNO = 7369"));
    am.getTransaction().commit();
    assertEquals("900.00", query("SELECT SAL FROM EMP WHERE EMPNO = 7369"));
    // SAL 1234.5 is stored as 1234.50, and the concatenation checks three columns in one query.
    assertEquals("NEW 1234.50 30", query("SELECT ENAME || ' ' || SAL || ' ' || DEPTNO FROM EMP WHERE EMPNO = 8000"));
  }

  @Test
  public void attributeMapSelectsTheAttributesWritten()
  {
    ViewObject emps = am.createViewObject("Mapped", "example.model.EmpView");
    emps.setWhereClause("Emp.DEPTNO = 10");
    emps.executeQuery();
    HashMap map = new HashMap();
    // The key is the view's element name and the value the attribute written, so each row holds
    // only Ename and no Sal.
    map.put("EmpView", "Ename");
    Element out = (Element) emps.writeXML(0, map);
    assertEquals(2, out.getElementsByTagName("EmpViewRow").getLength());
    assertEquals(0, out.getElementsByTagName("Sal").getLength());
    NodeList names = out.getElementsByTagName("Ename");
    assertEquals("CLARK", names.item(0).getTextContent());
    assertEquals("KING", names.item(1).getTextContent());

    // option 1: only the rows in the range
    emps.setRangeSize(1);
    emps.setRangeStart(1);
    // With range size 1 starting at index 1 and option 1, only the second row of department 10,
    // KING, is written.
    out = (Element) emps.writeXML(1, map);
    assertEquals(1, out.getElementsByTagName("EmpViewRow").getLength());
    assertEquals("KING", out.getElementsByTagName("Ename").item(0).getTextContent());
    emps.remove();
  }

  @Test
  public void writeXmlLeavesNoIteratorOpen()
  {
    ViewObject emps = am.createViewObject("Iterated", "example.model.EmpView");
    emps.executeQuery();
    int open = emps.getRowSetIterators().length;
    emps.writeXML(0, 0);
    emps.writeXML(0, 0);
    // Equal counts before and after two writes show that writeXML leaves no extra iterator behind.
    assertEquals(open, emps.getRowSetIterators().length);
    emps.remove();
  }

  @Test
  public void removeActionDeletesAndBadValuesAreGathered()
  {
    ViewObject emps = am.createViewObject("Removing", "example.model.EmpView");
    emps.executeQuery();
    Element out = (Element) emps.writeXML(0, 0);
    // By position in the written list, item 4 (7900) is marked for removal, item 1 (7566) gets the
    // non-numeric Sal "lots", and item 2 (7782) a new name.
    NodeList rows = out.getElementsByTagName("EmpViewRow");
    ((Element) rows.item(4)).setAttribute("bc4j-action", "remove");
    ((Element) rows.item(1)).getElementsByTagName("Sal").item(0).setTextContent("lots");
    ((Element) rows.item(2)).getElementsByTagName("Ename").item(0).setTextContent("CLARKE");
    try
    {
      emps.readXML(out, 0);
      fail();
    }
    catch (ReadXMLException e)
    {
      // Only the row with the bad value is reported, as one RowReadXMLException whose detail is a
      // DataCreationException; the other rows are still applied, as the asserts after the catch
      // show.
      assertEquals(1, e.getDetails().length);
      RowReadXMLException row = (RowReadXMLException) e.getDetails()[0];
      assertTrue(row.getMessage(), row.getMessage().contains("7566"));
      assertTrue(row.getDetails()[0] instanceof DataCreationException);
    }
    assertEquals(null, find(emps, 7900));
    assertEquals("CLARKE", find(emps, 7782).getAttribute("Ename"));
    // Undoes the removal and the rename, which readXML applied despite the error.
    am.getTransaction().rollback();
    emps.remove();
  }

  @Test
  public void badValueInADataSetDiffgramIsReported() throws Exception
  {
    DOMParser parser = new DOMParser();
    // A DataSet document: an inline schema marks NewDataSet as the data set with EmpViewRow as its
    // row element, then a diffgram carries a modified row for 7369 with an unparseable Sal.
    parser.parse(new StringReader("<NewDataSet>"
      + "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:msdata='urn:schemas-microsoft-com:xml-msdata'>"
      + "<xs:element name='NewDataSet' msdata:IsDataSet='true'><xs:complexType><xs:choice>"
      + "<xs:element name='EmpViewRow'/></xs:choice></xs:complexType></xs:element></xs:schema>"
      + "<diffgr:diffgram xmlns:diffgr='urn:schemas-microsoft-com:xml-diffgram-v1'><NewDataSet>"
      + "<EmpViewRow diffgr:id='EmpViewRow1' diffgr:hasChanges='modified'><Empno>7369</Empno><Sal>lots</Sal></EmpViewRow>"
      + "</NewDataSet><diffgr:before/></diffgr:diffgram></NewDataSet>"));
    try
    {
      // Reading the whole document into the module fails the same way readXML does, with a
      // DataCreationException nested in the row's details.
      new DotNetXmlDocumentReader(parser.getDocument()).readDataDocument(am);
      fail();
    }
    catch (ReadXMLException e)
    {
      assertTrue(((RowReadXMLException) e.getDetails()[0]).getDetails()[0] instanceof DataCreationException);
    }
    am.getTransaction().rollback();
  }

  @Test
  public void definitionOfASelfLinkedRowWithAHiddenFirstAttribute()
  {
    ViewObject emps = am.createViewObject("Peers", "test.xml.EmpPeerView");
    emps.executeQuery();
    // The definition is built from the first row with argument 1; only its last line is checked,
    // the row element's content model, which lists Deptno and the Peers link but not the first
    // attribute.
    String def = ((RowImpl) emps.first()).createXMLDefinition(1);
    assertTrue(def, def.endsWith("<!ELEMENT EmpPeerViewRow (Deptno?, Peers?)>" + System.lineSeparator()));
    emps.remove();
  }
}
