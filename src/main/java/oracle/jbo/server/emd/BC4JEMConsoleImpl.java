/*
 * Backs the BC4J console pages. It builds page URLs that carry the target context, connects to one
 * management client per named container, and turns that client's answers into table sources and
 * admin actions. Callers first set the EMD client, the target and containing-target names and
 * types, the locale and the defaults. setOC4JName then picks or creates the BC4JManagerClient held
 * in manInst, which every data getter and process method reads. Pool and view-object pages read
 * the shared fields pID, poolName, inNo, cAppModName and cViewName, so getPoolNameFromId or a
 * set...Dim method must run before their getters and link builders.
 */
package oracle.jbo.server.emd;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TargetMetadata;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emSDK.eml.util.iAS.IASControlOperations;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.util.ias.RequestRefreshFlag;

public class BC4JEMConsoleImpl implements Constants
{
  public static final int UP = 1;
  public static final int DOWN = 0;
  public static final int UNKNOWN = -1;

  /**
   * Column type codes passed to LinkTables.setColumnType by the table builders below, one code per
   * column.
   */
  private int TYPE_TEXT = 0;
  private int TYPE_LINK = 100;
  private int TYPE_IMAGE = 101;
  private int TYPE_NUMBER = 1;
  /**
   * Pool kinds that callers pass to getCommonData: the session getters pass SESSION_POOL and the
   * application module getters pass DATA_POOL.
   */
  private byte SESSION_POOL = 1;
  private byte DATA_POOL = 2;
  public static int appNum = 0;

  private EMDClient client;
  /**
   * Optional cache of MetricResult values keyed by MetricQuery; getMetric skips it entirely while
   * this is null.
   */
  private Hashtable metricCache;
  private String targetType;
  private String targetName;
  private Locale locale;
  /**
   * Filled lazily by getTargetMetadata on the first successful lookup and kept for the life of
   * this object.
   */
  private TargetMetadata targetMetadata;
  private String containingTargetName;
  private String containingTargetType;
  /**
   * Copied into each newly built manager client by setOC4JName; it stays empty until setHostName
   * is called.
   */
  private String hostname = "";

  /**
   * Active manager client. It starts as a default instance, so the status and memory getters have
   * something to call before setOC4JName replaces it.
   */
  private BC4JManagerClient manInst = new BC4JManagerClient();
  private boolean isConnected;
  /**
   * Pool id read by the pool links, getPoolParaValues and the view-object pages; it stays -1 until
   * getPoolNameFromId or a set...Dim method parses one.
   */
  private long pID = -1;
  private int inNo;
  private String cAppModName;
  private String cViewName;
  private String poolName;

  /**
   * Name chosen by the last successful setOC4JName; generateURLParams and generateOC4JURLParams
   * prefer it over defOC4JName.
   */
  private String mCurrOC4JName;
  private String defOC4JName;
  private String defFarmName;

  /**
   * Manager clients keyed by the universal name from getUniversalOC4JName, so the same container
   * name under different parents gets separate entries.
   */
  private Hashtable manInstTable = new Hashtable();
  private Hashtable manInstPort = new Hashtable();

  /**
   * Passwords keyed by universal name; setPassword fills this table and getPassword reads it.
   */
  private Hashtable pTable = new Hashtable();


  public void setEMDClient(EMDClient client)
  {
    this.client = client;
  }

  public void setMetricCache(Hashtable metricCache)
  {
    this.metricCache = metricCache;
  }
  public void setTargetType(String targetType)
  {
    this.targetType = targetType;
  }
  public void setTargetName(String targetName)
  {
    this.targetName = targetName;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
    // The locale is also pushed to GetResource, which supplies every label returned by both
    // getLabel overloads.
    GetResource.setLocale(locale);
  }

  public void setContainingTargetName(String s) {
    containingTargetName = s;
  }

  public void setContainingTargetType(String s) {
    containingTargetType = s;
  }

  public String getTargetName() {
    return this.targetName;
  }

  public String getTargetType() {
    return this.targetType;
  }

  public void clearCache() {
    metricCache.clear();
  }

  public String getTimestamp()
  {
    // Uses the FULL date style and LONG time style in the configured locale; the formatted current
    // time fills the placeholder of the REFRESH_TIME label.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale);
    return getLabel("REFRESH_TIME", new Object[] { df.format(new Date())});
  }

  public String getLabel(String rcLabel) {
    return GetResource.getLabel(rcLabel);
  }

  public String getLabel(String rcLabel, Object[] params) {
    return GetResource.getLabel(rcLabel, params);
  }

  private MetricResult getMetric(MetricQuery query)  {
    MetricResult mResult = null;
    // A cache hit skips the EMD call entirely; on a miss the metric is fetched with the refresh
    // flag set to true.
    if (metricCache != null) {
      mResult = (MetricResult)metricCache.get(query);
    }

    if (mResult == null) {
      // Each of the four EMD exceptions is printed to stderr and returns null, so a failed query
      // is never cached.
      try {
        mResult = client.getMetric(query, true);
      }
      catch (NoSuchTargetException ex) { System.err.println(ex); return null; }
      catch (NoSuchMetricException ex) { System.err.println(ex); return null; }
      catch (MetricGetException ex) { System.err.println(ex); return null; }
      catch (CommException ex) { System.err.println(ex); return null; }
      // A result is cached even when it has no value rows, so later calls for the same query
      // return null again without querying the client.
      if (metricCache != null) {
        metricCache.put(query, mResult);
      }
    }

    // Callers see null both for failures and for results without value rows, and cannot tell the
    // two apart.
    if (mResult.getValueRows()==null) {
      return null;
    }

    return mResult;
  }

  private MetricResult getMetric(String metricName) {
    return getMetric(new MetricQuery(targetType, targetName, metricName));
  }

