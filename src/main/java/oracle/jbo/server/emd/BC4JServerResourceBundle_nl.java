/*
 * Supplies Dutch display text for the server-side ADF BC management pages as a Java resource
 * bundle. Because of the _nl suffix on the class name, ResourceBundle.getBundle selects this class
 * when the requested locale's language is Dutch. The only data is the static contents table of
 * key/value pairs. ListResourceBundle reads that table through getContents and answers each key
 * lookup from it. Keys that are missing here are looked up in the parent bundle that getBundle
 * links in.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Inherits all lookup behaviour from ListResourceBundle, so getString, getObject and getKeys need
 * no code here. The class name must keep the base name plus the _nl suffix, or getBundle will not
 * find it for Dutch. getString throws MissingResourceException for a key that neither this bundle
 * nor any parent defines.
 */
public class BC4JServerResourceBundle_nl extends ListResourceBundle {
    /**
     * ListResourceBundle calls this to build its key-to-value lookup map the first time a key is
     * requested, and reuses that map afterwards. A null key or null value in the returned rows
     * makes that build throw NullPointerException.
     */
    public Object[][] getContents() {
            // Returns the shared static table directly, without building a new array on each call.
            return contents;
    }
    
    /**
     * Each row holds exactly two elements: a String key first and its Dutch text second. Values
     * containing {n} are MessageFormat patterns that the caller fills in. For example, FULL_TARGET
     * "{0}:{1}" formatted with "host" and "8888" gives "host:8888". EM_TITLE, REFRESH_TIME and
     * APP_MOD_POOL each take one argument, and DEPLOY_MANAGER_BEAN takes two. In CONNECT_ERROR the
     * doubled apostrophes are MessageFormat's escape for a literal quote, so when that pattern is
     * formatted, ''Pagina vernieuwen'' is shown as 'Pagina vernieuwen' and {0} is replaced by the
     * first argument. Row order has no effect on lookup.
     */
    static final Object[][] contents = {
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Ongeldige maximale inactieve tijd van gegroepeerde resource"},
    {"MAX_POOL_SIZE_LABEL", "Maximum groepsgrootte"},
    {"PROPERTY_NAME", "Naam eigenschap"},
    {"REFRESH_TIME", "Vernieuwd om {0}"},
    {"VO_INSTRUCTION", "Een viewobject verzamelt gegevens voor toegang door een client en gebruikt daarbij doorgaans een SQL-zoekvraag om gegevens uit de database op te halen."},
    {"GROUP", "ADF BC-eigenschappengroep"},
    {"POOL_SESSION", "Sessiestatistieken"},
    {"APP_MOD_VO_NUMBER", "Viewobjecten"},
    {"GROUP_DESC", "Beschrijving eigenschappengroep"},
    {"VO_ATTR", "Attributen"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Groepsparameters zijn bijgewerkt."},
    {"OC4J_PASSWORD", "Wachtwoord OC4J-beheerder:"},
    {"SESSION_AGE", "Statistieken leeftijd sessie"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Minimale beschikbare grootte"},
    {"NAME", "Naam"},
    {"LOG_READER", "Log bekijken"},
    {"POOL_STATISTICS", "Statistieken applicatiemodule"},
    {"APP_MOD_INSTANCE_NO", "Instance-index"},
    {"PARAMETER_SET_FAILED", "Instellen van de parameters van de applicatiemodulegroep is mislukt."},
    {"OVERVIEW", "Overzicht"},
    {"STATE_MANAGEMENT", "Statistieken statusbeheer"},
    {"JAVA_RT_PARAS", "Java runtime-parameters"},
    {"POOL_DO_AM_POOLING_LABEL", "Applicatiegroepen inschakelen"},
    {"POOL_RESET_NON_TXN_LABEL", "Niet-transactiestatus van onbeheerde vrijgave opnieuw instellen"},
    {"APP_POOL_USE", "Statistieken gebruik applicatiegroep"},
    {"APP_MOD_TITLE", "Groepsgegevens"},
    {"OC4J_USERNAME", "Gebruikersnaam OC4J-beheerder:"},
    {"APP_MOD_AGE", "Statistieken leeftijd applicatiemodule"},
    {"APP_MOD_SESSION_NAME", "Sessie-info"},
    {"APP_MOD_LAST_CREATE_TIME", "Tijd voor aanmaken van laatste applicatiemodule (ms)"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Het ADF BC-log kan niet worden bijgewerkt."},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BC-eigenschappen zijn bijgewerkt."},
    {"REF_POOL_SIZE_LABEL", "Verwezen groepsgrootte"},
    {"VO_NAME", "Naam viewobject"},
    {"AM_POOL_INSTRUCTION", "Een applicatiemodulegroep is een resourcemanager die meerdere applicatiemodule-instances bevat die door clients worden gedeeld en die de prestaties en de schaalbaarheid verbeteren."},
    {"BC4J_INFO", "ADF BC-gegevens"},
    {"VO_ATTR_KIND", "Attribuutsoort"},
    {"NO_DATA", "Geen gegevens beschikbaar"},
    {"POOL_ADMIN", "Groeps- en schaalbaarheidsconfiguratie"},
    {"APP_MOD_POOL_CREATED_TIME", "Aangemaakt"},
    {"SESSION_TITLE", "Sessiegegevens"},
    {"ADMINISTRATION", "Beheer"},
    {"APP_MOD_LIST", "Applicatiemodulegroepen"},
    {"VO_ATTR_COLNAME", "Kolomnaam"},
    {"TOTAL_JVM_MEM", "Totaal JVM-geheugen (MB)"},
    {"POOL_NUMBER", "Aantal groepen"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Ondersteuning van dynamische JDBC-validatiegegevens"},
    {"APP_MOD_USER_DATA", "Gebruikersgegevens"},
    {"PERFORMANCE", "Prestaties"},
    {"VO_RANGE_SIZE", "Grootte bereik"},
    {"OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB beheer"},
    {"VO_EXECUTABLE", "Uitgevoerd"},
    {"TOTAL_AM_NUMBER", "Applicatiemodules"},
    {"APP_MOD_DETAIL_NAME", "Groepsinfo"},
    {"EM", "Oracle Enterprise Manager"},
    {"APP_MOD_AVAILABLE", "Beschikbaar"},
    {"STOP_SERVER", "Server stoppen"},
    {"PARAMETER_VALUE", "Waarde"},
    {"LOG_ENABLE", "Loggen actief"},
    {"CONFIG_FILE", "Configuratiebestand"},
    {"FREE_JVM_MEM", "Vrij JVM-geheugen (MB)"},
    {"CONNECT_ERROR", "Op dit moment kan geen verbinding worden gemaakt met OC4J instance {0}. Klik op ''Pagina vernieuwen'' om het opnieuw te proberen."},
    {"LOG", "Log"},
    {"SESSION_STATISTICS", "Sessiestatistieken"},
    {"MORE_METRICS", "Meer metrics"},
    {"VO_ORDER_CLAUSE", "Order By-clausule"},
    {"VO_ATTR_SCALE", "Schaal"},
    {"APP_MOD_STATISTICS", "Statistieken applicatiemodule"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Ongeldig opvraaginterval van groep"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Bijwerken van de groepsparameters is mislukt."},
    {"APP_MOD_LIFE", "Statistieken levensduur applicatiemodule"},
    {"LOG_ADMIN", "Loggen"},
    {"VO_READ_ONLY", "Alleen lezen"},
    {"BC4JON", "ADF BC actief"},
    {"CURRENT_STATUS", "Huidige status"},
    {"POOL_DO_FAILOVER_LABEL", "Status van failovertransactie bij beheerde vrijgave"},
    {"VO_ATTR_PREC", "Precisie"},
    {"POOL_DO_CONN_POOLING_LABEL", "Verbinding van applicatiemodule bij vrijgave verbreken"},
    {"VO_ATTR_INDEX", "Attribuutindex"},
    {"VO_FORWARD_ONLY", "Alleen doorsturen"},
    {"VO_MAX_FETCH_SIZE", "Maximale grootte van ophalen"},
    {"SINCE", "Sinds (begintijd)"},
    {"GROUP_TOTAL_NUMBER", "Totaal aantal eigenschappen"},
    {"APP_MOD_INSTANCE", "Instance"},
    {"CANCEL", "Annuleren"},
    {"PARAMETER_DESC", "Beschrijving"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Aanvraaginterval(len) groep"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Maximale beschikbare grootte"},
    {"APP_MOD_VL_NUMBER", "Viewkoppelingen"},
    {"VO_ATTR_TYPE", "Java-type"},
    {"VIEWOBJECTS_NAME", "Viewobjecten"},
    {"BC4J_RT_PARAS", "ADF BC-runtimeparameters"},
    {"LOAD_METRICS", "Metrics laden"},
    {"GENERAL", "Algemeen"},
    {"CPU_USAGE", "CPU-gebruik (%)"},
    {"BC4J_INST_LIST", "ADF BC-instances"},
    {"APP_MOD_NAME", "Naam applicatiemodule"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "ADF BC-logfunctie is bijgewerkt."},
    {"LOAD_METRICS_INTRO", "Dit is de pagina 'Metrics laden'. 'Metrics laden' toont..."},
    {"VO_SQL_CLAUSE", "SQL-zoekvraag"},
    {"OC4J_INST_NAME", "Naam OC4J-instance"},
    {"VO_ROWS_FETCH", "Opgehaalde rijen"},
    {"VO_ATTR_NAME", "Attribuutnaam"},
    {"REQUESTS_PER_SEC", "Aanvragen/sec"},
    {"DOWN", "Uitgeschakeld"},
    {"APP_MOD_CREATE_TIME", "Tijd voor aanmaken (ms)"},
    {"OK", "OK"},
    {"UP", "Ingeschakeld"},
    {"BC4J_RT_DEF_PARAS", "Standaardparameters"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "De ADF BC-eigenschappen kunnen niet worden bijgewerkt."},
    {"TIME_NORMALIZED_RATE_METRIC", "Time-Normalized Rate Metric"},
    {"APP_MOD_POOL_NAME", "Naam"},
    {"REFRESH_DATA_TEXT", "Gegevens vernieuwen"},
    {"RESPONSE_AND_LOAD", "Respons en belasting"},
    {"SIMPLE_METRIC", "Eenvoudige metric"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Timeout(s) inactieve instance"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "ADF BC-log is gedeactiveerd."},
    {"APP_MOD_NESTED", "Geneste applicatiemodules"},
    {"DEPLOY_MANAGER_BEAN", "Er kan geen verbinding worden gemaakt met ADF BC Enterprise Manager Bean op de OC4J instance {0}. Implementeer de ADF BC Enterprise Manager bean naar {1}."},
    {"UNKNOWN", "Niet beschikbaar"},
    {"RESTART_SERVER", "Server opnieuw starten"},
    {"VO_FETCH_SIZE", "Grootte bereik"},
    {"SERVER_CONFIGURATION", "Serverconfiguratie"},
    {"VO_LIST", "Lijst viewobjecten"},
    {"PARAMETER_INVALID", "is een ongeldige waarde. Wijzig de waarde."},
    {"FULL_TARGET", "{0}:{1}"},
    {"MEMORY_USAGE", "Geheugengebruik"},
    {"STATUS", "Status"},
    {"APP_MOD_POOL_STATISTICS", "Statistieken applicatiemodulegroep"},
    {"APP_MOD_POOL", "Applicatiemodulegroep: {0}"},
    {"INIT_POOL_SIZE_LABEL", "Begingrootte van groep"},
    {"APP_MOD_INST_TITLE", "Applicatiemodule-instances"},
    {"TABLE_INDEX", "Nee"},
    {"PROP_ADMIN", "Eigenschappenbeheer"},
    {"POOL_PARAMETER", "Groepsparameters"},
    {"LISTENING_PORT", "Poort voor listener"},
    {"PARAMETER_NAME", "Parameternaam"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    {"VO_WHERE_CLAUSE", "Where-clausule"}    
    
    
    };
  
}
