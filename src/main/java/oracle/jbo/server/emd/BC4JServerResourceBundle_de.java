/*
 * Supplies German display strings for the ADF BC Enterprise Manager pages as a key-to-text table
 * that java.util.ResourceBundle loads when a German locale is requested. The class only hands its
 * static table to ListResourceBundle. ListResourceBundle reads the table on the first lookup and
 * serves later getString or getObject calls from the map it builds. Callers find a label by its
 * key, and some values are MessageFormat-style patterns whose {0} and {1} markers the caller must
 * replace before showing them.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by adding the locale suffix _de to the base name
 * BC4JServerResourceBundle, so the class name and package must match that pattern exactly. A key
 * missing here is looked up in the parent bundle along the locale fallback chain. A key missing
 * everywhere makes the caller's lookup throw MissingResourceException.
 */
public class BC4JServerResourceBundle_de extends ListResourceBundle
{
  /**
   * getBundle creates the bundle by reflection, so this constructor has to stay public and take no
   * arguments. It sets up nothing because the data is held in the static table. Without it,
   * lookups for a German locale would fall back to another bundle.
   */
  public BC4JServerResourceBundle_de()
  {
  }

  /**
   * ListResourceBundle calls this when it first needs a value and puts each pair into an internal
   * map. Because of that, row order does not matter: POOL_ADMIN sitting after PERFORMANCE here is
   * found just as fast as any other key. A null key or value in any row makes that first load
   * throw NullPointerException.
   */
  public Object[][] getContents()
  {
    // Returns the static array itself, so the same array object is handed out on every call and by
    // every instance.
    return BC4JServerResourceBundle_de.contents;
  }