  private TargetMetadata getTargetMetadata()
  {
    // Only a successful lookup is kept; after a failure the field stays null, and the next call
    // asks the client again.
    if (targetMetadata == null) {
      try {
        targetMetadata = client.getTargetMetadata(getTargetType(), getTargetName());
      }
      catch (NoSuchTargetException ex) { System.err.println(ex); return null; }
      catch (CommException ex) { System.err.println(ex); return null; }
    }

    return targetMetadata;
  }

  public String getTargetTypeLabel()
  {
    TargetMetadata md = getTargetMetadata();
    // Falls back to the localized UNKNOWN label when the metadata cannot be fetched.
    if (md == null) {
      return getLabel("UNKNOWN");
    }
    else {
      return md.getDisplayLabel();
    }
  }

  public void stopServer() {
  }

  public void restartServer() {
  }

  public String getRefreshURL(HttpServletRequest request)
  {
    String url = request.getRequestURI();
    // Keeps only the path between "/emd/" and the last '.', which is then placed after
    // "/emd/console/". For example, "/emd/ias/page.uix" gives start 0, and substring(5, ext)
    // yields "ias/page". If either marker is missing, the whole URI is kept.
    int start = url.indexOf("/emd/");
    int ext = url.lastIndexOf('.');
    if (start != -1 && ext != -1)
    {
      url = url.substring(start + "/emd".length() + 1, ext);
    }
    url = new StringBuffer("/emd/console/")
                          .append(url)
                          .append(generateURLParams())
                          .toString();
    // generateURLParams always contains '$', because its ctxName1 segment is unconditional, and it
    // always adds a '?'. So first is false here, and request parameters are joined with '&'.
    boolean first = url.indexOf('$') < 0;

    for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
    {
      String key = e.nextElement().toString();
      String value = request.getParameter(key);
      if (first)
      {
        url += "?";
        first = false;
      }
      else
        url += "&";
      // Values are appended as getParameter returns them, without URL encoding; a parameter with
      // several values contributes only its first value.
      url += key + "=" + value;
    }

    return url;
  }

  public static String getOC4JNameFromURI(HttpServletRequest request)
  {
    // Works like getNameFromURI with the key "OC4J=". For example, "/emd/x$OC4J=home$target=t"
    // yields "home"; a URI without the key yields an empty string.
    String url = request.getRequestURI();
    String matchStr = "OC4J=";
    int start = 0;
    int end = 0;
    String matchString = null;
    start = url.indexOf(matchStr);
    if (start == -1) {
      return "";
    }
    end = url.indexOf('$', start);
    if (end != -1)
      matchString = url.substring(start + matchStr.length(), end);
    else
      matchString = url.substring(start + matchStr.length());
    return matchString;
  }

  public static String getASNameFromURI(HttpServletRequest request)
  {
    return getNameFromURI(request.getRequestURI(), "ctxName1=");
  }

  public static String getNameFromURI(String url, String matchStr)
  {
    int start = 0;
    int end = 0;
    String matchString = null;
    int ctxNameLen = matchStr.length();
    // Only the first occurrence of the key is used, and the value runs up to the next '$' or to
    // the end of the URI.
    start = url.indexOf(matchStr);
    // Returns an empty string rather than null, so callers can test the length without a null
    // check.
    if (start == -1)
      return "";
    end = url.indexOf('$', start);
    if (end != -1)
    {
      matchString = url.substring(start + ctxNameLen, end);
    }
    else
    {
      matchString = url.substring(start + ctxNameLen);
    }
    return matchString;
  }

  /**
   * Builds the application-server page link from the farm and ctxName1 values in the current URI,
   * escaping underscores in both; with no farm in the URI the farm segment is simply left out.
   */
  public static String getASLinkFromURI(HttpServletRequest request)
  {
    // link to the application server
    String asLink =
      new StringBuffer("/emd/console/ias/applicationServer")
                                    .append(getFarmLinkString(request))
                                    .append("$target=")
                                    .append(formatCtxName(getASNameFromURI(request)))
                                    .append("$type=oracle*_ias")
                                    .toString();
    return asLink;
  }

  public static String getFarmLinkString(HttpServletRequest request)
  {
    String farmLinkURL = "";
    String farmName = getNameFromURI(request.getRequestURI(), "farm=");
    // Returns an empty string rather than null when the URI has no farm, so getASLinkFromURI can
    // append the result unconditionally.
    if ((farmName == null) || (farmName.length() == 0)) {
      return farmLinkURL;
    } else {
      farmLinkURL = new StringBuffer("$farm=").append(formatCtxName(farmName)).toString();
      return farmLinkURL;
    }
  }

  public static String getFarmLinkFromURI(HttpServletRequest request)
  {
    String farmLinkParam = getFarmLinkString(request);
    // Unlike getFarmLinkString, this returns null when there is no farm, so callers must test the
    // result before using it as a link.
    if ((farmLinkParam == null) || (farmLinkParam.length() == 0)) return null;
    String farmLink = new StringBuffer("/emd/console/ias/clusters/farm").append(farmLinkParam).toString();

    return farmLink;
  }

  public static String getLinkDestination(HttpServletRequest request) {
    // Rebuild the request URI with all of its parameters
    String url = request.getRequestURI();
    // The first parameter follows '?' and later ones follow '&'; for example, a=1 and b=2 give
    // "/path?a=1&b=2", in the order of the request's parameter enumeration.
    boolean first = true;

    for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {

      String key = e.nextElement().toString();
      String value = request.getParameter(key);

      if (first) {
        url += "?";
        first = false;
      }
      else {
        url += "&";
      }

      url += key + "=" + value;

    }

    return url;
  }

