/*
 * A lookup table of display text for a monitoring and administration console: pool parameters,
 * view object details, memory and load metrics, logging settings, and connection or update error
 * messages. The standard ResourceBundle machinery calls getContents once, on the first lookup, and
 * builds a key-to-string map from the returned pairs. Callers then fetch a label by its key. Keys
 * are case-sensitive, so a lookup must use the exact uppercase form. Some values, such as
 * FULL_TARGET, REFRESH_TIME, APP_MOD_POOL, EM_TITLE, CONNECT_ERROR and DEPLOY_MANAGER_BEAN, hold
 * numbered placeholders like {0} and {1}. The bundle returns these unchanged, so the caller must
 * fill them in, for example with MessageFormat.format. This base-name bundle is also the fallback
 * parent for locale bundles that share its base name.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * This BC4JServerResourceBundle is to handle i18n resources store.
 *  */
public class BC4JServerResourceBundle extends ListResourceBundle
{
  /**
   * Supplies the key/value table that ListResourceBundle turns into its lookup map. Each row is a
   * two-element array: element 0 is the key, which is cast to String, and element 1 is the value.
   * A row whose key is not a String would fail with a ClassCastException when the map is built. If
   * the same key appeared twice, the later row would overwrite the earlier one as the map is
   * filled, so adding a key that already exists silently replaces the old text. Every value here
   * is a String, which lets callers use getString rather than getObject.
   */
  public Object[][] getContents()
  {
    // Returns the same static array object on every call; no new table is built per call. Because
    // the superclass reads it when it first loads the bundle, edits to the array literal take
    // effect only through a new class load, not while a loaded bundle is in use. Keys added here
    // should also be added to each locale bundle. Otherwise those locales fall back to this
    // English text for the missing key rather than failing the lookup.
    return contents;
  }

