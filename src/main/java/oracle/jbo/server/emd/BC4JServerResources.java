/*
 * Gives a monitoring console the data about one target that it reads as metrics through an
 * EMDClient. Results are cached per MetricQuery in a Hashtable the caller supplies. The setters
 * for target, locale and containing target must run before the getters, because every query and
 * URL is built from those fields. Status and memory getters read the first row of a metric. The
 * table getters return anonymous TwoDDataSource or LinkTables objects, which look up each cell
 * only when it is asked for. Drill-down pages share mutable state: setAppModulePoolName,
 * setInstanceIndex, setVOName and setAMName pick the selection. A row-count method then fetches
 * the metric into a field and records the first matching row. The matching data method adds the
 * requested row to that index, so each count must run before its data calls.
 */
package oracle.jbo.server.emd;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TargetMetadata;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emSDK.nav.Link;

/**
* This class is where calculation related to the BC4J System
* takes place.
* Some of the functions help setting up tables.
**/

public class BC4JServerResources implements Constants
{
  public static final int UP = 1;
  public static final int DOWN = 0;
  public static final int UNKNOWN = -1;

  /**
   * Column type codes handed to LinkTables.setColumnType by the link-table builders; TYPE_NUMBER
   * is 1, the same code getCommonData gives its second column.
   */
  private int TYPE_TEXT = 0;
  private int TYPE_LINK = 100;
  private int TYPE_NUMBER = 1;

  public static int appNum = 0;

  private EMDClient client;
  /**
   * Keyed by MetricQuery; when it stays null, getMetric calls the client on every request and
   * nothing is stored.
   */
  private Hashtable metricCache;

  private String targetType;
  private String targetName;
  private Locale locale;
  /**
   * Filled on the first successful getTargetMetadata call and kept from then on; a later
   * setTargetName or setTargetType does not clear it.
   */
  private TargetMetadata targetMetadata;

  /**
   * Both containing-target fields go into every console URL through generateURLParams; when they
   * are unset, the text "null" is appended in their place.
   */
  private String containingTargetName;
  private String containingTargetType;
 
  /**
   * Pool names in metric row order, refilled by getAppModuleNumber; getAppModuleName(i) indexes
   * into it, so a row count must come before any name lookup.
   */
  private Vector appName = new Vector();
  
  /**
   * One more than the row of the selected pool's "Pool Name" entry in the pool-info metric, as
   * returned by getAppIndex: -1 when not found, 0 when the metric is missing. The section getters
   * add fixed offsets to it.
   */
  private int cAppIndex=-1;
  private String cAppPoolName;
  private String cAppModName;
  /**
   * First row of appModResult whose pool matches; it is set only while -1, and
   * setAppModulePoolName puts it back to -1 so the next count scans again.
   */
  private int cAppModIndex=-1;
  /**
   * First matching row in voResult, reset by setInstanceIndex and recorded by getViewObjectNumber.
   */
  private int cViewIndex=-1;
  /**
   * First matching row in voAttrResult, reset by setVOName and recorded by getVOAttrNumber.
   */
  private int cViewAttrIndex=-1;
  /**
   * Written by getAppModuleInstanceNumber and also by getRTNumber, so a runtime row count between
   * an instance count and getAppModuleInstanceData changes which result the instance data comes
   * from.
   */
  private MetricResult appModResult;
  /**
   * Instance index as a string; getViewObjectNumber compares it with each row's "instance_index"
   * value as text.
   */
  private String instIndex;  
  private MetricResult voResult;
  private MetricResult voAttrResult;
  private String cViewName;
  
  /**
   * Sets the EMDClient that this class will use.
   **/
  public void setEMDClient(EMDClient c)
  {
    client = c;
  }

  /**
   * Sets the Hashtable that will be used to cache data.  
   * @param mc The cache that will be used to store metric information
   **/
  public void setMetricCache(Hashtable mc)
  {
    metricCache = mc;
  }

  /**
   * Sets the target type that data will be retrieved from.
   * @param type Target type
   **/
  public void setTargetType(String type)
  {
    targetType = type;
  }
  
  /**
   * Sets the target name that data will be retrieved from.
   * @param name Target name
   **/
  public void setTargetName(String name)
  {
    targetName = name;
  }

  /**
   * Sets the locale that will be used for retrieving display labels.
   * @param l Locale
   **/
  public void setLocale(Locale l)
  {
    locale = l;
    // The same locale is handed to GetResource, through which both getLabel overloads resolve
    // their labels.
    GetResource.setLocale(l);
  }

  /** 
   * Sets the containing instance target name
   * which is passed along in the generated console URLs.
   */
  public void setContainingTargetName(String targetName)
  { 
    containingTargetName = targetName;
  }

  /** 
   * Sets the containing instance target type
   * which is passed along in the generated console URLs.
   */
  public void setContainingTargetType(String targetType)
  { 
    containingTargetType = targetType;
  }

  /**
   * Gets the target name.
   **/
  public String getTargetName()
  {
    return targetName;
  }

  /**
   * Gets the target type.
   **/
  public String getTargetType()
  {
    return targetType;
  }