  public String generateOC4JURLParams() {
    // Prefers the connected name, then the default, else an empty string. The name itself is
    // appended without escaping, while containingTargetName goes through formatCtxName.
    String oc4jName = "";
    if (mCurrOC4JName != null)
      oc4jName = mCurrOC4JName;
    else if (defOC4JName != null)
      oc4jName = defOC4JName;

    // The target joins the escaped containing target and the name with "*_"; for example, "as1"
    // and "home" give "$target=as1*_home".
    String oc4jUrl =
      new StringBuffer("/emd/console/ias/oc4j/administration")
                      .append("$ctxName1=")
                      .append(formatCtxName(containingTargetName))
                      .append("$ctxType1=")
                      .append("oracle*_ias")
                      .append("$target=")
                      .append(formatCtxName(containingTargetName))
                      .append("*_")
                      .append(oc4jName)
                      .append("$type=oc4j")
                      .append("?event=doLoad")
                      .toString();
    return oc4jUrl;
  }

  private String getOracleHome() {
    String result = "";
    try {
      // Any exception from IASControlOperations is swallowed and reported as an empty string,
      // which processLogAdmin passes on to the manager client.
      result = IASControlOperations.getOracleHome(client, targetType, targetName);
    }
    catch(Exception e) {
      return "";
    }
    return result;
  }

  public String getStatus() {
    // The status reflects only whether the current manInst reports itself enabled; no metric is
    // queried.
    if (manInst != null && manInst.isEnable()) {
      return getLabel("UP");
    }
    else {
      return getLabel("DOWN");
    }
  }

  public String getStatusLight()
  {
    if (manInst != null && manInst.isEnable()) {
      return "/emd/images/trafficGreen.gif";
    }
    else {
      return "/emd/images/trafficRed.gif";
    }
  }

  public String getTotalJVMMem(){
    if(manInst != null) {
      // The two memory getters read this array with total memory at index 0 and free memory at
      // index 1; a null array gives an empty string.
      String[] mem = manInst.getMemoryInfo();
      if(mem != null) {
        return mem[0];
      }
      else {
        return "";
      }
    }
    else {
      return "";
    }
  }

  public String getFreeJVMMem(){
    if(manInst != null) {
      // Index 1 of the same getMemoryInfo array that getTotalJVMMem reads at index 0.
      String[] mem = manInst.getMemoryInfo();
      if(mem != null) {
        return mem[1];
      }
      else {
        return "";
      }
    }
    else {
      return "";
    }
  }

  public Link getBc4jRuntimeParametersLink()
  {
    Link link = new Link();
    link.setText(getLabel("BC4J_RT_DEF_PARAS"));
    link.setDestination(
        new StringBuffer("/emd/console/ias/oracle_bc4j/bc4jdefruntime")
                              .append(generateURLParams())
                              .append("&helpid=bc4j_default_params_html")
                              .toString());
    return link;
  }

  public Link getPoolStatisticLink() {
    Link link = new Link();
    link.setText(getLabel("POOL_STATISTICS"));
    // pID and poolName come from the fields set by getPoolNameFromId. Before that call the link
    // carries "pID=-1" and "PoolName=null", because StringBuffer prints a null String as "null".
    link.setDestination(
        new StringBuffer("/emd/console/ias/oracle_bc4j/poolstatistics")
                              .append(generateURLParams())
                              .append("&helpid=bc4j_appmodstatspage_html")
                              .append("&pID=").append(pID)
                              .append("&PoolName=").append(poolName)
                              .toString());
    return link;
  }

  public Link getPoolSessionLink() {
    Link link = new Link();
    link.setText(getLabel("POOL_SESSION"));
    // Has the same pID and poolName dependency as getPoolStatisticLink.
    link.setDestination(
      new StringBuffer("/emd/console/ias/oracle_bc4j/poolsession")
                            .append(generateURLParams())
                            .append("&helpid=bc4j_session_html")
                            .append("&pID=").append(pID)
                            .append("&PoolName=").append(poolName)
                            .toString());
    return link;
  }

  public Link getPoolAdminLink() {
    Link link = new Link();
    link.setText(getLabel("POOL_ADMIN"));
    // Shares the field dependency of the other pool links, so getPoolNameFromId must have run
    // first.
    link.setDestination(
          new StringBuffer("/emd/console/ias/oracle_bc4j/pooladmin")
                                .append(generateURLParams())
                                .append("&helpid=bc4j_poolingconfig_html")
                                .append("&pID=").append(pID)
                                .append("&PoolName=").append(poolName)
                                .toString());
    return link;
  }

  public Link getLogReaderLink()
  {
    String logReaderURL = "";
    // Builds the selector query in two halves. First come the '$' context of this BC4J target and
    // an "?event=doQuery" start. Then parameter 5 holds this console's BC4J page path with its own
    // context and the current name, which prints as "null" if none was selected.
    logReaderURL = new StringBuffer("$ctxName1=").append(formatCtxName(containingTargetName))
                                                 .append("$ctxType1=").append(formatCtxName(containingTargetType))
                                                 .append("$target=").append(formatCtxName(getTargetName()))
                                                 .append("$type=").append(formatCtxName(getTargetType()))
                                                 .append("?event=doQuery")
                                                 .append("&5=/emd/console/ias/oracle_bc4j/bc4j")
                                                 .append("$OC4J=").append(mCurrOC4JName)
                                                 .append(generateURLParams())
                                                 .toString();
    Link link = new Link();
    link.setText(getLabel("LOG_READER"));
    // The ADFBC values for parameters 3 and 6 are appended after the nested page path, so they
    // join the selector's own query string.
    link.setDestination(new StringBuffer("/emd/console/ias/logging/view/LogSelector")
                            .append(logReaderURL)
                            .append("&3=ADFBC")
                            .append("&6=ADFBC")
                            .toString());

    return link;
  }

