/*
 * Czech translations of the console labels, keyed exactly like the base-name bundle, so the same
 * uppercase key selects the same slot in either language. When ResourceBundle.getBundle resolves a
 * Czech locale, this class becomes the first bundle searched, and the base-name bundle becomes its
 * parent. A key missing here is therefore looked up in the parent. FARM and APP_SERVER exist in
 * the base table but have no row here, so a Czech lookup of FARM returns the English "Farm".
 * Placeholders such as {0} and {1} keep the same numbers as the English text, so one set of caller
 * arguments works for both languages. Only the value strings differ; the keys must stay
 * byte-for-byte identical.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * This BC4JServerResourceBundle is to handle i18n resources store.
 *  */
public class BC4JServerResourceBundle_cs extends ListResourceBundle
{
  /**
   * Gives ListResourceBundle the Czech rows, which it reads once to build this bundle's own map,
   * separate from the parent's map. A lookup checks this map first and falls back to the parent
   * only when the key is absent. A row present here with the same key therefore shadows the
   * English value completely. For example, OK maps to "OK" in both tables, and the Czech row is
   * the one returned. Each row must stay a two-element array with a String key, or building the
   * map fails on the first lookup.
   */
  public Object[][] getContents()
  {
    // Returns the single static table each time, so all Czech-locale bundle lookups share one
    // source of text. To translate a new label, add a row whose key matches the base bundle's key
    // exactly, including case, for example PARAMETER_VALUE. A key misspelled or written in
    // different case would never be found here. The lookup would then fall back to the English
    // parent value, with no error raised.
    return contents;
  }

