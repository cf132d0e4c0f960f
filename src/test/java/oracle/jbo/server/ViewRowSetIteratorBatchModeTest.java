package oracle.jbo.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import oracle.jbo.ApplicationModule;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.JboException;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowSetListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An iterator's range prepared for a batch of service messages, as a remote client's request does. */
public class ViewRowSetIteratorBatchModeTest
{
  private static final String URL = "jdbc:h2:mem:batchmode;DB_CLOSE_DELAY=-1";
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
  public void eventsStillFireAfterAPreparationWhoseQueryFailed()
  {
    ViewObjectImpl emps = (ViewObjectImpl) am.createViewObject("BatchEmps", "test.hr.EmpView");
    emps.setWhereClause("NOSUCH = 1");
    try
    {
      emps.getDefaultRowSet().getDefaultRowSetIterator().prepareRangeForBatchMode(true, -1, 0, 10, false);
      fail();
    }
    catch (JboException e)
    {
    }
    emps.setWhereClause(null);
    emps.executeQuery();
    final List<String> events = new ArrayList<>();
    emps.addListener(new RowSetListener()
    {
      public void rangeRefreshed(RangeRefreshEvent e) {}
      public void rangeScrolled(ScrollEvent e) {}
      public void rowInserted(InsertEvent e) { events.add("inserted"); }
      public void rowDeleted(DeleteEvent e) {}
      public void rowUpdated(UpdateEvent e) {}
      public void navigated(NavigationEvent e) {}
    });
    Row r = emps.createRow();
    r.setAttribute("Empno", Integer.valueOf(8400));
    emps.insertRow(r);
    assertTrue(events.contains("inserted"));
    am.getTransaction().rollback();
    emps.remove();
  }
}
