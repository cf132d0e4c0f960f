/*
 * Feeds the resources page from an in-memory agent client. setUp registers the target, a system
 * metric and a flat pool metric, then configures a fresh resources object with an empty metric
 * cache. Metric results are cached in that Hashtable and reused until clearCache, so a metric
 * registered after the first read is seen only once the cache is cleared.
 */
package oracle.jbo.server.emd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Locale;

import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TargetMetadata;

import org.junit.Before;
import org.junit.Test;

/** The console host's agent metrics turned into the status, the pool table with its links and a pool's figures. */
public class BC4JServerResourcesTest
{
  private static final String TYPE = "oracle_bc4j";
  private EMDClient mClient;
  private BC4JServerResources mRes;

  /**
   * Registers a new empty result for target "bc4j1" under the given metric name; the tests show
   * that a later registration under the same name is the one read once the cache is cleared.
   */
  private MetricResult metric(String name, String[] columns)
  {
    MetricResult result = new MetricResult(columns);
    mClient.putMetric(new MetricQuery(TYPE, "bc4j1", name), result);
    return result;
  }

  @Before
  public void setUp()
  {
    mClient = new EMDClient();
    mClient.putTarget(TYPE, "bc4j1", new TargetMetadata("Business Components"));
    metric("BC4J System", new String[] { "Status", "TotalJVMMemoryBytes", "FreeJVMMemoryBytes" })
      .addRow(new String[] { "1\r\n", "2048000", "512000" });
    MetricResult pools = metric("Application Module Pool Info", new String[] { "Pool_Name", "Pool_Value" });
    // The pool metric is one list of name/value rows in which each pool is a block starting at its
    // "Pool Name" row; the first name carries a trailing CR.
    String[][] rows = { { "Pool Name", "hr.HrModule\r" }, { "Lifetime", "" }, { "Created", "3" }, { "Removed", "1" },
                        { "Pool Name", "sales.SalesModule" }, { "Lifetime", "" }, { "Created", "7" }, { "Removed", "2" } };
    for (int i = 0; i < rows.length; i++)
      pools.addRow(rows[i]);

    mRes = new BC4JServerResources();
    mRes.setEMDClient(mClient);
    mRes.setMetricCache(new Hashtable());
    mRes.setTargetType(TYPE);
    mRes.setTargetName("bc4j1");
    mRes.setContainingTargetType("oracle_ias");
    mRes.setContainingTargetName("as1");
    mRes.setLocale(Locale.ENGLISH);
  }

  @Test
  public void showsStatusPoolTableAndPoolFigures()
  {
    assertEquals("Up", mRes.getStatus());
    assertEquals("2048.0", mRes.getTotalJVMMem());
    assertEquals("Business Components", mRes.getTargetTypeLabel());

    LinkTables table = mRes.getAppModuleTable();
    assertEquals(2, table.getRowCount());
    assertArrayEquals(new String[] { "Id", "Name", "Pool Information", "Session Information" }, table.getColumnNames());
    // Ids count pools from 1 in metric order, so the second pool, in row 1, has Id "2".
    assertEquals("2", table.getDataAt(1, 0));
    assertEquals("sales.SalesModule", table.getDataAt(1, 1));
    // Only the Pool Information column links, to the pool page with its help id and the pool's
    // name; the name column has no URL.
    assertEquals("/emd/console/ias/oracle_bc4j/appmod$ctxName1=as1$ctxType1=oracle_ias$target=bc4j1$type=oracle_bc4j"
                 + "?&helpid=bc4j_appmodulepool.html&PoolName=sales.SalesModule", table.getUrlAt(1, 2));
    assertEquals(null, table.getUrlAt(1, 1));

    // the chosen pool's block starts after its "Pool Name" row; a trailing CR in the name is dropped
    mRes.setAppModulePoolName("sales.SalesModule\r");
    TwoDDataSource life = mRes.getAppModuleLifetimeData();
    assertEquals("Created", life.getDataAt(0, 0));
    // The "Lifetime" row with no value is not among the data, so row 0 is "Created" and row 1
    // holds the "Removed" value 2 of the second pool.
    assertEquals("2", life.getDataAt(1, 1));
  }

  @Test
  public void failedQueriesShowUnavailableAndResultsStayCachedUntilCleared()
  {
    // No listening-port metric is registered, so the port reads as "Unavailable".
    assertEquals("Unavailable", mRes.getListeningPort());
    mRes.setTargetName("gone");
    // An unknown target gives no status, shown as Down with the red light.
    assertEquals("Down", mRes.getStatus());
    assertEquals("/emd/images/trafficRed.gif", mRes.getStatusLight());

    mRes.setTargetName("bc4j1");
    assertEquals("Up", mRes.getStatus());
    // A status of 0 is registered, but the status stays Up until clearCache, because the first
    // result is still cached.
    metric("BC4J System", new String[] { "Status" }).addRow(new String[] { "0" });
    assertEquals("Up", mRes.getStatus());
    mRes.clearCache();
    assertEquals("Down", mRes.getStatus());
  }

  @Test
  public void viewObjectTableShowsTheChosenPoolsFieldsUnderTheirColumns()
  {
    metric("ViewObjects Contents", new String[] { "am_name", "am_pool_name", "instance_index", "vo_name",
                                                  "vo_sql_clause", "vo_range_size" })
      .addRow(new String[] { "HrModule", "hr.HrModule", "1", "DeptView1", "SELECT * FROM DEPT", "10" });
    mRes.setAppModulePoolName("hr.HrModule");
    mRes.setInstanceIndex("1");
    // another user's console chooses another instance
    new BC4JServerResources().setInstanceIndex("2");

    // Rows are picked by the pool name and instance index set on mRes, so the other object's index
    // has no effect here.
    LinkTables table = mRes.getViewObjects();
    assertEquals(1, table.getRowCount());
    assertEquals("DeptView1", table.getDataAt(0, 1));
    // Columns follow the fields after the module and pool names: name in 1, SQL in 3, range size
    // in 4.
    assertEquals("SELECT * FROM DEPT", table.getDataAt(0, 3));
    assertEquals("10", table.getDataAt(0, 4));
  }
}