  //Note:All key are uppercase everything!!!!
  static final Object[][] contents =
  {
    // LOCALIZE THIS
    {"NAME", "Název"},
    {"OVERVIEW", "Přehled"},
    {"BC4JON", "ADF BC zapnuto"},
    {"LISTENING_PORT", "Port služby listener"},
    {"PROPERTY_NAME", "Název vlastnosti"},
    {"CURRENT_STATUS", "Aktuální stav"},
    {"POOL_PARAMETER", "Parametry fondu"},
    {"PARAMETER_NAME", "Název parametru"},
    {"PARAMETER_VALUE", "Hodnota"},
    {"PERFORMANCE", "Výkon"},
    {"PARAMETER_INVALID", "je neplatná hodnota, změňte ji!"},
    {"FULL_TARGET", "{0}:{1}"},
    {"TABLE_INDEX", "Ne"},
    {"PARAMETER_DESC", "Popis"},
    {"STATUS", "Stav"},
    {"STOP_SERVER", "Zastavit server"},
    {"RESTART_SERVER", "Restartovat server"},
    {"LOG_READER", "Zobrazit protokol"},
    {"CONFIG_FILE", "Konfigurační soubor"},
    {"UNKNOWN", "Není k dispozici"},
    {"UP", "Nahoru"},
    {"DOWN", "Dolů"},
    {"REFRESH_DATA_TEXT", "Obnovit data"},
    {"REFRESH_TIME", "Obnoveno v {0}"},
    {"AM_POOL_INSTRUCTION", "Fond aplikačního modulu je správce prostředků, obsahující více instancí aplikačního modulu, které mohou klienti sdílet, což zvyšuje výkon a měřitelnost."},
    {"VO_INSTRUCTION", "Objekt pohledu sbírá data pro přístup klientem, typicky pomocí dotazu SQL k načtení dat z databáze."},
    {"MORE_METRICS", "Více metrik"},
    {"MEMORY_USAGE", "Využití paměti"},
    {"TOTAL_AM_NUMBER", "Moduly aplikace"},
    {"TOTAL_JVM_MEM", "Celková paměť JVM (MB)"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Minimální dostupná velikost"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Maximální dostupná velikost"},
    {"INIT_POOL_SIZE_LABEL", "Počáteční velikost fondu"},
    {"MAX_POOL_SIZE_LABEL", "Maximální velikost fondu"},
    {"SESSION_AGE", "Statistika stáří relace"},
    {"APP_POOL_USE", "Statistika použití fondu aplikace"},
    {"STATE_MANAGEMENT", "Statistika řízení stavu"},
    {"LOAD_METRICS_INTRO", "Toto je stránka načtení metriky! Zobrazí se načtení metriky..."},
    {"APP_MOD_STATISTICS", "Statistika modulu aplikace"},
    {"APP_MOD_AGE", "Statistika věku modulu aplikace"},
    {"APP_MOD_LIFE", "Statistika životnosti modulu aplikace"},
    {"POOL_STATISTICS", "Statistika modulu aplikace"},
    {"APP_MOD_TITLE", "Informace o fondu"},
    {"APP_MOD_DETAIL_NAME", "Informace o fondu"},
    {"APP_MOD_NESTED", "Vnořené moduly aplikace"},
    {"APP_MOD_AVAILABLE", "K dispozici"},
    {"APP_MOD_VO_NUMBER", "Objekty pohledu"},
    {"APP_MOD_VL_NUMBER", "Propojení pohledu"},
    {"APP_MOD_INST_TITLE", "Instance modulu aplikace"},
    {"APP_MOD_INSTANCE_NO", "Index instance"},
    {"APP_MOD_LAST_CREATE_TIME", "Čas do vytvoření posledního modulu aplikace (ms)"},
    {"APP_MOD_CREATE_TIME", "Čas na vytvoření (ms)"},
    {"APP_MOD_SESSION_NAME", "Informace o relaci"},
    {"APP_MOD_USER_DATA", "Uživatelská data"},
    {"APP_MOD_POOL_CREATED_TIME", "Vytvořeno"},
    {"APP_MOD_NAME", "Název modulu aplikace"},
    {"APP_MOD_INSTANCE", "Instance"},
    {"APP_MOD_POOL_NAME", "Název"},
    {"APP_MOD_POOL_STATISTICS", "Statistika fondu modulu aplikace"},
    {"APP_MOD_LIST", "Fondy modulu aplikace"},
    {"SIMPLE_METRIC", "Jednoduchá metrika"},
    {"TIME_NORMALIZED_RATE_METRIC", "Metrika četnosti normalizované podle času"},
    {"RESPONSE_AND_LOAD", "Odezva a zatížení"},
    {"POOL_SESSION", "Statistika relace"},
    {"FREE_JVM_MEM", "Volná paměť JVM (MB)"},
    {"LOAD_METRICS", "Načíst metriku"},
    {"CPU_USAGE", "Využití CPU (%)"},
    {"OC4J_INST_NAME", "Název instance OC4J"},
    {"SERVER_CONFIGURATION", "Konfigurace serveru"},
    {"SINCE", "Od (doby začátku)"},
    {"REQUESTS_PER_SEC", "Požadavky/sek."},
    {"BC4J_RT_PARAS", "Parametry modulu runtime ADF BC"},
    {"BC4J_RT_DEF_PARAS", "Výchozí parametry"},
    {"JAVA_RT_PARAS", "Parametry modulu runtime Java"},
    {"POOL_RESET_NON_TXN_LABEL", "Obnovit netransakční stav při neřízeném uvolnění"},
    {"POOL_DO_CONN_POOLING_LABEL", "Odpojit modul aplikace při uvolnění"},
    {"POOL_DO_FAILOVER_LABEL", "Stav transakce Failover při řízeném uvolnění"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Podpora dynamických ověřovacích údajů JDBC"},
    {"POOL_DO_AM_POOLING_LABEL", "Aktivovat tvorbu fondu aplikace"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Interval výzev fondu (s)"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Časový limit nečinné instance (s)"},
    {"REF_POOL_SIZE_LABEL", "Velikost odkazovaného fondu"},
    {"POOL_NUMBER", "Počet fondů"},
    {"SESSION_STATISTICS", "Statistika relace"},
    {"SESSION_TITLE", "Informace o relaci"},
    {"GROUP", "Skupina vlastností ADF BC"},
    {"GROUP_DESC", "Popis skupiny vlastností"},
    {"GROUP_TOTAL_NUMBER", "Celkový počet vlastností"},
    {"BC4J_INFO", "Informace ADF BC"},
    {"BC4J_INST_LIST", "Instance ADF BC"},
    {"LOG", "Protokol"},
    {"POOL_ADMIN", "Konfigurace fondu a měřitelnosti"},
    {"APP_MOD_POOL", "Fond modulu aplikace : {0}"},
    {"PROP_ADMIN", "Správa vlastností"},
    {"VIEWOBJECTS_NAME", "Objekty pohledu"},
    {"VO_NAME", "Název objektu pohledu"},
    {"VO_FETCH_SIZE", "Velikost rozsahu"},
    {"VO_ROWS_FETCH", "Načtené řádky"},
    {"VO_MAX_FETCH_SIZE", "Maximální velikost načtení"},
    {"VO_FORWARD_ONLY", "Pouze předat dál"},
    {"VO_READ_ONLY", "Jen pro čtení"},
    {"VO_RANGE_SIZE", "Velikost rozsahu"},
    {"VO_EXECUTABLE", "Provedeno"},
    {"VO_SQL_CLAUSE", "Dotaz SQL"},
    {"VO_WHERE_CLAUSE", "Klauzule Where"},
    {"VO_ORDER_CLAUSE", "Řadit podle klauzule"},
    {"VO_LIST", "Seznam objektů pohledu"},
    {"VO_ATTR", "Atributy"},
    {"VO_ATTR_NAME", "Název atributu"},
    {"VO_ATTR_COLNAME", "Název sloupce"},
    {"VO_ATTR_TYPE", "Typ Java"},
    {"VO_ATTR_KIND", "Druh atributu"},
    {"VO_ATTR_INDEX", "Index atributu"},
    {"VO_ATTR_PREC", "Přesnost"},
    {"VO_ATTR_SCALE", "Měřítko"},
    {"GENERAL", "Obecné"},
    {"ADMINISTRATION", "Správa"},
    {"EM", "Aplikace Oracle Enterprise Manager"},
    {"EM_TITLE", "Aplikace Oracle Enterprise Manager - {0}"},
    {"NO_DATA", "Nejsou k dispozici žádná data"},
    {"LOG_ADMIN", "Protokolování"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "Protokol ADF BC byl úspěšně deaktivován!"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "Funkce protokolu ADF BC byla úspěšně aktualizována!"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Chyba aktualizace protokolu ADF BC!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Parametry fondu byly úspěšně aktualizovány!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Chyba aktualizace parametrů fondu!"},
    {"CANCEL", "Zrušit"},
    {"OK", "OK"},
    {"LOG_ENABLE", "Protokolování aktivováno"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "Vlastnosti ADF BC byly úspěšně aktualizovány!"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Chyba aktualizace vlastností ADF BC!"},
    {"PARAMETER_SET_FAILED", "Selhalo nastavení parametrů fondu modulu aplikace!"},
    {"CONNECT_ERROR", "Připojení k instanci OC4J {0} nyní selhalo. Chcete-li opakovat pokus, klepněte na stránku obnovení!"},
    {"DEPLOY_MANAGER_BEAN", "Selhalo připojení k objektu ADF BC Enterprise Manager Bean na instanci OC4J {0}. Umístěte objekt bean ADF BC Enterprise Manager do {1}! "},
    {"OC4J_USERNAME", "Uživatelské jméno administrátora OC4J:"},
    {"OC4J_PASSWORD", "Heslo administrátora OC4J:"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Neplatný interval výzev fondu"},
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Neplatná maximální doba nečinnosti zdroje ve fondu"},
    {"OC4J_ADMIN_PARAMETER", "Správa OC4J RMI/EJB"},
  };
}