  /**
   * Each row pairs a String key in column 0 with its German text in column 1. Umlauts and the
   * sharp s are written as Java Unicode escapes, keeping the file plain ASCII. Patterns such as
   * REFRESH_TIME, APP_MOD_POOL, EM_TITLE, CONNECT_ERROR and DEPLOY_MANAGER_BEAN are returned
   * unformatted. For example, MessageFormat.format with DEPLOY_MANAGER_BEAN and the arguments "x"
   * and "y" puts "x" where {0} stands and "y" where {1} stands. A single quote in any text given
   * to MessageFormat would have to be doubled to show up. A key that appears twice keeps just one
   * of its values in the lookup map, so each key should be listed once.
   */
  static final Object[][] contents = new Object[][] 
   {
     {"GROUP_TOTAL_NUMBER", "Gesamtanzahl der Eigenschaften"},
     {"NAME", "Name"},
     {"BC4JON", "ADF BC in"},
     {"BC4J_RT_PARAS", "ADF BC-Laufzeitparameter"},
     {"BC4J_RT_DEF_PARAS", "Standardparameter"},
     {"JAVA_RT_PARAS", "Java-Runtime-Parameter"},
     {"APP_MOD_INSTANCE_NO", "Instance-Index"},
     {"APP_MOD_SESSION_NAME", "Session-Informationen"},
     {"APP_MOD_NESTED", "Verschachtelte Anwendungsmodule"},
     {"APP_MOD_POOL_CREATED_TIME", "Erstellt"},
     {"APP_MOD_DETAIL_NAME", "Pool-Informationen"},
     {"APP_MOD_LAST_CREATE_TIME", "Dauer f\u00fcr den Erstellvorgang des letzten Anwendungsmoduls (ms)"},
     {"APP_MOD_POOL_STATISTICS", "Statistik f\u00fcr den Anwendungsmodul-Pool"},
     {"MEMORY_USAGE", "Speicherauslastung"},
     {"FREE_JVM_MEM", "Freier JVM-Speicher (MB)"},
     {"SESSION_STATISTICS", "Session-Statistiken"},
     {"APP_POOL_USE", "Statistik f\u00fcr die Verwendung des Anwendungs-Pools"},
     {"STATE_MANAGEMENT", "Statistik f\u00fcr die Statusverwaltung"},
     {"TOTAL_JVM_MEM", "Gesamter JVM-Speicher (MB)"},
     {"CPU_USAGE", "CPU-Auslastung (%)"},
     {"REQUESTS_PER_SEC", "Anforderungen/Sek"},
     {"LOAD_METRICS_INTRO","Dies ist die Seite mit die Lade-Metriken. Die Lade-Metriken werden angezeigt..."},
     {"APP_MOD_INST_TITLE", "Anwendungsmodul-Instances"},
     {"APP_MOD_INSTANCE", "Instance"},
     {"AM_POOL_INSTRUCTION","Ein Anwendungsmodul-Pool ist ein Resource Manager mit mehreren Anwendungsmodul-Instances f\u00fcr die Clients. Dadurch wird die Performance und Skalierbarkeit verbessert."},
     {"VO_INSTRUCTION", "Ein View-Objekt erfasst die Daten f\u00fcr den Zugriff von einem Client. Hierzu wird in der Regel eine SQL-Abfrage zum Abrufen von Daten aus der Datenbank verwendet."},
     {"APP_MOD_LIST", "Anwendungsmodul-Pools"},
     {"LOG_READER","Log anzeigen"},
     {"VO_WHERE_CLAUSE", "WHERE-Klausel"},
     {"VO_ORDER_CLAUSE", "ORDER BY-Klausel"},
     {"VO_ROWS_FETCH", "Abgerufene Zeilen"},
     {"OK", "OK"},
     {"CANCEL", "Abbrechen"},
     {"REFRESH_TIME", "Aktualisiert bei {0}"},
     {"RESPONSE_AND_LOAD", "Response und Load"},
     {"NO_DATA", "Keine Daten verf\u00fcgbar"},
     {"FULL_TARGET", "{0}:{1}"},
     {"OVERVIEW", "\u00dcberblick"},
     {"VO_RANGE_SIZE", "Bereichsgr\u00f6\u00dfe"},
     {"VO_FORWARD_ONLY", "Nur vorw\u00e4rts"},
     {"VO_READ_ONLY", "Schreibgesch\u00fctzt"},
     {"VO_MAX_FETCH_SIZE", "Maximale Abrufgr\u00f6\u00dfe"},
     {"VO_SQL_CLAUSE", "SQL-Abfrage"},
     {"VO_LIST", "Liste der View-Objekte"},
     {"VIEWOBJECTS_NAME", "View-Objekte"},
     {"VO_NAME", "View-Objektname"},
     {"VO_EXECUTABLE", "Ausgef\u00fchrt"},
     {"VO_FETCH_SIZE", "Bereichsgr\u00f6\u00dfe"},
     {"VO_ATTR", "Attribute"},
     {"VO_ATTR_NAME", "Attributname"},
     {"VO_ATTR_COLNAME", "Spaltenname"},
     {"VO_ATTR_INDEX", "Attributindex"},
     {"VO_ATTR_KIND", "Attributart"},
     {"VO_ATTR_TYPE", "Java-Typ"},
     {"VO_ATTR_PREC", "Gesamtstellenzahl"},
     {"VO_ATTR_SCALE", "Anzahl Nachkommastellen"},
     {"RESTART_SERVER", "Server neu starten"},
     {"STOP_SERVER", "Server stoppen"},
     {"APP_MOD_POOL", "Anwendungsmodul-Pool: {0}"},
     {"APP_MOD_AVAILABLE", "Verf\u00fcgbar"},
     {"APP_MOD_CREATE_TIME", "Erstelldauer (ms)"},
     {"APP_MOD_NAME", "Name des Anwendungsmoduls"},
     {"APP_MOD_POOL_NAME", "Name"},
     {"CONNECT_ERROR", "Anmeldung bei OC4J {0} Instance jetzt nicht erfolgreich. Klicken Sie auf Seite aktualisieren, um den Versuch zu wiederholen."},
     {"UNKNOWN", "Nicht verf\u00fcgbar"},
     {"UP", "Nach oben"},
     {"DOWN", "Nach unten"},
     {"MAX_POOL_INACTIVE_AGE_LABEL", "Timeout f\u00fcr Instances im Leerlaufmodus (s)"},
     {"MAX_POOL_SIZE_LABEL", "Maximale Pool-Gr\u00f6\u00dfe"},
     {"MIN_AVAIL_POOL_SIZE_LABEL", "Verf\u00fcgbare Mindestgr\u00f6\u00dfe"},
     {"MAX_AVAIL_POOL_SIZE_LABEL", "Verf\u00fcgbare Maximalgr\u00f6\u00dfe"},
     {"INIT_POOL_SIZE_LABEL", "Ausgangs-Pool-Gr\u00f6\u00dfe"},
     {"REF_POOL_SIZE_LABEL", "Referenzierte Pool-Gr\u00f6\u00dfe"},
     {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Pool-Abrufintervall (s)"},
     {"POOL_RESET_NON_TXN_LABEL", "Nicht-Transaktionsstatus bei nicht verwalteter Freigabe zur\u00fccksetzen"},
     {"POOL_DO_AM_POOLING_LABEL", "Anwendungs-Pooling aktivieren"},
     {"POOL_DO_CONN_POOLING_LABEL", "Anwendungsmodul bei Freigabe trennen"},
     {"POOL_DO_FAILOVER_LABEL", "Failover-Transaktionsstatus bei verwalteter Freigabe"},
     {"POOL_DYNAMIC_JDBC_LABEL", "Dynamische JDBC-ID-Daten unterst\u00fctzen"},
     {"MORE_METRICS", "Weitere Metriken"},
     {"BC4J_INST_LIST", "ADF BC Instances"},
     {"OC4J_INST_NAME", "OC4J-Instance-Name"},
     {"STATUS", "Status"},
     {"SINCE", "Seit (Startzeit)"},
     {"PROPERTY_NAME", "Eigenschaftsname"},
     {"REFRESH_DATA_TEXT", "Daten aktualisieren"},
     {"EM", "Oracle Enterprise Manager"},
     {"BC4J_INFO", "ADF BC-Information"},
     {"DEPLOY_MANAGER_BEAN", "Anmeldung bei ADF BC Enterprise Manager Bean in OC4J {0} Instance nicht erfolgreich. Stellen Sie ADF BC Enterprise Manager Bean in {1} bereit."},
     {"LOAD_METRICS", "Lade-Metriken"},
     {"APP_MOD_VO_NUMBER", "Objekte anzeigen"},
     {"APP_MOD_VL_NUMBER", "Links anzeigen"},
     {"TOTAL_AM_NUMBER", "Anwendungsmodule"},
     {"POOL_NUMBER", "Anzahl der Pools"},
     {"OC4J_PASSWORD", "Kennwort des OC4J-Administrators:"},
     {"GENERAL", "Allgemein"},
     {"INVALID_MAX_POOL_INACTIVE_AGE", "Ung\u00fcltige maximale Leerlaufzeit bei Pooling-Ressource"},
     {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Ung\u00fcltiges Pool Polling-Intervall"},
     {"POOL_SESSION", "Session-Statistiken"},
     {"CURRENT_STATUS", "Aktueller Status"},
     {"APP_MOD_USER_DATA", "Benutzerdaten"},
     {"ADMINISTRATION", "Administration"},
     {"SERVER_CONFIGURATION", "Server-Konfiguration"},
     {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Die Pool-Parameter wurden erfolgreich aktualisiert."},
     {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Aktualisieren der Pool-Parameter nicht erfolgreich."},
     {"TIME_NORMALIZED_RATE_METRIC", "Metrik f\u00fcr durch Zeit normalisierte Rate"},
     {"SIMPLE_METRIC", "Einfache Metrik"},
     {"GROUP", "ADF BC-Attributgruppe"},
     {"GROUP_DESC", "Beschreibung der Eigenschaftengruppe"},
     {"CONFIG_FILE", "Konfigurationsdatei"},
     {"LOG_ENABLE", "Logging aktiviert"},
     {"LOG_ADMIN", "Protokollierung"},
     {"LOG_ADMIN_ENABLE_CONFIRM_OK", "ADF BC Log-Funktion wurde erfolgreich aktualisiert."},
     {"LOG_ADMIN_DISABLE_CONFIRM_OK", "ADF BC Log wurde erfolgreich deaktiviert."},
     {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BC Log konnte nicht aktualisiert werden."},
     {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BC-Attribute konnten nicht aktualisiert werden."},
     {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BC-Attribute wurden erfolgreich aktualisiert."},
     {"PROP_ADMIN", "Administration der Eigenschaften"},
     {"OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB-Administration"},
     {"OC4J_USERNAME", "Benutzername des OC4J-Administrators:"},
     {"PERFORMANCE", "Performance"},
     {"POOL_ADMIN", "Konfiguration f\u00fcr Pooling und Skalierbarkeit"},
     {"PARAMETER_SET_FAILED", "Festlegen der Pool-Parameter f\u00fcr das Anwendungsmodul nicht erfolgreich."},
     {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
     {"LISTENING_PORT", "Listening-Port"},
     {"PARAMETER_VALUE", "Wert"},
     {"PARAMETER_NAME", "Parametername"},
     {"PARAMETER_DESC", "Beschreibung"},
     {"PARAMETER_INVALID", "ist ein ung\u00fcltiger Wert, den Sie \u00e4ndern m\u00fcssen."},
     {"SESSION_TITLE", "Session-Information"},
     {"POOL_PARAMETER", "Pool-Parameter"},
     {"APP_MOD_TITLE", "Pool-Informationen"},
     {"SESSION_AGE", "Statistik f\u00fcr das Alter der Session"},
     {"APP_MOD_AGE", "Statistik f\u00fcr das Alter des Anwendungsmoduls"},
     {"APP_MOD_STATISTICS", "Statistik f\u00fcr das Anwendungsmodul"},
     {"APP_MOD_LIFE", "Statistik f\u00fcr die G\u00fcltigkeitsdauer des Anwendungsmoduls"},
     {"POOL_STATISTICS", "Statistik f\u00fcr das Anwendungsmodul"},
     {"LOG", "Log"},
     {"TABLE_INDEX", "Nein"}};

}
