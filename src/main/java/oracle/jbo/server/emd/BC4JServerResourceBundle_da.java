/*
 * Supplies Danish display strings for the ADF BC Enterprise Manager pages as a key-to-text table
 * that java.util.ResourceBundle loads when a Danish locale is requested. The class has no logic
 * beyond handing its static table to ListResourceBundle. ListResourceBundle reads the table on the
 * first lookup and answers later getString or getObject calls from the map it builds. Keys are
 * plain identifiers that callers pass in. Values are either finished labels or message patterns
 * with {0} and {1} markers for the caller to fill in.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by adding the locale suffix _da to the base name
 * BC4JServerResourceBundle, so the class name and package must keep that exact form. A key missing
 * here is looked up in the parent bundle along the locale fallback chain. A key missing everywhere
 * ends in MissingResourceException at the caller, not in this class.
 */
public class BC4JServerResourceBundle_da extends ListResourceBundle
{
  /**
   * getBundle creates the bundle by reflection, and that needs this public no-argument
   * constructor. Nothing is set up here because all data lives in the static table below. Removing
   * the constructor or making it non-public would stop the Danish bundle from loading, and lookups
   * would fall back to another locale.
   */
  public BC4JServerResourceBundle_da()
  {
  }

  /**
   * ListResourceBundle calls this once, when it first needs a value, and copies each key/value
   * pair into an internal map. Because of that, the order of rows has no effect on lookup. An
   * entry whose key or value is null makes that first load throw NullPointerException, so every
   * row needs both columns filled.
   */
  public Object[][] getContents()
  {
    // Returns the static array itself, so every call and every instance of this class hands out
    // the same array object.
    return BC4JServerResourceBundle_da.contents;
  }