  /**
   * Flush the cached data to get latest data, so the subsequent
   * query for the data will call EMDClient.
   **/
  public void clearCache()
  {
    // Requires a non-null cache from setMetricCache. Every later getMetric call goes back to the
    // client.
    metricCache.clear();
  }

  /**
    * Retrieves a timestamp.
    * @return timestamp
    **/
   public String getTimestamp()
   {
     // The date is in FULL style and the time in LONG style, formatted with the JVM default locale
     // rather than the locale field.
     return DateFormat.getDateTimeInstance(
     DateFormat.FULL, DateFormat.LONG).format(new Date());
   }

  /**
   * Retrieves a display label based on the nls
   * resource bundle.
   **/
  public String getLabel(String resourceKey)
  {
    return GetResource.getLabel(resourceKey);
  }

  /**
   * Retrieves a display label with parameters based on the nls
   * resource bundle.
   **/
  public String getLabel(String key, Object[] parameters)
  {
    return GetResource.getLabel(key, parameters);
  }

  /**
   * Gets a metric result.
   * @param query MetricQuery to execute
   * @return MetricResult returned by EMDClient
   **/
  private MetricResult getMetric(MetricQuery query)
  {
    MetricResult result = null;
    // Each getMetric(String) call builds a new MetricQuery, so a cache hit depends on how
    // MetricQuery implements equals and hashCode.
    if (metricCache != null) 
    {
      result = (MetricResult)metricCache.get(query);
    }
    if(result == null) 
    {
      // Each of the four client exceptions is printed to System.err and turned into null, so
      // callers cannot tell a failure from missing data. Nothing is cached on failure, so the next
      // call asks the client again.
      try
      {
        result = client.getMetric(query, true);
      } 
      catch (NoSuchTargetException ex)
      {
        System.err.println(ex);
        return null; 
      }
      catch (NoSuchMetricException ex)
      {
        System.err.println(ex);
        return null; 
      }
      catch (MetricGetException ex)
      {
        System.err.println(ex);
        return null; 
      }
      catch (CommException ex)
      {
        System.err.println(ex);
        return null; 
      }
      // Only a result the client returned is stored. It is stored before the value-rows check, so
      // a cached result without rows keeps yielding null below.
      if (metricCache != null)
        metricCache.put(query,result);
    }
    // Callers only test for null before calling getValueRows(), so a result with no row vector is
    // reported as no result at all.
    if(result.getValueRows() == null)
      return null;

    return result;
  }

  /**
   * Gets a metric result.
   * @param metricName Name of Metric
   * @return MetricResult returned by EMDClient
   **/
  private MetricResult getMetric(final String metricName)
  {
    // The query is built from the current targetType and targetName, so both setters must have run
    // first.
    return getMetric(new MetricQuery(targetType, targetName, metricName));
  }

  /**
   * This method determines the status of the target -- UP or DOWN -- and
   * returns the UP label or DOWN label respectively.
   * It uses ValueRow to retrieve data returned
   * by MetricResult. The status of the target can be UP if the
   * EMDClient successfully returns a MetricResult.
   * @return a String of UP or DOWN
   **/
  public String getStatus()
  {
    // The value is trimmed at the first carriage return and must then equal "1" to report UP. Any
    // other value, or an exception such as an empty row vector or a null Status (removeCR returns
    // null, and equals then throws), gives the DOWN label.
    MetricResult metric = getMetric("BC4J System");
    if (metric == null)
      return getLabel("DOWN");

    try
    {
      ValueRow vr = (ValueRow) metric.getValueRows().elementAt(0);
      String str = vr.getValue("Status");
      if(removeCR(str).equals("1"))
        return getLabel("UP");
      else
        return getLabel("DOWN"); 
    } catch (Exception e) {
      return getLabel("DOWN");
    }
  }

  /**
   * Returns a string for a green light image if a metric is
   * returned.  A red light image is returned if no metric is
   * returned.
   * @return a file path and name of a image (HTTP API naming scheme)
   **/
  public String getStatusLight()
  {
    // Only checks whether the metric came back, not its Status value, so the light can be green
    // while getStatus reports DOWN.
    MetricResult metric = getMetric("BC4J System");
    if (metric == null)
      return "/emd/images/trafficRed.gif";
    else
      return "/emd/images/trafficGreen.gif";
    
  }

  /**
   * Gets the ListeningPort from the Configuration metric.
   * If getMetric returns null, then a string UNKNOWN label is returned.
   * It uses ValueRow to retrieve data returned
   * by MetricResult. 
   * @return ListeningPort in String format
   **/
  public String getListeningPort()
  {
    String name = "Configuration";
    MetricResult metric = getMetric(name);
    String port = "";
    if (metric == null)
      return getLabel("UNKNOWN");

    // The first row is taken without a size check, and the port text is returned untrimmed.
    ValueRow vr = (ValueRow) metric.getValueRows().elementAt(0);
    port = vr.getValue("ListeningPort");

    return port;
  }

