package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;

import oracle.jbo.ApplicationModule;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rows of an entity and a view object defined with UseGlueCode are instances of generated "__Glue__" classes. */
public class GlueCodeTest
{
  private static final String URL = "jdbc:h2:mem:gluetest;DB_CLOSE_DELAY=-1";
  private static ApplicationModule am;

  @BeforeClass
  public static void start() throws Exception
  {
    am = HrTables.startExample(URL, "test.glue.GlueModule");
  }

  @AfterClass
  public static void stop()
  {
    // Discards the test's pending changes before disconnecting.
    am.getTransaction().rollback();
    HrTables.stop(am);
  }

  @Test
  public void rowsReadAndWriteThroughGeneratedGlueClasses()
  {
    ViewObject emps = am.findViewObject("EmpView1");
    emps.executeQuery();
    ViewRowImpl row = (ViewRowImpl) emps.first();
    EntityImpl emp = row.getEntity(0);
    assertEquals("test.glue.EmpViewRowImpl__Glue__", row.getClass().getName());
    assertEquals("test.glue.EmpImpl__Glue__", emp.getClass().getName());
    assertSame(emp.getClass(), EntityDefImpl.findDefObject("test.glue.Emp").getRowClass());
    assertSame(row.getClass(), ((ViewObjectImpl) emps).getViewDef().getRowClass());

    // typed getters (Empno, Ename, Deptno) and the default branch for Sal, which has none in the entity
    assertEquals(Integer.valueOf(7369), row.getAttribute("Empno"));
    assertEquals("SMITH", row.getAttribute("Ename"));
    assertEquals(0, new BigDecimal(800).compareTo((BigDecimal) row.getAttribute("Sal")));
    // Index 3 is Deptno in the entity, so this typed access reads the same value as the view's
    // Deptno.
    assertEquals(Integer.valueOf(20), emp.getAttribute(3));

    // the view row's setSal doubles; Ename falls to the entity's setEname, which upper-cases
    row.setAttribute("Sal", new BigDecimal(500));
    row.setAttribute("Ename", "smythe");
    emp.setAttribute(3, Integer.valueOf(30));
    // 500 doubled by the view row's setSal gives 1000.
    assertEquals(0, new BigDecimal(1000).compareTo((BigDecimal) row.getAttribute("Sal")));
    assertEquals("SMYTHE", row.getAttribute("Ename"));
    assertEquals(Integer.valueOf(30), row.getAttribute("Deptno"));
  }
}
