/*
 * Supplies Norwegian display text for the same ADF BC management pages, in the same table-driven
 * form as the Dutch bundle. The _no suffix makes ResourceBundle.getBundle choose this class when
 * the requested locale's language code is "no". The static contents table is the only data.
 * ListResourceBundle turns it into its lookup map through getContents, and keys absent from the
 * table are resolved through the parent bundle. Keys such as REFRESH_TIME, CONNECT_ERROR and
 * FULL_TARGET also appear in the Dutch table, so callers use the same key strings whichever of
 * these locales is selected.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Relies entirely on ListResourceBundle for lookup, key listing and parent fallback. Renaming the
 * class without keeping the _no suffix would stop getBundle from picking it for Norwegian, and
 * callers would then fall back to a less specific bundle.
 */
public class BC4JServerResourceBundle_no extends ListResourceBundle {
    /**
     * Called by the ListResourceBundle machinery, not by page code. Its rows are read once, on the
     * first lookup, to fill the bundle's internal map. A row whose key or value is null makes that
     * step throw NullPointerException.
     */
    public Object[][] getContents() {
            // Hands back the single static array held by the class.
            return contents;
    }
    
    /**
     * Each row holds exactly two elements: the String key, then the Norwegian text. Placeholders
     * like {0} and {1} are MessageFormat argument slots that the caller fills. For example,
     * APP_MOD_POOL with argument "Pool1" formats to "Applikasjonsmodulgruppe : Pool1", and
     * DEPLOY_MANAGER_BEAN expects an instance name as {0} and a second value as {1}. Unlike the
     * Dutch CONNECT_ERROR text, the Norwegian one contains no quote characters, so only {0}
     * changes when it is formatted. The order of rows does not affect lookup.
     */
    static final Object[][] contents = {
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Ugyldig maksimal uvirksom tid for grupperessursen"},
    {"MAX_POOL_SIZE_LABEL", "Maksimal gruppestørrelse"},
    {"PROPERTY_NAME", "Egenskapsnavn"},
    {"REFRESH_TIME", "Oppdatert {0}"},
    {"VO_INSTRUCTION", "Et visningsobjekt samler data for en klients tilgang, vanligvis ved hjelp av en SQL-spørring for å hente data fra databasen."},
    {"GROUP", "ADF BC-egenskapsgruppen"},
    {"POOL_SESSION", "Sesjonsstatistikk"},
    {"APP_MOD_VO_NUMBER", "Visningsobjekter"},
    {"GROUP_DESC", "Beskrivelse av egenskapsgruppen"},
    {"VO_ATTR", "Attributter"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Gruppeparametrene er oppdatert."},
    {"OC4J_PASSWORD", "OC4J-administratorens passord:"},
    {"SESSION_AGE", "Sesjonsaldersstatistikk"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Minste tilgjengelige størrelse"},
    {"NAME", "Navn"},
    {"LOG_READER", "Vis logg"},
    {"POOL_STATISTICS", "Applikasjonsmodulens statistikk"},
    {"APP_MOD_INSTANCE_NO", "Forekomstregister"},
    {"PARAMETER_SET_FAILED", "Kan ikke definere applikasjonsmodulens gruppeparametere."},
    {"OVERVIEW", "Oversikt"},
    {"STATE_MANAGEMENT", "Statistikk over tilstandssstyring"},
    {"JAVA_RT_PARAS", "Java-kjøretidsparametere"},
    {"POOL_DO_AM_POOLING_LABEL", "Aktiver applikasjonsgrupper"},
    {"POOL_RESET_NON_TXN_LABEL", "Tilbakestill ikke-transaksjonstilstand for uadministrert frigivning"},
    {"APP_POOL_USE", "Applikasjonsgruppens brukerstatistikk"},
    {"APP_MOD_TITLE", "Gruppeinformasjon"},
    {"OC4J_USERNAME", "OC4J-administratorens brukernavn:"},
    {"APP_MOD_AGE", "Applikasjonsmodulens aldersstatistikk"},
    {"APP_MOD_SESSION_NAME", "Sesjonsinformasjon"},
    {"APP_MOD_LAST_CREATE_TIME", "Tid for oppretting av siste applikasjonsmodul (ms)"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Kunne ikke oppdatere ADF BC-loggen!"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BC-egenskaper er oppdatert!"},
    {"REF_POOL_SIZE_LABEL", "Referert gruppestørrelse"},
    {"VO_NAME", "Vis objektnavn"},
    {"AM_POOL_INSTRUCTION", "En applikasjonsmodulgruppe er en ressursstyrer som inneholder flere applikasjonsmodulforekomster som klienter kan dele, noe som forbedrer ytelsen og skalerbarheten."},
    {"BC4J_INFO", "ADF BC-informasjon"},
    {"VO_ATTR_KIND", "Attributtype"},
    {"NO_DATA", "Ingen data er tilgjengelig"},
    {"POOL_ADMIN", "Gruppe- og skaleringskonfigurasjon"},
    {"APP_MOD_POOL_CREATED_TIME", "Opprettet"},
    {"SESSION_TITLE", "Sesjonsinformasjon"},
    {"ADMINISTRATION", "Administrasjon"},
    {"APP_MOD_LIST", "Applikasjonsmodulgrupper"},
    {"VO_ATTR_COLNAME", "Kolonnenavn"},
    {"TOTAL_JVM_MEM", "Totalt JVM-minne (MB)"},
    {"POOL_NUMBER", "Antall grupper"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Støtte for dynamiske JDBC-akkrediteringer"},
    {"APP_MOD_USER_DATA", "Brukerdata"},
    {"PERFORMANCE", "Ytelse"},
    {"VO_RANGE_SIZE", "Intervallstørrelse"},
    {"OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB-administation"},
    {"VO_EXECUTABLE", "Utført"},
    {"TOTAL_AM_NUMBER", "Applikasjonsmoduler"},
    {"APP_MOD_DETAIL_NAME", "Gruppeinformasjon"},
    {"EM", "Oracle Enterprise Manager"},
    {"APP_MOD_AVAILABLE", "Tilgjengelig"},
    {"STOP_SERVER", "Stopp tjeneren"},
    {"PARAMETER_VALUE", "Verdi"},
    {"LOG_ENABLE", "Logging aktivert"},
    {"CONFIG_FILE", "Konfigurasjonsfil"},
    {"FREE_JVM_MEM", "Ledig JVM-minne (MB)"},
    {"CONNECT_ERROR", "Kan ikke koble til OC4J {0}-forekomst nå, klikk for å oppdatere siden og prøv på nytt!"},
    {"LOG", "Logg"},
    {"SESSION_STATISTICS", "Sesjonsstatistikk"},
    {"MORE_METRICS", "Flere målinger"},
    {"VO_ORDER_CLAUSE", "Order By-ledd"},
    {"VO_ATTR_SCALE", "Skala"},
    {"APP_MOD_STATISTICS", "Applikasjonsmodulens statistikk"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Ugyldig spørringsintervall for gruppen"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Kan ikke oppdatere gruppeparametrene."},
    {"APP_MOD_LIFE", "Applikasjonsmodulens levetidsstatistikk"},
    {"LOG_ADMIN", "Logging"},
    {"VO_READ_ONLY", "Skrivebeskyttet"},
    {"BC4JON", "ADF BC på"},
    {"CURRENT_STATUS", "Gjeldende status"},
    {"POOL_DO_FAILOVER_LABEL", "Transaksjonstilstanden Failover ved administrert frigivning"},
    {"VO_ATTR_PREC", "Presisjon"},
    {"POOL_DO_CONN_POOLING_LABEL", "Frakoble applikasjonsmodulen ved frigivning"},
    {"VO_ATTR_INDEX", "Attributtindeks"},
    {"VO_FORWARD_ONLY", "Bare videresend"},
    {"VO_MAX_FETCH_SIZE", "Maks. hentestørrelse"},
    {"SINCE", "Siden (starttid)"},
    {"GROUP_TOTAL_NUMBER", "Totalt antall egenskaper"},
    {"APP_MOD_INSTANCE", "Forekomst"},
    {"CANCEL", "Avbryt"},
    {"PARAMETER_DESC", "Beskrivelse"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Gruppespørringsintervall (s)"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Største tilgjengelige størrelse"},
    {"APP_MOD_VL_NUMBER", "Visningskoblinger"},
    {"VO_ATTR_TYPE", "Java-type"},
    {"VIEWOBJECTS_NAME", "Visningsobjekter"},
    {"BC4J_RT_PARAS", "ADF BC-kjøretidsparametre"},
    {"LOAD_METRICS", "Last målinger"},
    {"GENERAL", "Generelt"},
    {"CPU_USAGE", "CPU-bruk (%)"},
    {"BC4J_INST_LIST", "ADF BC-forekomster"},
    {"APP_MOD_NAME", "Applikasjonsmodulens navn"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "ADF BC-loggfunksjonen er oppdatert."},
    {"LOAD_METRICS_INTRO", "Dette er siden Last målinger. Last målinger vil vise..."},
    {"VO_SQL_CLAUSE", "SQL-spørring"},
    {"OC4J_INST_NAME", "Navn på OC4J-forekomst"},
    {"VO_ROWS_FETCH", "Hentede rader"},
    {"VO_ATTR_NAME", "Attributtnavn"},
    {"REQUESTS_PER_SEC", "Forespørsler/sek"},
    {"DOWN", "Ned"},
    {"APP_MOD_CREATE_TIME", "Tid til oppretting (ms)"},
    {"OK", "OK"},
    {"UP", "Opp"},
    {"BC4J_RT_DEF_PARAS", "Standardparametre"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Kunne ikke oppdatere ADF BC-egenskapene!"},
    {"TIME_NORMALIZED_RATE_METRIC", "Måling for tidsnormalisert rate"},
    {"APP_MOD_POOL_NAME", "Navn"},
    {"REFRESH_DATA_TEXT", "Oppdater data"},
    {"RESPONSE_AND_LOAD", "Svar og last"},
    {"SIMPLE_METRIC", "Enkel måling"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Tidsavbrudd for uvirksom forekomst (s)"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "ADF BC-logg er deaktivert!"},
    {"APP_MOD_NESTED", "Nestede applikasjonsmoduler"},
    {"DEPLOY_MANAGER_BEAN", "Kunne ikke koble til ADF BC Enterprise Manager Bean på OC4J-forekomsten {0}. Implementer ADF BC Enterprise Manager Bean til {1}! "},
    {"UNKNOWN", "Utilgjengelig"},
    {"RESTART_SERVER", "Start server på nytt"},
    {"VO_FETCH_SIZE", "Intervallstørrelse"},
    {"SERVER_CONFIGURATION", "Serverkonfigurasjon"},
    {"VO_LIST", "Vis objektliste"},
    {"PARAMETER_INVALID", "er en ugyldig verdi, du må endre den."},
    {"FULL_TARGET", "{0}:{1}"},
    {"MEMORY_USAGE", "Minnebruk"},
    {"STATUS", "Status"},
    {"APP_MOD_POOL_STATISTICS", "Applikasjonsmodulens gruppestatistikk"},
    {"APP_MOD_POOL", "Applikasjonsmodulgruppe : {0}"},
    {"INIT_POOL_SIZE_LABEL", "Opprinnelig gruppestørrelse"},
    {"APP_MOD_INST_TITLE", "Applikasjonsmodulforekomster"},
    {"TABLE_INDEX", "Nei"},
    {"PROP_ADMIN", "Egenskapsadministrasjon"},
    {"POOL_PARAMETER", "Gruppeparametere"},
    {"LISTENING_PORT", "Lyttende port"},
    {"PARAMETER_NAME", "Parameternavn"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    {"VO_WHERE_CLAUSE", "Where-ledd"}
    
    };
  
}