  /**
   * Gets the approximate number of TotalJVMMemoryBytes (kilobytes) from the BC4J System metric.
   * If getMetric returns null, then a string UNKNOWN label is returned.
   * It uses ValueRow to retrieve data returned
   * by MetricResult. 
   * @return TotalJVMMemory in String format
   **/
  public String getTotalJVMMem()
  {
    String name = "BC4J System";
    MetricResult metric = getMetric(name);
    String totalMemBytes = "";
    float size;
    if (metric == null)
      return getLabel("UNKNOWN");

    ValueRow vr = (ValueRow) metric.getValueRows().elementAt(0);
    totalMemBytes = vr.getValue("TotalJVMMemoryBytes");
    // Bytes are divided by 1000, not 1024: "2048000" becomes 2048.0. A value that is not numeric
    // throws NumberFormatException out of this method.
    size = (float)(Float.parseFloat(totalMemBytes)/1000.0);
    return String.valueOf(size);
  }

  /**
   * Gets the approximate number of FreeJVMMemoryBytes (kilobytes) from the BC4J System metric.
   * If getMetric returns null, then a string UNKNOWN label is returned.
   * It uses ValueRow to retrieve data returned
   * by MetricResult. 
   * @return FreeJVMMemoryBytes in String format
   **/
  public String getFreeJVMMem()
  {
    String name = "BC4J System";
    MetricResult metric = getMetric(name);
    String FreeMemBytes = "";
    float size;
    if (metric == null)
      return getLabel("UNKNOWN");

    ValueRow vr = (ValueRow) metric.getValueRows().elementAt(0);
    FreeMemBytes = vr.getValue("FreeJVMMemoryBytes");
    // Same conversion as getTotalJVMMem: "512000" gives "512.0".
    size = (float)(Float.parseFloat(FreeMemBytes)/1000.0);
    return String.valueOf(size);
  }

  /**
   * Retrieves the TargetMetadata for the corresponding target name
   * and target type. The client is only called when the metadata
   * has not been loaded yet.
   **/
  private TargetMetadata getTargetMetadata()
  {
    // Fetched once; a failed fetch returns null without storing anything, so the next call tries
    // again.
    if (targetMetadata == null)
    {
      try
      {
        targetMetadata = client.getTargetMetadata(getTargetType(),
          getTargetName());
      } catch (NoSuchTargetException ex) {
        System.err.println(ex);
        return null;
      } catch (CommException ex) {
        System.err.println(ex);
        return null;
      }
    }
    return targetMetadata;
  }

  /**
   * Returns the target type label of this target.
   **/
  public String getTargetTypeLabel()
  {
    TargetMetadata md = getTargetMetadata();
    if (md == null)
      return getLabel("UNKNOWN");
    else
      return md.getDisplayLabel();
  }


  public Link getAppModLink()
  {
    // Each console link is a fixed path followed directly by the '$'-separated parameters from
    // generateURLParams.
    Link link = new Link();
    link.setText(getLabel("APP_MOD_TITLE"));
    link.setDestination("/emd/console/ias/oracle_bc4j/appmod"+generateURLParams());
    return link;
  }

  public Link getSessionLink()
  {
    Link link = new Link();
    link.setText(getLabel("SESSION_TITLE"));
    link.setDestination("/emd/console/ias/oracle_bc4j/session"+generateURLParams());
    return link;     
  }

  public Link getBc4jRuntimeParametersLink()
  {
    Link link = new Link();
    link.setText(getLabel("BC4J_RT_PARAS"));
    // The help id is appended after the parameters as "?&helpid=...", the same form
    // getAppModLinkName and getSessionLinkName use.
    link.setDestination("/emd/console/ias/oracle_bc4j/runtime"+generateURLParams()+"?"+"&helpid=bc4j_runtimeparams.html");
    return link;
  }

  public Link getJavaRuntimeParametersLink()
  {
    Link link = new Link();
    link.setText(getLabel("JAVA_RT_PARAS"));
    link.setDestination("/emd/console/ias/oracle_bc4j/javart"+generateURLParams()+"?"+"&helpid=bc4j_runtimeparams.html");
    return link;
  }

  public String getStopServerURL()
  {
    // The "event" value tells the console page which action to run; stopServer and restartServer
    // below only print a message.
    return "/emd/console/ias/oracle_bc4j/bc4j"+generateURLParams()+"?event=stopserver";
  }

  public String getRestartServerURL()
  {
    return "/emd/console/ias/oracle_bc4j/bc4j"+generateURLParams()+"?event=restartserver";
  }

  private String generateURLParams()
  {
    StringBuffer params = new StringBuffer();
    // Builds "$ctxName1=A$ctxType1=B$target=C$type=D" with no leading separator, so it is glued
    // onto the path segment. For example, the target "t1" of type "oracle_bc4j" contributes
    // "$target=t1$type=oracle_bc4j".
    params.append("$ctxName1=").append(containingTargetName)
          .append("$ctxType1=").append(containingTargetType)
          .append("$target=").append(getTargetName())
          .append("$type=").append(getTargetType());
    return params.toString();
  }

  public void stopServer()
  {
    // Writes to standard output only; nothing is sent through the client.
    System.out.println("Stopping server...");
  }

  public void restartServer()
  {
    System.out.println("Restarting server...");
  }