  public Link getLogAdminLink() {
    Link link = new Link();
    link.setText(getLabel("LOG_ADMIN"));
    link.setDestination(
        new StringBuffer("/emd/console/ias/oracle_bc4j/logadmin")
                              .append(generateURLParams())
                              .append("&helpid=bc4j_log_admin_html")
                              .toString());
    return link;
  }

  public Link getJavaRuntimeParametersLink() {
    Link link = new Link();
    link.setText(getLabel("JAVA_RT_PARAS"));
    link.setDestination(
        new StringBuffer("/emd/console/ias/oracle_bc4j/javart")
                              .append(generateURLParams())
                              .append("&helpid=bc4j_runtimeparams.html")
                              .toString());
    return link;

  }

  public  String getPropAdminConfirmPage() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/paraadmin")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_volist.html")
                          .toString();
  }

  public String getStopServerURL() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/bc4j")
                          .append(generateURLParams())
                          .append("&event=stopserver")
                          .toString();
  }

  public String getRestartServerURL() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/bc4j")
                          .append(generateURLParams())
                          .append("&event=restartserver")
                          .toString();
  }

/*
1. append farm
2. append containing target name and type
3. append target name and type, ending with '?'
4. append OC4J name
*/
  private String generateURLParams() {
    String paramUrl = "";

    // The farm comes from defFarmName, not from the request URI, and the segment is skipped when
    // the name is null or empty.
    String farmName = getDefaultFarmName();
    if ((farmName != null) && (farmName.length() != 0)) {
      paramUrl = new StringBuffer(paramUrl).append("$farm=").append(farmName).toString();
    }

    paramUrl =
      new StringBuffer(paramUrl)
                      .append("$ctxName1=")
                      .append(containingTargetName)
                      .append("$ctxType1=")
                      .append(containingTargetType)
                      .append("$target=")
                      .append(getTargetName())
                      .append("$type=")
                      .append(getTargetType())
                      .append("?")
                      .toString();

    // With neither a current nor a default name, the string ends at '?', and a caller's
    // "&helpid=..." follows that '?' directly.
    if (mCurrOC4JName != null)
      paramUrl = new StringBuffer(paramUrl).append("OC4J=").append(mCurrOC4JName).toString();
    else if (defOC4JName != null) {
      paramUrl = new StringBuffer(paramUrl).append("OC4J=").append(defOC4JName).toString();
    }
    // Escaping runs over the whole assembled string, so underscores in every value become "*_".
    // For example, farm "f", containing target "as_1" of type "oracle_ias", target "app" of type
    // "oracle_bc4j" and name "home" give
    // "$farm=f$ctxName1=as*_1$ctxType1=oracle*_ias$target=app$type=oracle*_bc4j?OC4J=home".
    // Parameters that callers append afterwards are not escaped.
    return formatCtxName(paramUrl);
  }

  // escapes each '_' as "*_" unless it is already escaped
  private static String formatCtxName(String ctxName) {
    // Null or empty input yields an empty string, so a null name passed straight to this method
    // produces an empty segment.
    if ((ctxName == null) || (ctxName.length() == 0))
      return "";
    String newCtxName = "";
    int index = -1;
    do
    {
      // Each pass moves the text up to and including the next '_' into newCtxName. For example,
      // "a_b" contributes "a*_" and leaves "b", while "x*_y" copies "x*_" unchanged, so input that
      // is already escaped stays the same.
      index = ctxName.indexOf('_');
      if (index != -1) {
        if (index > 0 && ctxName.charAt(index - 1) == '*') {
          newCtxName =
            new StringBuffer(newCtxName).append(ctxName.substring(0,
                              index + 1)).toString();
          ctxName = ctxName.substring(index + 1);
        }
        else {
          newCtxName =
            new StringBuffer(newCtxName).append(ctxName.substring(0,
                              index)).append("*_").toString();
          ctxName = ctxName.substring(index + 1);
        }
      }
    }
    while (index != -1);
    // Once the loop finds no more underscores, the remaining tail is appended as it is.
    newCtxName = new StringBuffer(newCtxName).append(ctxName).toString();
    return newCtxName;
  }

  public byte setOC4JName(String oc4jName) {
    // A null name falls back to the default name; with no default either, 5 is returned without
    // any connection attempt.
    if (oc4jName == null) {
      if ((defOC4JName != null) && (defOC4JName.length() != 0)) {
        oc4jName = defOC4JName;
      }
      else {
        return 5;
      }
    }

    String parentName = containingTargetName;
    // Clients are keyed by name and parent joined with '_'; for example, "home" under "as1" gives
    // "home_as1".
    String id = getUniversalOC4JName(oc4jName, containingTargetName);

    // A cached client that still reports itself enabled is reused without a port lookup or a
    // reconnect.
    manInst = (BC4JManagerClient)manInstTable.get(id);
    if ((manInst != null) && (manInst.isEnable())) {
      mCurrOC4JName = oc4jName;
      isConnected = true;
      return 1;
    }

    // The port lookup can block for about 25 seconds when the metric has no rows yet, as
    // getPortNumber retries five times with five-second sleeps.
    int port = getPortNumber(oc4jName, parentName, false);

    // manInst is replaced before the connection attempt. After a failure, the getters use this new
    // client while mCurrOC4JName keeps its previous value.
    manInst = new BC4JManagerClient(id, port);

    manInst.setHostName(hostname);
    manInst.setOC4JAdminPassword(getPassword(id));

    // A result of 1 counts as connected, and only then are the client and its port cached and the
    // current name updated. Every result code is returned to the caller unchanged.
    byte connectionResult = manInst.setOC4JName(id);
    if (connectionResult == 1) {
      mCurrOC4JName = oc4jName;
      manInstTable.put(id, manInst);
      manInstPort.put(id, new Integer(port));
      isConnected = true;
    }
    else {
      isConnected = false;
    }

    return connectionResult;
  }

  private String getUniversalOC4JName(String oc4jName, String parentName)
  {
    // String.valueOf turns a null name into "null" in the key instead of throwing, and
    // StringBuffer does the same for a null parentName.
    return new StringBuffer(String.valueOf(oc4jName)).append("_").append(parentName).toString();
  }

  public boolean isConnected() {
    return isConnected;
  }

  public String getDefaultOC4JName() {
    return defOC4JName;
  }

  public void setDefaultOC4JName(String oc4jName) {
    defOC4JName = oc4jName;
  }

  public String getDefaultFarmName() {
    return defFarmName;
  }

  public void setDefaultFarmName(String farmName) {
    defFarmName = farmName;
  }

  public void setHostName(String hostName) {
    hostname = hostName;
  }

  public String getPassword(String universalName) {
    String pwd =
      (String)pTable.get(universalName);

    // With no password stored under the key, a fixed default string is returned instead of null.
    if (pwd == null) {
      return "welcome";
    }

    return pwd;
  }

  public void setPassword(String oc4jName, String password) {
    // Stored under the same universal key that setOC4JName looks up, so the containing target name
    // must be set before this call for the password to be found.
    pTable.put(getUniversalOC4JName(oc4jName, containingTargetName), password);
  }

  private int getOC4JRMIPortNumber(String OC4JName, String parentName) {
    MetricQuery mQuery = null;
    MetricResult mResult = null;
    int port = -1;
    int iasComponentPos;
    int processTypePos;
    int iasInstancePos;
    int pNamePos;
    int pValuePos;
    Vector rows = null;
    int rowNum = 0;
    int i;


    // Reads the "opmn_connect" metric straight from the client with the shared refresh flag,
    // bypassing metricCache and getMetric.
    mQuery = new MetricQuery(targetType, targetName, "opmn_connect");
    try {
      mResult = client.getMetric(mQuery, RequestRefreshFlag.getInstance().getRefreshFlag());
      // A null result skips the scan and leaves the port at -1.
      if(mResult != null) {
        rows = mResult.getValueRows();
        // Column positions are resolved once by name and then applied to every row.
        iasComponentPos = mResult.findColPos("opmn_ias_component");
        processTypePos = mResult.findColPos("opmn_process_type");
        iasInstancePos = mResult.findColPos("opmn_ias_instance");
        pNamePos = mResult.findColPos("name");
        pValuePos = mResult.findColPos("port.value");
        rowNum = (rows==null)?0:rows.size();
        // -2 marks an empty result, as opposed to -1 for no match, which lets getPortNumber retry
        // only the empty case.
        if (rowNum == 0) {
          return -2;
        }
        for(i=0;i<rowNum;i++) {
          ValueRow vRow = (ValueRow)rows.elementAt(i);
          vRow.getValue(iasComponentPos);
          String processType = vRow.getValue(processTypePos);
          String iasInstance = vRow.getValue(iasInstancePos);
          String pName = vRow.getValue(pNamePos);
          String pValue = vRow.getValue(pValuePos);
          // The first row supplies the port when its process type equals the name, its port name
          // is RMI in any letter case, and its instance equals parentName. A null parentName
          // throws here and ends as -1 through the outer catch.
          if ((processType != null) && (pName != null) && (processType.equals(OC4JName)) && (pName.equalsIgnoreCase("RMI")) && (parentName.equals(iasInstance)))
          {
            // An unparsable port value is printed and leaves the port at -1; the scan still stops
            // at this row.
            try {
              port = Integer.parseInt(pValue);
            }
            catch(Exception e)  {
              e.printStackTrace();
            }
            break;
          }
        }
      }
    }
    catch(Exception e)  {
      e.printStackTrace();
    }

    return port;
  }

  private int getPortNumber(String OC4JName, String parentName, boolean refresh) {
    int port = -1;

    // With refresh false, a port already in manInstPort is returned without querying the metric.
    if (!refresh) {
      Integer portInteger = (Integer)manInstPort.get(OC4JName);
      if (portInteger != null) {
        return portInteger.intValue();
      }
    }

    port = getOC4JRMIPortNumber(OC4JName, parentName);

    // no rows yet: retry a few times before giving up
    if (port == -2) {
      // Makes at most five more attempts, each after a 5000 ms sleep; an interrupted sleep is
      // ignored and the attempt still runs.
      for (int i = 0; i < 5; i++)
      {
        try
        {
          Thread.sleep(5000L);
        }
        catch (Exception ex) {
        }
        port = getOC4JRMIPortNumber(OC4JName, parentName);
        if (port != -2) {
          break;
        }
      }
      // A result that is still empty after the retries is reported as -1, so callers never see -2.
      if (port == -2)
      {
        port = -1;
      }
    }
    return port;
  }

  /**
   * Indexes 1 to 7 match the paraInput1 to paraInput7 fields that processPoolAdmin validates; any
   * other index gives an empty label.
   */
  public String getPoolParaLabel(int index) {
    switch(index) {
      case 1: return getLabel("INIT_POOL_SIZE_LABEL");
      case 2: return getLabel("MAX_POOL_SIZE_LABEL");
      case 3: return getLabel("REF_POOL_SIZE_LABEL");
      case 4: return getLabel("MIN_AVAIL_POOL_SIZE_LABEL");
      case 5: return getLabel("MAX_AVAIL_POOL_SIZE_LABEL");
      case 6: return getLabel("MAX_POOL_INACTIVE_AGE_LABEL");
      case 7: return getLabel("POOL_MONITOR_SLEEP_INTERVAL_LABEL");
      default: return ("");
    }
  }

  public String[][] getPoolParaValues() {
    // Reads the pool chosen by pID; a null answer is replaced by two rows of seven empty strings,
    // one column per pool parameter label.
    String[][] parameters = manInst.getPoolIntegerValue(pID);
    if(parameters==null)
      return new String[][] {{ "","","","","","","" },{ "","","","","","","" }};

    return parameters;
  }

  /**
   * Indexes 1 to 5 label the check1 to check5 boxes that processPoolAdmin reads; any other index
   * gives an empty label.
   */
  public String getPoolCheckText(int index) {
    switch(index) {
      case 1: return getLabel("POOL_DO_FAILOVER_LABEL");
      case 2: return getLabel("POOL_DO_CONN_POOLING_LABEL");
      case 3: return getLabel("POOL_DYNAMIC_JDBC_LABEL");
      case 4: return getLabel("POOL_RESET_NON_TXN_LABEL");
      case 5: return getLabel("POOL_DO_AM_POOLING_LABEL");
      default: return ("");
    }
  }

  public String[][] getPoolCheckStatus() {
    // A null answer falls back to two rows of five empty strings, one column per check box label.
    String[][] parameters = manInst.getPoolCheckValue(pID);
    if(parameters==null)
      return new String[][] {{ "","","","","" },{ "","","","","" }};

    return parameters;
  }

  public String getLogAdminConfirmPage() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/logadmin")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_log_admin_html")
                          .toString();
  }

  public String getPoolAdminConfirmPage() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/pooladmin")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_poolingconfig_html")
                          .append("&pID=").append(pID)
                          .toString();
  }

  public String getOC4JAdminConfirmPage() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/bc4j")
                          .append(generateURLParams())
                          .toString();
  }

  public LinkTables getBC4JInOC4JTable() {
    // The rows here are fixed literals and are not read from manInst.
    String[][] data =
    {
      { "1", "OC4J_Home", "/emd/images/up.gif", "View Pools", "1", "17168.23", "12497.4" },
      { "2", "OC4J_Demos", "/emd/images/down.gif", "View Pools", "0", "0", "0" }
    };

    BasicTableDataSource bc4jTable = new BasicTableDataSource();
    bc4jTable.setDataArray(data);
    bc4jTable.setColumnCount(7);

    String[] columnNames = {
      getLabel("TABLE_INDEX"),
      getLabel("OC4J_INST_NAME"),
      getLabel("STATUS"),
      getLabel("BC4J_INFO"),
      getLabel("POOL_NUMBER"),
      getLabel("TOTAL_JVM_MEM"),
      getLabel("FREE_JVM_MEM")
    };

    bc4jTable.setColumnNames(columnNames);

    LinkTables tables = new LinkTables(bc4jTable);

    // Holds one type code per column, in the same order as columnNames; columns 1 and 3 are links
    // whose destinations are set next.
    int[] columnTypes = { TYPE_TEXT, TYPE_LINK, TYPE_IMAGE, TYPE_LINK, TYPE_NUMBER, TYPE_NUMBER, TYPE_NUMBER };
    tables.setColumnType(columnTypes);
    tables.setLinkValue(1, getOC4JLinkName());
    tables.setLinkValue(3, getBC4JLinkName());
    tables.setLinkValueIndex(0,1);
    tables.setLinkValueName(0,"&OC4J=");
    return tables;

  }

  private String getOC4JLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/poolinfo")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_poolinformation_html")
                          .toString();
  }

  private String getBC4JLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/bc4j")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_on_oc4j_instance_html")
                          .toString();
  }

  public LinkTables getAppModuleTable() {
    BasicTableDataSource appTable = new BasicTableDataSource();
    // Rows come straight from the current manInst, so setOC4JName must have connected first for
    // live data.
    appTable.setDataArray(manInst.getAMPoolList());
    appTable.setColumnCount(4);

    String[] columnNames =
    {
      getLabel("APP_MOD_POOL_NAME"),
      getLabel("TOTAL_AM_NUMBER"),
      getLabel("APP_MOD_LAST_CREATE_TIME"),
      getLabel("APP_MOD_POOL_CREATED_TIME")
    };

    appTable.setColumnNames(columnNames);
    LinkTables appTables = new LinkTables(appTable);
    int[] columnTypes = { TYPE_LINK, 12345, TYPE_NUMBER, TYPE_TEXT };
    appTables.setColumnType(columnTypes);
    // Both link columns point at the same pool-info page, built from generateURLParams at the time
    // this table is made.
    appTables.setLinkValue(0, getAppModLinkName());
    appTables.setLinkValue(1, getAppModLinkName());
    appTables.setLinkValueIndex(1,0);
    appTables.setLinkValueName(1,"&PoolName=");
    appTables.setLinkValueIndex(0,4);
    appTables.setLinkValueName(0,"&pID=");
    return appTables;
  }

  private String getAppModLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/poolinfo")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_poolinformation_html")
                          .toString();
  }

  private String getSessionLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/poolsession")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_session_html")
                          .toString();
  }

  public String getPoolNameFromId(String id) {
    // Long.parseLong throws NumberFormatException for a non-numeric id before pID changes. On
    // success, both pID and poolName are kept for the pool links and the pool parameter getters.
    pID = Long.parseLong(id);
    poolName = manInst.getPoolNameFromId(pID);
    return poolName;
  }

  public LinkTables getRuntimePropertyGroups() {
    BasicTableDataSource bc4jTable = new BasicTableDataSource();
    bc4jTable.setDataArray(manInst.getBC4JPropertyGroups());
    bc4jTable.setColumnCount(3);

    String[] columnNames =
    {
      getLabel("GROUP"),
      getLabel("GROUP_DESC"),
      getLabel("GROUP_TOTAL_NUMBER")
    };

    bc4jTable.setColumnNames(columnNames);
    LinkTables bc4jTables = new LinkTables(bc4jTable);

    int[] columnTypes = { TYPE_LINK, TYPE_TEXT, TYPE_NUMBER };
    bc4jTables.setColumnType(columnTypes);
    // Only column 0 is a link; it targets the property admin page from getPropertyGroupLinkName.
    bc4jTables.setLinkValue(0, getPropertyGroupLinkName());
    bc4jTables.setLinkValueIndex(1,0);
    bc4jTables.setLinkValueName(1,"&Group=");
    bc4jTables.setLinkValueIndex(0,3);
    bc4jTables.setLinkValueName(0,"");
    return bc4jTables;
  }

  public String getPropertyGroupLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/paraadmin")
                          .append(generateURLParams())
                          .toString();
  }

  public String[][] getPropertiesOfGroup(String groupName) {
    return manInst.getBC4JProperties(groupName);
  }

  public LinkTables getAppModuleInstances() {
    BasicTableDataSource appTable = new BasicTableDataSource();
    appTable.setDataArray(manInst.getAMInstancesList());
    appTable.setColumnCount(7);

    String[] columnNames =
    {
      getLabel("APP_MOD_INSTANCE_NO"),
      getLabel("NAME"),
      getLabel("APP_MOD_AVAILABLE"),
      getLabel("APP_MOD_CREATE_TIME"),
      getLabel("APP_MOD_VO_NUMBER"),
      getLabel("APP_MOD_VL_NUMBER"),
      getLabel("APP_MOD_NESTED")
    };

    appTable.setColumnNames(columnNames);
    LinkTables appTables = new LinkTables(appTable);
    int[] columnTypes = { TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_NUMBER, 12345, TYPE_NUMBER, TYPE_NUMBER };
    appTables.setColumnType(columnTypes);
    // Column 4 links to the view-object page, whose URL embeds the pID that is current when this
    // table is built.
    appTables.setLinkValue(4, getViewObjectLinkName());
    appTables.setLinkValueIndex(0,0);
    appTables.setLinkValueName(0,"&Instance=");
    appTables.setLinkValueIndex(1,1);
    appTables.setLinkValueName(1,"&AMName=");
    return appTables;

  }

  public String getViewObjectLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/amviewobject")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_volist_html")
                          .append("&pID=").append(pID)
                          .toString();
  }

  public BasicTableDataSource getAppModuleUserData() {
    BasicTableDataSource data = new BasicTableDataSource();
    data.setDataArray(manInst.getAMPoolUserData());
    data.setColumnCount(2);
    String[] columnNames =
    {
      getLabel("PROPERTY_NAME"),
      getLabel("PARAMETER_VALUE")
    };

    data.setColumnNames(columnNames);
    return data;
  }

  public BasicTableDataSource getAppModuleLifetimeData() {
    // Each getter here and the two session getters pass a different start and length pair to
    // getCommonData, which forwards both values to getAMPoolDetailData.
    return getCommonData(1, 2, DATA_POOL);
  }

  public BasicTableDataSource getStateManagementData(){
    return getCommonData(4, 2, DATA_POOL);
  }

  public BasicTableDataSource getAppPoolUseData() {
    return getCommonData(7, 6, DATA_POOL);
  }

  public BasicTableDataSource getAppModuleData() {
    return getCommonData(14, 7, DATA_POOL);
  }

  public BasicTableDataSource getAppModuleAgeData() {
    return getCommonData(22, 8, DATA_POOL);
  }

  private BasicTableDataSource getCommonData(int start, int len, byte type) {
    BasicTableDataSource data = new BasicTableDataSource();
    if (type == SESSION_POOL) {
      data.setDataArray(manInst.getAMPoolDetailData(start, len));
    }
    else {
      data.setDataArray(manInst.getAMPoolDetailData(start, len));
    }
    // Every slice is shown as a two-column name and value table with the same localized headers.
    data.setColumnCount(2);
    String[] columnNames =
    {
      getLabel("PARAMETER_NAME"),
      getLabel("PARAMETER_VALUE")
    };

    data.setColumnNames(columnNames);
    return data;
  }

  public BasicTableDataSource getSessionData() {
    return getCommonData(31, 2, SESSION_POOL);
  }

  public BasicTableDataSource getSessionAgeData() {
    return getCommonData(34, 4, SESSION_POOL);
  }

  public void setViewObjectDimension(String pID, String ins, String amName) {
    // Sets the pool, instance number and application module that getViewObjects and
    // getViewAttrLinkName read. Non-numeric input throws NumberFormatException, and pID is already
    // assigned when ins is parsed.
    this.pID = Long.parseLong(pID);
    this.inNo = Integer.parseInt(ins);
    this.cAppModName = amName;
  }

  public LinkTables getViewObjects() {
    BasicTableDataSource voTable = new BasicTableDataSource();
    // Uses the pID and inNo set by setViewObjectDimension.
    voTable.setDataArray(manInst.getViewObjectList(pID, inNo));
    voTable.setColumnCount(11);
    String[] columnNames =
    {
      getLabel("NAME"),
      getLabel("VO_ATTR"),
      getLabel("VO_SQL_CLAUSE"),
      getLabel("VO_WHERE_CLAUSE"),
      getLabel("VO_ORDER_CLAUSE"),
      getLabel("VO_READ_ONLY"),
      getLabel("VO_FETCH_SIZE"),
      getLabel("VO_MAX_FETCH_SIZE"),
      getLabel("VO_ROWS_FETCH"),
      getLabel("VO_EXECUTABLE"),
      getLabel("VO_FORWARD_ONLY")
    };

    voTable.setColumnNames(columnNames);
    LinkTables voTables = new LinkTables(voTable);
    int[] columnTypes = { TYPE_TEXT, TYPE_LINK, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_NUMBER , TYPE_NUMBER, TYPE_NUMBER, TYPE_TEXT, TYPE_TEXT };
    voTables.setColumnType(columnTypes);
    // Column 1 links to the attribute page, whose URL embeds the current pID and cAppModName.
    voTables.setLinkValue(1, getViewAttrLinkName());
    voTables.setLinkValueIndex(0,0);
    voTables.setLinkValueName(0,"&ViewName=");

    return voTables;
  }

  public String getViewAttrLinkName() {
    return new StringBuffer("/emd/console/ias/oracle_bc4j/amviewattribute")
                          .append(generateURLParams())
                          .append("&helpid=bc4j_voattrs_html")
                          .append("&pID=").append(pID)
                          .append("&AMName=").append(cAppModName)
                          .toString();
  }

  public void setViewObjectAttributesDim(String pID, String amName, String viewName) {
    // Prepares the fields that getViewObjectAttribute reads; inNo is left as it was.
    this.pID = Long.parseLong(pID);
    cViewName = viewName;
    cAppModName = amName;
  }

  public BasicTableDataSource getViewObjectAttribute() {
    BasicTableDataSource data = new BasicTableDataSource();
    data.setDataArray(manInst.getViewObjectAttributesList(pID, cAppModName, cViewName));
    data.setColumnCount(6);

    String[] columnNames =
    {
      getLabel("NAME"),
      getLabel("VO_ATTR_COLNAME"),
      getLabel("VO_ATTR_KIND"),
      getLabel("VO_ATTR_TYPE"),
      getLabel("VO_ATTR_PREC"),
      getLabel("VO_ATTR_SCALE")
    };

    data.setColumnNames(columnNames);
    int[] columnTypes = { TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_NUMBER , TYPE_NUMBER};
    data.setColumnType(columnTypes);
    return data;
  }

  public String processPoolAdmin(HttpServletRequest req) {
    String id = req.getParameter("pID");
    if(id==null) {
      return "Pool ID is missing";
    }

    // This local pID shadows the field, so the pool being edited comes only from the request and
    // the field is unchanged. A non-numeric value throws NumberFormatException.
    long pID = Long.parseLong(id);
    int[] values = new int[7];
    // Checks paraInput1 to paraInput7 in order and stops at the first blank, non-numeric or
    // negative entry. It returns that parameter's label, a space and the PARAMETER_INVALID text;
    // for example, paraInput3 = "-1" returns the REF_POOL_SIZE_LABEL text. Field i is stored in
    // values[i-1].
    for(int i=1;i<8;i++) {
      String data = req.getParameter("paraInput"+i);
      if(data==null||data.length()==0) {
        return new StringBuffer(String.valueOf(getPoolParaLabel(i))).append(" ").append(getLabel("PARAMETER_INVALID")).toString();
      }

      try {
        int va = Integer.parseInt(data);
        if(va<0) {
          return new StringBuffer(String.valueOf(getPoolParaLabel(i))).append(" ").append(getLabel("PARAMETER_INVALID")).toString();
        }
        values[i-1] = va;
      }
      catch(Exception e) {
        return new StringBuffer(String.valueOf(getPoolParaLabel(i))).append(" ").append(getLabel("PARAMETER_INVALID")).toString();
      }
    }
    String[] checkBoxValue = new String[5];
    // Check boxes are read as present or absent: any non-empty value of check1 to check5 becomes
    // "true", and a missing or empty one becomes "false".
    for(int i=1;i<6;i++) {
      String data = req.getParameter("check"+i);
      if(data==null||data.length()==0) {
        checkBoxValue[i-1] = "false";
      }
      else {
        checkBoxValue[i-1] = "true";
      }
    }

    // Nothing is sent to manInst unless all seven numbers passed validation.
    boolean ok = manInst.setPoolParameters(pID, values, checkBoxValue);

    if(ok) {
      // "OK" is a fixed, unlocalized success marker, unlike the localized failure message.
      return "OK";
    }
    else {
      return getLabel("PARAMETER_SET_FAILED");
    }
  }

  public String processPropAdmin(HttpServletRequest req) {
    Hashtable properties = new Hashtable();

    // Every request parameter except helpid, event, OC4J and Group is forwarded as a property, so
    // form field names must equal the property names.
    for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      if(!key.equals("helpid")&&!key.equals("event")&&!key.equals("OC4J")&&!key.equals("Group"))
        properties.put(key, req.getParameter(key));
    }

    if(manInst.setProperties(properties)) {
      return "OK";
    }
    else {
      return getLabel("PROP_ADMIN_SETTINGS_CONFIRM_FAILED");
    }
  }

  public String getLogEnable() {
    return manInst.getLogEnable();
  }

  public String processLogAdmin(HttpServletRequest req) {
    String value = req.getParameter("logenable");

    // Acts only on a change. If logging is on and the logenable field is absent, logging is turned
    // off; if it is off and the field is present, it is turned on. Otherwise "NOTHING" is returned
    // without calling manInst. Any stored value other than "true", in any letter case, counts as
    // off.
    if(getLogEnable().equalsIgnoreCase("true")) {
      if(value==null) {
        // The home path comes from getOracleHome, which is empty on failure, and the current name
        // is null if no connection has been made.
        String msg = manInst.setLogEnable("false", getOracleHome(),mCurrOC4JName);
        return msg;
      }
    }
    else {
      if(value!=null) {
        String msg = manInst.setLogEnable("true", getOracleHome(), mCurrOC4JName);
        return msg;
      }
    }
    return "NOTHING";
  }

}