  //Note:All key are uppercase everything!!!!
  static final Object[][] contents =
  {
    // LOCALIZE THIS
    {"NAME", "Name"},
    {"OVERVIEW", "Overview"},
    {"BC4JON", "ADF BC on"},
    {"LISTENING_PORT", "Listening Port"},
    {"PROPERTY_NAME", "Property Name"},
    {"CURRENT_STATUS", "Current Status"},
    {"POOL_PARAMETER", "Pool Parameters"},
    {"PARAMETER_NAME", "Parameter Name"},
    {"PARAMETER_VALUE", "Value"},
    {"PERFORMANCE","Performance"},
    {"PARAMETER_INVALID", "is invalid value, please change it!"},
    {"FULL_TARGET", "{0}:{1}"},
    {"TABLE_INDEX", "No"},
    {"PARAMETER_DESC", "Description"},
    {"STATUS", "Status"},
    {"STOP_SERVER", "Stop Server"},
    {"RESTART_SERVER", "Restart Server"},
    {"LOG_READER", "View Log"},
    {"CONFIG_FILE", "Configuration File"},
    {"UNKNOWN", "Unavailable"},
    {"UP", "Up"},
    {"DOWN", "Down"},
    {"REFRESH_DATA_TEXT", "Refresh Data"},
    {"REFRESH_TIME", "Refreshed at {0}"},
    {"AM_POOL_INSTRUCTION", "An application module pool is a resource manager containing multiple application module instances that clients can share, improving performance and scalability."},
    {"VO_INSTRUCTION", "A view object collects data for access by a client, typically using a SQL query to retrieve data from the database."},
    {"MORE_METRICS", "More Metrics"},
    {"MEMORY_USAGE", "Memory Usage"},
    {"TOTAL_AM_NUMBER", "Application Modules"},
    {"TOTAL_JVM_MEM", "Total JVM Memory (MB)"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Minimum Available Size"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Maximum Available Size"},
    {"INIT_POOL_SIZE_LABEL", "Initial Pool Size"},
    {"MAX_POOL_SIZE_LABEL", "Maximum Pool Size"},
    {"SESSION_AGE", "Session Age Statistics"},
    {"APP_POOL_USE", "Application Pool Use Statistics"},
    {"STATE_MANAGEMENT", "State Management Statistics"},
    {"LOAD_METRICS_INTRO", "This is the Load Metrics page! Load Metrics will be showing..."},
    {"APP_MOD_STATISTICS", "Application Module Statistics"},
    {"APP_MOD_AGE", "Application Module Age Statistics"},
    {"APP_MOD_LIFE", "Application Module Lifetime Statistics"},
    {"POOL_STATISTICS", "Application Module Statistics"},
    {"APP_MOD_TITLE", "Pool Information"},
    {"APP_MOD_DETAIL_NAME", "Pool Info"},
    {"APP_MOD_NESTED", "Nested Application Modules"},
    {"APP_MOD_AVAILABLE", "Available"},
    {"APP_MOD_VO_NUMBER", "View Objects"},
    {"APP_MOD_VL_NUMBER", "View Links"},
    {"APP_MOD_INST_TITLE", "Application Module Instances"},
    {"APP_MOD_INSTANCE_NO", "Instance Index"},
    {"APP_MOD_LAST_CREATE_TIME", "Time to Create Last Application Module (ms)"},
    {"APP_MOD_CREATE_TIME", "Time to Create (ms)"},
    {"APP_MOD_SESSION_NAME", "Session Info"},
    {"APP_MOD_USER_DATA", "User Data"},
    {"APP_MOD_POOL_CREATED_TIME", "Created"},
    {"APP_MOD_NAME", "Application Module Name"},
    {"APP_MOD_INSTANCE", "Instance"},
    {"APP_MOD_POOL_NAME", "Name"},
    {"APP_MOD_POOL_STATISTICS", "Application Module Pool Statistics"},
    {"APP_MOD_LIST", "Application Module Pools"},
    {"SIMPLE_METRIC", "Simple Metric"},
    {"TIME_NORMALIZED_RATE_METRIC", "Time-Normalized Rate Metric"},
    {"RESPONSE_AND_LOAD", "Response and Load"},
    {"POOL_SESSION", "Session Statistics"},
    {"FREE_JVM_MEM", "Free JVM Memory (MB)"},
    {"LOAD_METRICS", "Load Metrics"},
    {"CPU_USAGE", "CPU Usage (%)"},
    {"OC4J_INST_NAME", "OC4J Instance Name"},
    {"SERVER_CONFIGURATION", "Server Configuration"},
    {"SINCE","Since (start time)"},
    {"REQUESTS_PER_SEC", "Requests/sec"},
    {"BC4J_RT_PARAS","ADF BC Runtime Parameters"},
    {"BC4J_RT_DEF_PARAS","Default Parameters"},
    {"JAVA_RT_PARAS","Java Runtime Parameters"},
    {"POOL_RESET_NON_TXN_LABEL", "Reset Non-Transactional State on Unmanaged Release"},
    {"POOL_DO_CONN_POOLING_LABEL", "Disconnect Application Module on Release"},
    {"POOL_DO_FAILOVER_LABEL", "Failover Transaction State on Managed Release"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Support Dynamic JDBC Credentials"},
    {"POOL_DO_AM_POOLING_LABEL", "Enable Application Pooling"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Pool Polling Interval (s)"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Idle Instance Timeout (s)"},
    {"REF_POOL_SIZE_LABEL", "Referenced Pool Size"},
    {"POOL_NUMBER", "Number of Pools"},
    {"SESSION_STATISTICS", "Session Statistics"},
    {"SESSION_TITLE", "Session Information"},
    {"GROUP", "ADF BC Property Group"},
    {"GROUP_DESC", "Property Group Description"},
    {"GROUP_TOTAL_NUMBER", "Total Number of Properties"},
    {"BC4J_INFO", "ADF BC Information"},
    {"BC4J_INST_LIST", "ADF BC Instances"},
    {"LOG", "Log"},
    {"POOL_ADMIN", "Pooling and Scalability Configuration"},
    {"APP_MOD_POOL", "Application Module Pool : {0}"},
    {"PROP_ADMIN" , "Property Administration"},
    {"VIEWOBJECTS_NAME", "View Objects"},
    {"VO_NAME", "View Object Name"},
    {"VO_FETCH_SIZE", "Range Size"},
    {"VO_ROWS_FETCH", "Rows Fetched"},
    {"VO_MAX_FETCH_SIZE", "Max Fetch Size"},
    {"VO_FORWARD_ONLY", "Forward Only"},
    {"VO_READ_ONLY", "Read Only"},
    {"VO_RANGE_SIZE", "Range Size"},
    {"VO_EXECUTABLE", "Executed"},
    {"VO_SQL_CLAUSE", "SQL Query"},
    {"VO_WHERE_CLAUSE", "Where Clause"},
    {"VO_ORDER_CLAUSE", "Order By Clause"},
    {"VO_LIST", "View Objects List"},
    {"VO_ATTR", "Attributes"},
    {"VO_ATTR_NAME", "Attribute Name"},
    {"VO_ATTR_COLNAME", "Column Name"},
    {"VO_ATTR_TYPE", "Java Type"},
    {"VO_ATTR_KIND", "Attribute Kind"},
    {"VO_ATTR_INDEX", "Attribute Index"},
    {"VO_ATTR_PREC", "Precision"},
    {"VO_ATTR_SCALE", "Scale"},
    {"GENERAL","General"},
    {"ADMINISTRATION", "Administration"},
    {"EM", "Oracle Enterprise Manager"},
    {"FARM", "Farm"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    {"NO_DATA", "No Data Available"},
    {"LOG_ADMIN", "Logging"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK","ADF BC Log has been disabled sucessfully!"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK","ADF BC Log function has been updated sucessfully!"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED","Failed to update the ADF BC Log!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK","Pool Parameters have been updated sucessfully!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED","Failed to update the pool parameters!"},
    {"CANCEL", "Cancel"},
    {"OK", "OK"},
    {"LOG_ENABLE","Logging Enabled"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BC Properties have been updated sucessfully!"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Failed to update the ADF BC Properties!"},
    {"PARAMETER_SET_FAILED","Failed to set the application module pool parameters!"},
    {"CONNECT_ERROR","Failed to connect to OC4J {0} instance now, please click refresh page to try again!"},
    {"DEPLOY_MANAGER_BEAN", "Failed to connect to ADF BC Enterprise Manager Bean on OC4J {0} instance, please deploy the ADF BC Enterprise Manager bean to {1}! "},
    {"OC4J_USERNAME", "OC4J Administrator Username:"},
    {"OC4J_PASSWORD", "OC4J Administrator Password:"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Invalid Pool Polling Interval"},
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Invalid Maximum Pooled Resource Idle Time"},
    {"OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB Administation"},
    {"APP_SERVER", "Application Server:"},
  };
}