  public void setAppModulePoolName(String name)
  {
    // A null name leaves the previous selection and indexes unchanged.
    if (name ==null) return;
    cAppPoolName = removeCR(name);
    // getAppIndex fetches the pool-info metric now, so the index reflects the cache at the time
    // the name is set.
    cAppIndex = getAppIndex(cAppPoolName);
    // Cleared so the next getAppModuleInstanceNumber records the first row of the new pool.
    cAppModIndex = -1;
  }

  /**
   * Cuts the string off at the first carriage return.
   **/
  public String removeCR(String string)
  {
    // idx starts as 13, the carriage-return character code, and is then reused to hold that
    // character's position: "Pool1\rX" gives idx 5 and returns "Pool1".
    int idx = 13;
    String cRemovedString=null;
  
    if (string == null) return null;
    idx = string.indexOf(idx);

    if (idx < 0)
      cRemovedString=string;
    else
      cRemovedString = string.substring(0, idx);
    return(cRemovedString);
   }

  public void setAMName(String name)
  {
    if (name ==null) return;
    // Unlike setVOName, this does not reset cViewAttrIndex, so set the view name after the module
    // name to force a fresh attribute scan.
    cAppModName = name;
  }

  public void setVOName(String name)
  {
    if (name ==null) return;
    cViewName = name;
    // Reset so getVOAttrNumber records the first attribute row for this view object.
    cViewAttrIndex = -1;
  }

  public void setInstanceIndex(String index)
  {
    if (index ==null) return;
    instIndex = index;
    // Reset so getViewObjectNumber records the first view-object row for this instance.
    cViewIndex = -1;
  }