  /**
   * Each row is a two-element array: column 0 is the String key and column 1 is the Danish text.
   * Non-ASCII letters are written as Java Unicode escapes so the source stays plain ASCII. Texts
   * such as REFRESH_TIME, APP_MOD_POOL, CONNECT_ERROR, EM_TITLE and DEPLOY_MANAGER_BEAN come back
   * with their markers intact. For example, MessageFormat.format with FULL_TARGET's pattern
   * "{0}:{1}" and the arguments "a" and "b" gives "a:b". A single quote in a text passed to
   * MessageFormat would need to be doubled. The map keeps one value per key, so a key written
   * twice would keep only one of its texts.
   */
  static final Object[][] contents = new Object[][] 
   {
     {"GROUP_TOTAL_NUMBER", "Totalt antal egenskaber"}, 
     {"NAME", "Navn"},
     {"BC4JON", "ADF BC er aktiveret"},
     {"BC4J_RT_PARAS", "ADF BC-runtime-parametre"},
     {"BC4J_RT_DEF_PARAS", "Standardparametre"},
     {"JAVA_RT_PARAS", "Java-runtime-parametre"},
     {"APP_MOD_INSTANCE_NO", "Instansindeks"},
     {"APP_MOD_SESSION_NAME", "Sessionsoplysninger"},
     {"APP_MOD_NESTED", "Indlejrede applikationsmoduler"},
     {"APP_MOD_POOL_CREATED_TIME", "Oprettet"},
     {"APP_MOD_DETAIL_NAME", "Puljeoplysninger"},
     {"APP_MOD_LAST_CREATE_TIME", "Oprettelsestid for seneste applikationsmodul (ms)"},
     {"APP_MOD_POOL_STATISTICS", "Statistik over applikationsmodulpuljer"},
     {"MEMORY_USAGE", "Hukommelsesforbrug"},
     {"FREE_JVM_MEM", "Ledig JVM-hukommelse (MB)"},
     {"SESSION_STATISTICS", "Sessionsstatistik"},
     {"APP_POOL_USE", "Statistik over applikationspuljebrug"},
     {"STATE_MANAGEMENT", "Statistik over tilstandsstyring"},
     {"TOTAL_JVM_MEM", "Total JVM-hukommelse (MB)"},
     {"CPU_USAGE", "CPU-forbrug (%)"},
     {"REQUESTS_PER_SEC", "Anmodninger/sek."},
     {"LOAD_METRICS_INTRO","Dette er siden Indl\u00e6s metrik! Indl\u00e6s metrik viser..."},
     {"APP_MOD_INST_TITLE", "Applikationdmodulinstanser"},
     {"APP_MOD_INSTANCE", "Instans"},
     {"AM_POOL_INSTRUCTION","En applikationsmodulpulje er en ressource-manager, der indeholder flere applikationsmodulinstanser, og som klienter kan dele og derved forbedre ydeevne og skal\u00e9rbarhed."},
     {"VO_INSTRUCTION", "Et view-objekt samler data, som en klient kan f\u00e5 adgang til, normalt ved brug af en SQL-foresp\u00f8rgsel for at hente data fra databasen."},
     {"APP_MOD_LIST", "Applikationsmodulpuljer"},
     {"LOG_READER", "Vis log"},
     {"VO_WHERE_CLAUSE", "WHERE-klausul"},
     {"VO_ORDER_CLAUSE", "ORDER BY-klausul"},
     {"VO_ROWS_FETCH", "R\u00e6kker hentet"},
     {"OK", "OK"},
     {"CANCEL", "Annull\u00e9r"},
     {"REFRESH_TIME", "Opfrisket kl. {0}"},
     {"RESPONSE_AND_LOAD", "Svartid og indl\u00e6sning"},
     {"NO_DATA", "Ingen data er tilg\u00e6ngelige"},
     {"FULL_TARGET", "{0}:{1}"},
     {"OVERVIEW", "Oversigt"},
     {"VO_RANGE_SIZE", "Omr\u00e5dest\u00f8rrelse"},
     {"VO_FORWARD_ONLY", "Kun fremad"},
     {"VO_READ_ONLY", "Skrivebeskyttet"},
     {"VO_MAX_FETCH_SIZE", "Maksimal hentningsst\u00f8rrelse"},
     {"VO_SQL_CLAUSE", "SQL-foresp\u00f8rgsel"},
     {"VO_LIST", "Liste over view-objekter"},
     {"VIEWOBJECTS_NAME", "View-objekter"},
     {"VO_NAME", "Navn p\u00e5 view-objekt"},
     {"VO_EXECUTABLE", "Udf\u00f8rt"},
     {"VO_FETCH_SIZE", "Omr\u00e5dest\u00f8rrelse"},
     {"VO_ATTR", "Attributter"},
     {"VO_ATTR_NAME", "Attributnavn"},
     {"VO_ATTR_COLNAME", "Kolonnenavn"},
     {"VO_ATTR_INDEX", "Attributindeks"},
     {"VO_ATTR_KIND", "Attributtype"},
     {"VO_ATTR_TYPE", "Java-type"},
     {"VO_ATTR_PREC", "Pr\u00e6cision"},
     {"VO_ATTR_SCALE", "Skala"},
     {"RESTART_SERVER", "Genstart server"},
     {"STOP_SERVER", "Stop server"},
     {"APP_MOD_POOL", "Applikationsmodulpulje: {0}"},
     {"APP_MOD_AVAILABLE", "Tilg\u00e6ngelig"},
     {"APP_MOD_CREATE_TIME", "Tid til oprettelse (ms)"},
     {"APP_MOD_NAME", "Applikationsmodulnavn"},
     {"APP_MOD_POOL_NAME", "Navn"},
     {"CONNECT_ERROR","Kunne ikke oprette forbindelse til OC4J-{0}-instans nu, klik p\u00e5 Opfrisk side for at pr\u00f8ve igen!"},
     {"UNKNOWN", "Ikke tilg\u00e6ngelig"},
     {"UP", "Op"},
     {"DOWN", "Ned"},
     {"MAX_POOL_INACTIVE_AGE_LABEL", "Timeout for ledig instans (s)"},
     {"MAX_POOL_SIZE_LABEL", "Maksimal puljest\u00f8rrelse"},
     {"MIN_AVAIL_POOL_SIZE_LABEL", "Minimal tilg\u00e6ngelig st\u00f8rrelse"},
     {"MAX_AVAIL_POOL_SIZE_LABEL", "Maksimal tilg\u00e6ngelig st\u00f8rrelse"},
     {"INIT_POOL_SIZE_LABEL", "Startst\u00f8rrelse p\u00e5 pulje"},
     {"REF_POOL_SIZE_LABEL", "Refereret puljest\u00f8rrelse"},
     {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Pulje-polling-interval(ler)"},
     {"POOL_RESET_NON_TXN_LABEL", "Nulstil ikke-transaktionstilstand ved ikke-styret release"},
     {"POOL_DO_AM_POOLING_LABEL", "Aktiv\u00e9r applikationspulje"},
     {"POOL_DO_CONN_POOLING_LABEL", "Afbryd forbindelse til applikationsmodul ved release"},
     {"POOL_DO_FAILOVER_LABEL", "Failover-transaktionstilstand ved styret release"},
     {"POOL_DYNAMIC_JDBC_LABEL", "Underst\u00f8t dynamiske ID-oplysninger for JDBC"},
     {"MORE_METRICS", "Mere metrik"},
     {"BC4J_INST_LIST", "ADF BC-instanser"},
     {"OC4J_INST_NAME", "OC4J-instansnavn"},
     {"STATUS", "Status"},
     {"SINCE", "Siden (starttidspunkt)"},
     {"PROPERTY_NAME", "Egenskabsnavn"},
     {"REFRESH_DATA_TEXT", "Opfrisk data"},
     {"EM", "Oracle Enterprise Manager"},
     {"BC4J_INFO", "ADF BC-oplysninger"},
     {"DEPLOY_MANAGER_BEAN","Kunne ikke oprette forbindelse til ADF BC Enterprise Manager-bean i OC4J-{0}-instansen. Distribu\u00e9r ADF BC Enterprise Manager-bean til {1}! "},
     {"LOAD_METRICS", "Indl\u00e6s metrik"},
     {"APP_MOD_VO_NUMBER", "View-objekter"},
     {"APP_MOD_VL_NUMBER", "View-links"},
     {"TOTAL_AM_NUMBER", "Applikationsmoduler"},
     {"POOL_NUMBER", "Antal puljer"},
     {"OC4J_PASSWORD", "Adgangskode for OC4J-administrator:"},
     {"GENERAL", "Generelt"},
     {"INVALID_MAX_POOL_INACTIVE_AGE", "Ugyldig maksimal ledig tid for ressource i pulje"},
     {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Ugyldigt pulje-polling-interval"},
     {"POOL_SESSION", "Sessionsstatistik"},
     {"CURRENT_STATUS", "Aktuel status"},
     {"APP_MOD_USER_DATA", "Brugerdata"},
     {"ADMINISTRATION", "Administration"},
     {"SERVER_CONFIGURATION", "Serverkonfiguration"},
     {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Puljeparametre er opdateret!"},
     {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Kunne ikke opdatere puljeparametrene!"},
     {"TIME_NORMALIZED_RATE_METRIC", "Tidsnormaliseret hastighedsmetrik"},
     {"SIMPLE_METRIC", "Simpel metrik"},
     {"GROUP","ADF BC-egenskabsgruppe"},
     {"GROUP_DESC","Beskrivelse af egenskabsgruppe"},
     {"CONFIG_FILE","Konfigurationsfil"},
     {"LOG_ENABLE","Logning aktiveret"},
     {"LOG_ADMIN","Logning"},
     {"LOG_ADMIN_ENABLE_CONFIRM_OK","ADF BC-logfunktion er opdateret!"},
     {"LOG_ADMIN_DISABLE_CONFIRM_OK","ADF BC-log er deaktiveret!"},
     {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED","Kunne ikke opdatere ADF BC-loggen!"},
     {"POOL_ADMIN","Konfiguration af pulje og skal\u00e9rbarhed"},
     {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED","Kunne ikke opdatere ADF BC-egenskaberne!"},
     {"PROP_ADMIN_SETTINGS_CONFIRM_OK","ADF BC-egenskaber er opdateret!"},
     {"PROP_ADMIN","Administration af egenskaber"},
     {"OC4J_ADMIN_PARAMETER", "Administration af OC4J RMI/EJB"},
     {"OC4J_USERNAME","Brugernavn for OC4J-administrator:"},
     {"PERFORMANCE","Ydeevne"},
     {"PARAMETER_SET_FAILED","Kunne ikke s\u00e6tte parametrene for applikationsmodulpuljen!"},
     {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
     {"LISTENING_PORT", "Listening-port"},
     {"PARAMETER_VALUE", "V\u00e6rdi"},
     {"PARAMETER_NAME", "Parameternavn"},
     {"PARAMETER_DESC", "Beskrivelse"},
     {"PARAMETER_INVALID", "er en ugyldig v\u00e6rdi, \u00e6ndr den venligst!"},
     {"SESSION_TITLE", "Sessionsoplysninger"},
     {"POOL_PARAMETER", "Puljeparametre"},
     {"APP_MOD_TITLE", "Puljeoplysninger"},
     {"SESSION_AGE", "Statistik over sessionsalder"},
     {"APP_MOD_AGE", "Statistik over applikationsmodulalder"},
     {"APP_MOD_STATISTICS", "Statistik over applikationsmoduler"},
     {"APP_MOD_LIFE", "Levetidsstatistik over applikationsmoduler"},
     {"POOL_STATISTICS", "Statistik over applikationsmoduler"},
     {"LOG", "Log"},
     {"TABLE_INDEX", "Nej"}};

}
