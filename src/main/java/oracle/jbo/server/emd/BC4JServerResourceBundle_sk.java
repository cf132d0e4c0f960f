/*
 * Supplies Slovak display text for a set of string keys by handing a fixed key/value table to the
 * standard ListResourceBundle machinery. ResourceBundle.getBundle picks this class by its _sk
 * suffix when a lookup's candidate locales include the language sk. ListResourceBundle then calls
 * getContents to fill its own lookup map, and getString or getObject answers each key from that
 * map. Only the data in contents is specific to this class; lookup, caching and parent fallback
 * all come from the Java library. Values holding {0}-style placeholders stay literal until a
 * caller formats them.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/*
** Slovak UI strings for the ADF BC Enterprise Manager pages
**
*/


public class BC4JServerResourceBundle_sk extends ListResourceBundle
{
    /**
     * ListResourceBundle reads the whole table in one call on first use, not once per key, and
     * builds a hash map from it, so later getString calls do not come back here. Each row must be
     * a two-element array with a String key at index 0 and a non-null value at index 1; the
     * library rejects a null key or value with NullPointerException. Because rows are copied into
     * a map, their order in the array has no effect on lookup, and a key listed twice would keep
     * only one of its values.
     */
    public Object [][] getContents()
    {
      // A key missing from this table is not an error at this level. getString then looks in any
      // parent bundle that getBundle linked, such as one for the same base name without a locale
      // suffix. It throws MissingResourceException only when no bundle in that chain has the key.
      // For example, "OK" resolves here to "OK", while a key absent from this table can be
      // answered only by a parent.
      return contents;
    }