  public TwoDDataSource getAppModuleLifetimeData()
  {
    // The pool's sections follow its "Pool Name" row at fixed offsets, with one row left between
    // sections. If that row is 5, cAppIndex is 6, so lifetime reads rows 7-8, state management
    // 10-11, pool use 13-18, modules 20-26, age 28-35, sessions 37-38 and session age 40-43.
    return getCommonData(cAppIndex+1, 
                         2, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getStateManagementData()
  {
    return getCommonData(cAppIndex+4, 
                         2, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getAppPoolUseData()
  {
    return getCommonData(cAppIndex+7, 
                         6, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getAppModuleData()
  {
    return getCommonData(cAppIndex+14, 
                         7, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getAppModuleAgeData()
  {
    return getCommonData(cAppIndex+22, 
                         8, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getSessionData()
  {
    return getCommonData(cAppIndex+31, 
                         2, 
                         "Application Module Pool Info");
  }

  public TwoDDataSource getSessionAgeData()
  {
    return getCommonData(cAppIndex+34, 
                         4, 
                         "Application Module Pool Info");
  }


  /**
   * Unlike getCommonData, the row count is fetched again each time the table asks for it.
   * getRTNumber overwrites appModResult as it does so.
   */
  public TwoDDataSource getRuntimeData() 
  {
    return new AbstractTwoDDataSource()
    {
      public int getColumnCount()
      {
        return 2;
      }
      public int getRowCount()
      {
        return getRTNumber("BC4J Runtime Parameters");
      }
      public Object getDataAt(int row, int col)
      {
        // Column 0 is the CR-trimmed parameter name and column 1 the raw value; the row is used
        // directly, with no offset.
        return getMetricTableData(col, row, "BC4J Runtime Parameters");
      }
      public String[] getColumnNames()
      {
        return new String[]
        {
          getLabel("PARAMETER_NAME"), getLabel("PARAMETER_VALUE")
        };
      }
    };
  }

  public TwoDDataSource getJavaRuntimeData() 
  {
    // The row count is worked out once, here, and fixed in the returned source; runtime parameters
    // added later need a new call.
    return getCommonData(0, 
                         getRTNumber("Java Runtime Parameters"), 
                         "Java Runtime Parameters");
  }

  /**
   * Builds a two-column name/value view over a run of consecutive metric rows. Table row r reads
   * metric row r + offsetIndex, and each cell looks up the metric again through
   * getMetricTableData.
   */
  public TwoDDataSource getCommonData(final int offsetIndex, 
                                      final int nRow, 
                                      final String nType)
  { 
    return new AbstractTwoDDataSource()
    {
      public int getColumnCount()
      {
        return 2;
      }
      public int getRowCount()
      {
        return nRow;
      }
      public Object getDataAt(int row, int col)
      {
        return getMetricTableData(col, row+offsetIndex, nType);
      }
      public String[] getColumnNames()
      {
        return new String[]
        {
          getLabel("PARAMETER_NAME"), getLabel("PARAMETER_VALUE")
        };
      }

      public int getColumnType(int i)
      {
        // Java runtime tables report type 0 for both columns. The others report 0 for the name and
        // 1 for the value; an index above 1 throws.
        int type[] = new int[]{0, 1};
        // The == test matches because getJavaRuntimeData passes the same interned string literal.
        return (nType == "Java Runtime Parameters" ? 0 :type[i]); 
      } 
    };
  }

  /**
   * Lists every pool with fixed link captions. The name column reads the appName vector filled by
   * getRowCount, so the row count has to be asked for first.
   */
  public LinkTables getAppModuleTable()
  {
    LinkTables basic = new LinkTables(
                        new TableData(){
                            public int getRowCount()
                            {
                              return getAppModuleNumber();
                            }

                            public String getValueAt(String name, int row)
                            {
                              if(name.equals("Id"))
                                return String.valueOf(row+1);
                              else if(name.equals("Name"))
                                return getAppModuleName(row).toString();
                              else if(name.equals("AppModLink"))
                                return "Application Modules";
                              else if(name.equals("SessionLink"))
                                return "Sessions";
                              else
                                return null;
                            }

                            public String[] getColumnNames()
                            {
                              return new String[]
                              {
                                "Id", 
                                getLabel(AMP_COL1_LABEL),
                                getLabel(AMP_COL4_LABEL),
                                getLabel(AMP_COL5_LABEL)
                              };
                            }
                          });

    
     basic.setColumnType(new int[]{
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_LINK,
                                   TYPE_LINK
                                   });
     // Columns 2 and 3 get the URLs built by getAppModLinkName and getSessionLinkName. Link slot 0
     // is bound to column index 1 under "&PoolName=".
     basic.setLinkValue(2, getAppModLinkName());
     basic.setLinkValueIndex(0, 1);
     basic.setLinkValueName(0, "&PoolName=");
     basic.setLinkValue(3, getSessionLinkName());
     
     return basic;
   }

  public String getAppModLinkName()
  {
    StringBuffer params = new StringBuffer();
    params.append("/emd/console/ias/oracle_bc4j/appmod")
          .append(generateURLParams())
          .append("?").append("&helpid=bc4j_appmodulepool.html");
    return params.toString();
  }

  public String getSessionLinkName()
  {
    StringBuffer params = new StringBuffer();
    params.append("/emd/console/ias/oracle_bc4j/session")
          .append(generateURLParams())
          .append("?").append("&helpid=bc4j_session.html");
    return params.toString();
  }

  /**
   * Returns one more than the row whose "Pool_Name" is exactly "Pool Name" and whose CR-trimmed
   * "Pool_Value" equals str. A match at row 3 gives 4.
   */
  public int getAppIndex(String str)
  {
    String name = null;
    String Pool_Value_Str = null;
    String Pool_Name_Str = null;
    
    MetricResult metric = getMetric("Application Module Pool Info");
    Pool_Value_Str="Pool_Value";
    Pool_Name_Str="Pool_Name";

    if (metric == null)  {
      // A missing metric gives 0 rather than -1, so the section offsets then count from row 0.
      return 0;
    }
      
    Vector vr = metric.getValueRows();
    for (int i = 0; i < vr.size(); i++) 
    {
      ValueRow valuef = (ValueRow) vr.elementAt(i);
      name = removeCR(valuef.getValue(Pool_Value_Str));

      // A "No Data Available" value in any row checked before a match ends the search with -1.
      if("No Data Available".equals(name)) 
      {   
         return(-1);
      }  
     
      if("Pool Name".equals(valuef.getValue(Pool_Name_Str))) 
      {
         if(name == null) 
            return(-1);
         if (name.equals(str)) 
         {
              return(i+1);
         }
      }  
    }
    return(-1);
  }

  /**
   * One row per module instance of the selected pool. Keys map to getAppModuleInstanceData
   * columns: AppInstanceId is 0, AppModName 1 and the remaining keys 2-6 in order.
   */
  public LinkTables getAppModuleInstances()
  {
    LinkTables basic = new LinkTables(
                        new TableData(){
                            public int getRowCount()
                            {
                              return getAppModuleInstanceNumber();
                            }

                            public String getValueAt(String name, int row)
                            {
                              if(name.equals("ID"))
                                return String.valueOf(row+1);
                              else if(name.equals("AppModName"))
                                return getAppModuleInstanceData(row,1);
                              else if(name.equals("AppInstanceId"))
                                return getAppModuleInstanceData(row,0);
                              else if(name.equals("AppAvailAtStartup"))
                                return getAppModuleInstanceData(row,2);
                              else if(name.equals("AppCreationTime"))
                                return getAppModuleInstanceData(row,3);
                              else if(name.equals("AppViewObjNumber"))
                                return getAppModuleInstanceData(row,4);
                              else if(name.equals("AppActiveLink"))
                                return getAppModuleInstanceData(row,5);
                              else if(name.equals("AppNestedNumber"))
                                return getAppModuleInstanceData(row,6);
                              else
                                return null;
                            }

                            public String[] getColumnNames()
                            {
                              return new String[]
                              {
                                "ID", 
                                AMLIST_COL1_LABEL,
                                AMLIST_COL2_LABEL,
                                AMLIST_COL3_LABEL,
                                AMLIST_COL4_LABEL,
                                AMLIST_COL5_LABEL,
                                AMLIST_COL6_LABEL
                              };
                            }
                          });

    
     basic.setColumnType(new int[]{
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_NUMBER,
                                   12345, 
                                   TYPE_NUMBER, 
                                   TYPE_NUMBER
                                   });
     // Column 4 gets the view-object URL. Link slot 0 takes column 0 under "&Instance=" and slot 1
     // takes column 1 under "&AMName=".
     basic.setLinkValue(4, getViewObjectLinkName());
     basic.setLinkValueIndex(0, 0);
     basic.setLinkValueName(0, "&Instance=");
     basic.setLinkValueIndex(1, 1);
     basic.setLinkValueName(1, "&AMName=");
     
     return basic;
   }

  public String getViewObjectLinkName()
  {
    StringBuffer params = new StringBuffer();
    params.append("/emd/console/ias/oracle_bc4j/viewobject")
          .append(generateURLParams())
          .append("?")
          .append("&helpid=bc4j_volist.html")
          .append("&PoolName=")
          .append(cAppPoolName);
    return params.toString();
  }

  public int getAppModuleInstanceNumber()
  {
    int lines=0;
    if (cAppPoolName == null) return 0;
    
    // Cleared first so that, if the fetch fails, later data calls see null instead of a result
    // from an earlier count.
    appModResult = null;
    appModResult = getMetric("Application Module Instances");
    
    if(appModResult == null)
      return 0;

    Vector vr = appModResult.getValueRows();
    
    for (int i = 0; i < vr.size(); i++) 
    {  
      ValueRow valuef = (ValueRow) vr.elementAt(i);

      // A "No Data Available" module name in any row reports zero instances.
      if("No Data Available".equals(valuef.getValue("am_name"))) 
      {   
        return(0);
      }  
      // Pool names are compared after trimming at the first carriage return, the same way
      // cAppPoolName was trimmed in setAppModulePoolName.
      String str = removeCR(valuef.getValue("am_pool_name"));
      if(cAppPoolName.equals(str))
      {
        lines++;
        // Only the first match is kept; data reads assume the matching rows are consecutive.
        // Matches at rows 2, 3 and 4 give a count of 3 and a start of 2.
        if (cAppModIndex == -1) cAppModIndex = i;
      }
    }

    return lines;
  }

  public String getAppModuleInstanceData(int index, int colIndex)
  {
    if (cAppPoolName == null) return null;
    if (appModResult == null) return null;
    // Reads metric row cAppModIndex + index: with a start of 2, table row 1 is metric row 3.
    ValueRow valuef = (ValueRow) appModResult.getValueRows().elementAt(cAppModIndex+index);
    switch (colIndex)
    {
      case 0: return valuef.getValue("instance_index");
      case 1: return valuef.getValue("am_name");
      case 2: return valuef.getValue("am_available");
      case 3: return valuef.getValue("am_create_time");
      case 4: return valuef.getValue("am_views_number");
      case 5: return valuef.getValue("am_viewlinks_number");
      case 6: return valuef.getValue("am_nested_number");
    }    
    return null;
  }

  /**
   * One row per view object of the selected pool and instance. Column 2 shows a fixed "Attributes"
   * caption and links to getViewAttrLinkName; link slot 0 is bound to column index 1 under
   * "&ViewName=".
   */
  public LinkTables getViewObjects()
  {
    LinkTables basic = new LinkTables(
                        new TableData(){
                            public int getRowCount()
                            {
                              return getViewObjectNumber();
                            }

                            public String getValueAt(String name, int row)
                            {
                              if(name.equals("ID"))
                                return String.valueOf(row+1);
                              else if(name.equals("ViewObjectName"))
                                return getViewObjectData(row,0);
                              else if(name.equals("ViewObjectAttributeLink"))
                                return "Attributes";
                              else if(name.equals("ViewObjectClause"))
                                return getViewObjectData(row,1);
                              else if(name.equals("ViewObjectRange"))
                                return getViewObjectData(row,2);
                              else if(name.equals("ViewObjectWhereClause"))
                                return getViewObjectData(row,3);
                              else if(name.equals("ViewObjectOrderClause"))
                                return getViewObjectData(row,4);
                              else if(name.equals("ViewObjectReadOnly"))
                                return getViewObjectData(row,5);
                              else if(name.equals("ViewObjectMaxFetchSize"))
                                return getViewObjectData(row,6);
                              else if(name.equals("ViewObjectFetchedRow"))
                                return getViewObjectData(row,7);
                              else if(name.equals("ViewObjectExecutable"))
                                return getViewObjectData(row,8);
                              else if(name.equals("ViewObjectForwardOnly"))
                                return getViewObjectData(row,9);
                              else
                                return null;
                            }

                            public String[] getColumnNames()
                            {
                              return new String[]
                              {
                                "ID", 
                                VO_COL2_LABEL,
                                VO_COL3_LABEL,
                                VO_COL4_LABEL,
                                VO_COL5_LABEL,
                                VO_COL6_LABEL,
                                VO_COL7_LABEL,
                                VO_COL8_LABEL,
                                VO_COL9_LABEL,
                                VO_COL10_LABEL,
                                VO_COL11_LABEL,
                                VO_COL12_LABEL
                              };
                            }
                          });

    
     basic.setColumnType(new int[]{
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_LINK,
                                   TYPE_TEXT,
                                   TYPE_NUMBER,
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_TEXT,
                                   TYPE_NUMBER,
                                   TYPE_NUMBER,
                                   TYPE_TEXT,
                                   TYPE_TEXT
                                   });
     basic.setLinkValue(2, getViewAttrLinkName());
     basic.setLinkValueIndex(0, 1);
     basic.setLinkValueName(0, "&ViewName=");
     
     return basic;
   }

  public String getViewAttrLinkName()
  {
    StringBuffer params = new StringBuffer();
    params.append("/emd/console/ias/oracle_bc4j/viewattribute")
          .append(generateURLParams())
          .append("?")
          .append("&helpid=bc4j_voattrs.html")
          .append("&PoolName=")
          .append(cAppPoolName)
          .append("&AMName=")
          .append(cAppModName);
    return params.toString();
  }

  public int getViewObjectNumber()
  {
    if (cAppPoolName == null) return 0;
    if (instIndex == null) return 0;
    
    voResult = null;
    voResult = getMetric("ViewObjects Contents");
    
    if(voResult == null)
      return 0;

    Vector vr = voResult.getValueRows();
    int lines=0;
    
    for (int i = 0; i < vr.size(); i++) 
    {  
      ValueRow valuef = (ValueRow) vr.elementAt(i);

      if("No Data Available".equals(valuef.getValue("am_name"))) 
      {   
        return(0);
      }  
      // Unlike the instance count, this pool name is compared without trimming carriage returns.
      String str = valuef.getValue("am_pool_name");
      String str_ins = valuef.getValue("instance_index");
      // A row counts only when both its pool and its instance_index match. The first such row
      // becomes cViewIndex, and the view-object data reads start there.
      if(cAppPoolName.equals(str) &&
         instIndex.equals(str_ins))
      {
        lines++;
        if (cViewIndex == -1) cViewIndex = i;
      }
    }
    return lines;
  }

  public String getViewObjectData(int index, int colIndex)
  {
    if (cAppPoolName == null) return null;
    if (voResult == null) return null;
    
    // Column 0 is the view object name. Columns 1-9 map to the fields from the SQL clause on.
    ValueRow valuef = (ValueRow) voResult.getValueRows().elementAt(cViewIndex+index);
    if (colIndex == 0)  {
	    return valuef.getValue("vo_name");
    }
      
    // The shift by one means colIndex 1 lands on case 2 (vo_sql_clause), colIndex 3 on case 4
    // (vo_where_clause), and so on up to colIndex 9 on case 10 (vo_forward_only).
    switch (colIndex+1)
    {
      case 0: return valuef.getValue("vo_name");
      case 1: return (valuef.getValue("vo_sql_clause").equals("No Data Available") ?"": "Attributes");
      case 2: return valuef.getValue("vo_sql_clause");
      case 3: return valuef.getValue("vo_range_size");
      case 4: return valuef.getValue("vo_where_clause");
      case 5: return valuef.getValue("vo_order_clause");
      case 6: return valuef.getValue("vo_read_only");
      case 7: return valuef.getValue("vo_max_fetch_size");
      case 8: return valuef.getValue("vo_fetched_row");
      case 9: return valuef.getValue("vo_executable");
      case 10: return valuef.getValue("vo_forward_only");
      
    }    
    return null;
  }

  public TwoDDataSource getViewObjectAttribute() 
  {
    return new AbstractTwoDDataSource()
    {
      public int getColumnCount()
      {
        return 2;
      }
      public int getRowCount()
      {
        return getVOAttrNumber();
      }
      public Object getDataAt(int row, int col)
      {
        // Column numbers go straight to getVOAttrData, whose cases 0-6 pick the attribute fields
        // in the order of the column names after "ID".
        return getVOAttrData(row, col);
      }
      public String[] getColumnNames()
      {
        return new String[]
        {
          "ID", VOATTR_COL2_LABEL,VOATTR_COL3_LABEL,VOATTR_COL4_LABEL,VOATTR_COL5_LABEL,VOATTR_COL6_LABEL,VOATTR_COL7_LABEL
        };
      }

      public int getColumnType(int i)
      {
        return TwoDDataSource.TYPE_NUMBER; 
      } 
    };
  }

  public int getVOAttrNumber()
  {
    if (cAppPoolName == null) return 0;
    
    // Cleared first so that, if the fetch fails, getVOAttrData returns null instead of reading an
    // earlier result.
    voAttrResult = null;
    voAttrResult = getMetric("ViewObjects Attributes");
    
    if(voAttrResult == null)
      return 0;

    Vector vr = voAttrResult.getValueRows();
    int lines=0;
    
    for (int i = 0; i < vr.size(); i++) 
    {  
      ValueRow valuef = (ValueRow) vr.elementAt(i);

      if("No Data Available".equals(valuef.getValue("am_name"))) 
      {   
        return(0);
      }  
      String str = valuef.getValue("am_pool_name");
      String str_ins = valuef.getValue("vo_name");
      String str_name = valuef.getValue("am_name");
      // A row must match pool, view object and module name; cViewName and cAppModName are
      // dereferenced here, so setVOName and setAMName must have run when rows exist.
      if(cAppPoolName.equals(str) &&
         cViewName.equals(str_ins) &&
         cAppModName.equals(str_name))
      {
        lines++;
        if (cViewAttrIndex == -1) cViewAttrIndex = i;
      }
    }

    return lines;
  }

  public String getVOAttrData(int index, int colIndex)
  {
    if (cAppPoolName == null) return null;
    if (voAttrResult == null) return null;
    
    // Reads metric row cViewAttrIndex + index, so attribute rows for one view object are assumed
    // to be consecutive.
    ValueRow valuef = (ValueRow) voAttrResult.getValueRows().elementAt(cViewAttrIndex+index);
    switch (colIndex)
    {
      case 0: return valuef.getValue("vo_attr_index");
      case 1: return valuef.getValue("vo_attr_name");
      case 2: return valuef.getValue("vo_attr_colname");
      case 3: return valuef.getValue("vo_attr_type");
      case 4: return valuef.getValue("vo_attr_java_type");
      case 5: return valuef.getValue("vo_attr_prec");
      case 6: return valuef.getValue("vo_attr_scale");
      
    }    
    return null;
  }

  public int getAppModuleNumber()
  {
    int lines=0;
    String Pool_Value_Str = null;
    String Pool_Name_Str = null;
    String name=null;
    // The "No Data Available" check below returns 0 without clearing, so appName keeps its
    // previous entries when the metric is missing.
    MetricResult metric = getMetric("Application Module Pool Info");
    Pool_Value_Str="Pool_Value";
    Pool_Name_Str="Pool_Name";

    if (metric == null) 
    {
      return 0;
    }
    
    // Cleared before scanning so repeated row counts do not append duplicate names.
    appName.removeAllElements();
    
    Vector vr = metric.getValueRows();
    for (int i = 0; i < vr.size(); i++) 
    {
      ValueRow valuef = (ValueRow) vr.elementAt(i);
      // Unlike getAppIndex, names are stored untrimmed.
      name = valuef.getValue(Pool_Value_Str);
      if("No Data Available".equals(name)) 
      {   
         // Names added before this row stay in appName even though 0 is returned.
         return(0);
      }  
   
    
     if("Pool Name".equals(valuef.getValue(Pool_Name_Str))) 
     {
        lines++;
        appName.add(name);
     }  
    }
    return lines;
  }

  public Object getAppModuleName(int i)
  {
    // Vector.elementAt throws for i at or past the number of names the last count collected.
    return appName.elementAt(i);
  }

 /**
  * Gets the metric data for Application Module Pool Info, BC4J Runtime Parameters,
  * or Java Runtime Parameters Tables. The return data depends
  * on a requested column and a given row.
  * @param col requested column.
  * @param row requested row.
  * @param metricName Name of a metric involved with this table.
  * @return table data for the requested metric.
  * @see #getLabel(String)
  **/

  public String getMetricTableData(int col, int row, String metricName) 
  {
    // An unrecognised metric name leaves result null and gives the UNKNOWN label. Only the BC4J
    // runtime branch sets a description field for column 2.
    if (metricName == null)
      return null;
      
    String name = null;
    String Pool_Value_Str = null;
    String Pool_Name_Str = null;
    String Pool_Desc_Str = null;
    MetricResult result = null;
    
    if (metricName.equals("Application Module Pool Info"))
      { 
        result = getMetric("Application Module Pool Info");
        Pool_Value_Str="Pool_Value";
        Pool_Name_Str="Pool_Name";
      }
    else if (metricName.equals("BC4J Runtime Parameters"))
      { 
        result = getMetric("BC4J Runtime Parameters");
        Pool_Value_Str="bc4j_rt_Value";
        Pool_Name_Str="bc4j_rt_Name";
        Pool_Desc_Str="bc4j_rt_Desc";
      }
    else if (metricName.equals("Java Runtime Parameters"))
      { 
        result = getMetric("Java Runtime Parameters");
        Pool_Value_Str="java_rt_value";
        Pool_Name_Str="java_rt_name";
      }
    if (result == null)
      return getLabel("UNKNOWN");
        
    // row is an absolute index into the metric's rows; getCommonData has already added its offset.
    ValueRow valuef = (ValueRow) result.getValueRows().elementAt(row);
    // Column 1 returns the raw value; columns 0 and 2 are trimmed at the first carriage return;
    // any other column gives null.
    if (col == 1)
    {
      name = valuef.getValue(Pool_Value_Str);
    }
    else if (col == 0)
    { 
      name = removeCR(valuef.getValue(Pool_Name_Str));
    }
    else if (col == 2)
    { 
      name = removeCR(valuef.getValue(Pool_Desc_Str));
    }
    else  return null;
    return name;
  }

  public int getRTNumber(String metricName)
  {
        // Shares appModResult with the instance methods, so this count replaces the result
        // getAppModuleInstanceData reads.
        appModResult = null;
        appModResult = getMetric(metricName);
        if(appModResult == null)
          return 0;

        // Every row of the metric counts; no "No Data Available" check is made here.
        return appModResult.getValueRows().size();
  }
}