    /**
     * Callers pass the first column to getString, and it must match exactly, case included; the
     * second column is the returned text. Values such as FULL_TARGET and EM_TITLE are patterns:
     * with java.text.MessageFormat, "{0}:{1}" and arguments "host", "7" gives "host:7". A single
     * quote in a formatted value must be doubled, since one quote starts a quoted section; none
     * appear here. Trailing spaces, as after DEPLOY_MANAGER_BEAN's final "!", are part of the
     * returned text.
     */
    static final Object[][] contents = 
      {
        {"VO_WHERE_CLAUSE"              , "Klauzula WHERE"},
        {"PARAMETER_NAME"               , "Názov parametra"},
        {"TABLE_INDEX"                  , "Nie"},
        {"FULL_TARGET"                  , "{0}:{1}"},
        {"EM"                           , "Oracle Enterprise Manager"},
        {"LOG_ADMIN_ENABLE_CONFIRM_OK"  , "Funkcia protokolu ADF BC bola úspešne aktualizovaná!"},
        {"BC4JON"                       , "ADF BC zapnuté"},
        {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "Vlastnosti ADF BC boli úspešne aktualizované!"},
        {"EM_TITLE"                     , "Oracle Enterprise Manager - {0}"},
        {"GENERAL"                      , "Všeobecné"},
        {"OVERVIEW"                     , "Prehľad"},
        {"LOG_ADMIN_DISABLE_CONFIRM_OK" , "Protokol ADF BC bol úspešne deaktivovaný!"},
        {"PERFORMANCE"                  , "Výkonnosť"},
        {"PROPERTY_NAME"                , "Názov vlastnosti"},
        {"ADMINISTRATION"               , "Administrácia"},
        {"MAX_POOL_SIZE_LABEL"          , "Maximálna veľkosť spoločnej oblasti"},
        {"BC4J_INFO"                    , "Informácie o ADF BC"},
        {"MIN_AVAIL_POOL_SIZE_LABEL"    , "Minimálna dostupná veľkosť"},
        {"PARAMETER_VALUE"              , "Hodnota"},
        {"CONFIG_FILE"                  , "Konfiguračný súbor"},
        {"PARAMETER_DESC"               , "Popis"},
        {"OC4J_INST_NAME"               , "Názov inštancie OC4J"},
        {"NAME"                         , "Názov"},
        {"CURRENT_STATUS"               , "Aktuálny stav"},
        {"REF_POOL_SIZE_LABEL"          , "Referencovaná veľkosť spoločnej oblasti"},
        {"LISTENING_PORT"               , "Prijímajúci port"},
        {"MEMORY_USAGE"                 , "Využitie pamäte"},
        {"MAX_AVAIL_POOL_SIZE_LABEL"    , "Maximálna dostupná veľkosť"},
        {"CPU_USAGE"                    , "Využitie CPU (%)"},
        {"TOTAL_JVM_MEM"                , "Celková pamäť JVM (MB)"},
        {"FREE_JVM_MEM"                 , "Voľná pamäť JVM (MB)"},
        {"LOAD_METRICS"                 , "Metrika záťaže"},
        {"POOL_NUMBER"                  , "Počet spoločných oblastí"},
        {"TIME_NORMALIZED_RATE_METRIC"  , "Časovo normalizovaná metrika miery"},
        {"INIT_POOL_SIZE_LABEL"         , "Počiatočná veľkosť spoločnej oblasti"},
        {"REQUESTS_PER_SEC"             , "Požiadavky/s"},
        {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Neplatný interval výziev spoločnej oblasti"},
        {"TOTAL_AM_NUMBER"              , "Aplikačné moduly"},
        {"POOL_DYNAMIC_JDBC_LABEL"      , "Podpora dynamických overovacích dokladov JDBC"},
        {"MAX_POOL_INACTIVE_AGE_LABEL"  , "Časový limit nečinnej inštancie (s)"},
        {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Interval kontroly spoločnej oblasti (s)"},
        {"POOL_STATISTICS"              , "Štatistika aplikačných modulov"},
        {"POOL_SESSION"                 , "Štatistika relácie"},
        {"STATE_MANAGEMENT"             , "Štatistika správy stavu"},
        {"SESSION_STATISTICS"           , "Štatistika relácie"},
        {"APP_POOL_USE"                 , "Štatistika využitia spoločnej oblasti aplikácií"},
        {"SIMPLE_METRIC"                , "Jednoduchá metrika"},
        {"APP_MOD_AVAILABLE"            , "Dostupné"},
        {"POOL_PARAMETER"               , "Parametre spoločnej oblasti"},
        {"POOL_DO_CONN_POOLING_LABEL"   , "Odpojiť aplikačný modul pri uvoľnení"},
        {"APP_MOD_TITLE"                , "Informácie o spoločnej oblasti"},
        {"APP_MOD_LIFE"                 , "Štatistika za celú existenciu aplikačných modulov"},
        {"APP_MOD_CREATE_TIME"          , "Čas na vytvorenie (ms)"},
        {"APP_MOD_LAST_CREATE_TIME"     , "Čas na vytvorenie posledného aplikačného modulu (ms)"},
        {"APP_MOD_VO_NUMBER"            , "Objekty pohľadu"},
        {"APP_MOD_VL_NUMBER"            , "Prepojenia pohľadov"},
        {"APP_MOD_NESTED"               , "Vnorené aplikačné moduly"},
        {"SESSION_AGE"                  , "Štatistika veku relácie"},
        {"APP_MOD_AGE"                  , "Štatistika veku aplikačného modulu"},
        {"VO_NAME"                      , "Názov objektu pohľadu"},
        {"VO_LIST"                      , "Zoznam objektov pohľadov"},
        {"VO_EXECUTABLE"                , "Vykonané"},
        {"VO_READ_ONLY"                 , "Iba na čítanie"},
        {"VO_FORWARD_ONLY"              , "Len dopredu"},
        {"VO_RANGE_SIZE"                , "Veľkosť rozsahu"},
        {"VO_ROWS_FETCH"                , "Vyvolané riadky"},
        {"VO_ATTR_NAME"                 , "Názov atribútu"},
        {"VO_ATTR_TYPE"                 , "Typ Java"},
        {"VO_ATTR_KIND"                 , "Druh atribútu"},
        {"VO_ATTR_INDEX"                , "Index atribútov"},
        {"BC4J_RT_PARAS"                , "Parametre runtime pre ADF BC"},
        {"JAVA_RT_PARAS"                , "Parametre runtime pre Java"},
        {"APP_MOD_NAME"                 , "Názov modulu aplikácie"},
        {"APP_MOD_POOL_NAME"            , "Názov"},
        {"APP_MOD_STATISTICS"           , "Štatistika aplikačných modulov"},
        {"VIEWOBJECTS_NAME"             , "Objekty pohľadu"},
        {"APP_MOD_INSTANCE_NO"          , "Index inštancie"},
        {"APP_MOD_USER_DATA"            , "Dáta používateľov"},
        {"VO_ATTR_COLNAME"              , "Názov stĺpca"},
        {"VO_SQL_CLAUSE"                , "Dopyt SQL"},
        {"VO_ORDER_CLAUSE"              , "Klauzula ORDER BY"},
        {"VO_FETCH_SIZE"                , "Veľkosť rozsahu"},
        {"VO_INSTRUCTION"               , "Objekt pohľadu zhromažďuje dáta na prístup klienta, väčšinou pomocou dopytu SQL na vyvolanie dát z databázy."},
        {"BC4J_RT_DEF_PARAS"            , "Predvolené parametre"},
        {"VO_MAX_FETCH_SIZE"            , "Maximálna veľkosť vyvolania"},
        {"AM_POOL_INSTRUCTION"          , "Pool aplikačného modulu je správca prostriedkov obsahujúci viacero inštancií aplikačných modulov, ktoré môžu klienti zdieľať, čo zlepšuje výkon a škálovateľnosť."},
        {"APP_MOD_DETAIL_NAME"          , "Informácie o spoločnej oblasti"},
        {"POOL_ADMIN"                   , "Konfigurácia vytvárania spoločných oblastí a škálovateľnosti"},
        {"APP_MOD_POOL_STATISTICS"      , "Štatistika spoločnej oblasti aplikačných modulov"},
        {"APP_MOD_POOL_CREATED_TIME"    , "Vytvorené"},
        {"INVALID_MAX_POOL_INACTIVE_AGE", "Neplatný maximálny čas nečinnosti spoločného prostriedku"},
        {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Nepodarilo sa aktualizovať parametre spoločnej oblasti!"},
        {"APP_MOD_LIST"                 , "Spoločné oblasti aplikačných modulov"},
        {"APP_MOD_INST_TITLE"           , "Inštancie aplikačných modulov"},
        {"APP_MOD_SESSION_NAME"         , "Informácie o relácii"},
        {"SERVER_CONFIGURATION"         , "Konfigurácia servera"},
        {"SESSION_TITLE"                , "Informácie o relácii"},
        {"LOG"                          , "Protokol"},
        {"LOG_ADMIN"                    , "Protokolovanie"},
        {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Aktualizácia protokolu ADF BC zlyhala!"},
        {"CONNECT_ERROR"                , "Nepodarilo sa pripojiť na inštanciu OC4J {0}, kliknite na položku na obnovu stránky a skúste to znovu!"},
        {"DEPLOY_MANAGER_BEAN"          , "Pripojenie objektu ADF BC Enterprise Manager Bean na inštanciu OC4J {0} zlyhalo, nasaďte objekt ADF BC Enterprise Manager bean na {1}! "},
        {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Aktualizácia ADF BC zlyhala!"},
        {"POOL_RESET_NON_TXN_LABEL"     , "Znovunastaviť netransakčný stav pri neriadenom uvoľnení"},
        {"POOL_DO_FAILOVER_LABEL"       , "Prepnúť stav transakcie na zálohu pri riadenom uvoľnení"},
        {"POOL_DO_AM_POOLING_LABEL"     , "Aktivovať vytváranie spoločných oblastí pre aplikačné moduly"},
        {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Parametre spoločnej oblasti boli úspešne aktualizované!"},
        {"LOAD_METRICS_INTRO"           , "Toto je stránka metriky záťaže! Metrika záťaže bude ukazovať..."},
        {"SINCE"                        , "Od (čas spustenia)"},
        {"REFRESH_TIME"                 , "Obnovené o {0}"},
        {"LOG_READER"                   , "Zobraziť protokol"},
        {"LOG_ENABLE"                   , "Protokolovanie aktivované"},
        {"CANCEL"                       , "Zrušiť"},
        {"OK"                           , "OK"},
        {"MORE_METRICS"                 , "Ďalšia metrika"},
        {"UP"                           , "Hore"},
        {"STOP_SERVER"                  , "Zastaviť server"},
        {"DOWN"                         , "Dolu"},
        {"RESTART_SERVER"               , "Reštartovať server"},
        {"NO_DATA"                      , "Nie sú k dispozícii žiadne dáta"},
        {"PROP_ADMIN"                   , "Administrácia vlastností"},
        {"RESPONSE_AND_LOAD"            , "Odozva a zavedenie"},
        {"REFRESH_DATA_TEXT"            , "Údaje o obnove"},
        {"UNKNOWN"                      , "Nie je k dispozícii"},
        {"OC4J_USERNAME"                , "Používateľské meno administrátora OC4J:"},
        {"OC4J_PASSWORD"                , "Heslo administrátora OC4J:"},
        {"OC4J_ADMIN_PARAMETER"         , "Administrácia OC4J RMI/EJB"},
        {"STATUS"                       , "Stav"},
        {"PARAMETER_SET_FAILED"         , "Nepodarilo sa nastaviť parametre spoločnej oblasti aplikačných modulov!"},
        {"BC4J_INST_LIST"               , "Inštancie ADF BC"},
        {"PARAMETER_INVALID"            , "je neplatná hodnota, zmeňte ju!"},
        {"APP_MOD_POOL"                 , "Spoločná oblasť aplikačných modulov: {0}"},
        {"APP_MOD_INSTANCE"             , "Inštancia"},
        {"GROUP_DESC"                   , "Popis skupiny vlastností"},
        {"GROUP_TOTAL_NUMBER"           , "Celkový počet vlastností"},
        {"GROUP"                        , "Skupina vlastností ADF BC"},
        {"VO_ATTR"                      , "Atribúty"},
        {"VO_ATTR_SCALE"                , "Počet desatinných miest"},
        {"VO_ATTR_PREC"                 , "Presnosť"},
      };
}
