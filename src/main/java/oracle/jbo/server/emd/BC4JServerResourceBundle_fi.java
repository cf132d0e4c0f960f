/*
 * Supplies the Finnish user-interface text for the server's monitoring and administration pages as
 * a fixed table of key and text pairs. The class extends ListResourceBundle, which calls
 * getContents to obtain that table and builds its own key lookup from it. Pages fetch a label by
 * its key through the standard ResourceBundle lookup. The same table is returned on every call,
 * and nothing in the class changes it.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * The _fi suffix is what makes ResourceBundle.getBundle choose this class when the requested
 * locale is Finnish. A key that is absent here is then looked up in the parent bundle for a
 * broader locale, if one exists, so a missing entry falls back to that bundle's text rather than
 * failing. Adding a key only here therefore leaves other locales without it unless their bundles
 * are also updated.
 */
public class BC4JServerResourceBundle_fi
  extends ListResourceBundle
{
    /**
     * Called by the ListResourceBundle machinery rather than by page code. The base class reads
     * the returned pairs when it first needs to resolve a key and answers later lookups from its
     * own table, so the array must be fully populated before the first lookup.
     */
    public Object[][] getContents() 
    {
        // Returns the shared static array itself rather than building a new one, so each call sees
        // the same contents and costs no allocation.
        return contents;
    }
    
    static final Object[][] contents =
    {
        { "UNKNOWN", "Ei käytettävissä" },
        
        { "UP", "Ylös" },
        
        { "DOWN", "Alas" },
        
        { "EM", "Oracle Enterprise Manager" },
        
        { "EM_TITLE", "Oracle Enterprise Manager - {0}" },
        
        { "NAME", "Nimi" },
        
        { "GENERAL", "Yleinen" },
        
        { "PERFORMANCE", "Suorituskyky" },
        
        { "CURRENT_STATUS", "Nykyinen tila" },
        
        { "STATUS", "Tila" },
        
        { "BC4JON", "ADF BC käytössä" },
        
        { "LISTENING_PORT", "Kuuntelijan portti" },
        
        { "LOG", "Loki" },
        
        { "LOG_READER", "Näytä loki" },
        
        { "MORE_METRICS", "Lisää mittareita" },
        
        { "CPU_USAGE", "CPU:n käyttöaste (%)" },
        
        { "MEMORY_USAGE", "Muistin käyttöaste" },
        
        { "TOTAL_JVM_MEM", "JVM-muisti yhteensä (Mt)" },
        
        { "FREE_JVM_MEM", "Vapaa JVM-muisti (Mt)" },
        
        { "JAVA_RT_PARAS", "Ajonaikaiset Java-parametrit" },
        
        { "BC4J_RT_PARAS", "Ajonaikaiset ADF BC -parametrit" },
        
        { "BC4J_RT_DEF_PARAS", "Oletusparametrit" },
        
        { "PARAMETER_NAME", "Parametrin nimi" },
        
        { "PARAMETER_VALUE", "Arvo" },
        
        { "PARAMETER_DESC", "Kuvaus" },
        
        { "APP_MOD_AVAILABLE", "Käytettävissä" },
        
        { "APP_MOD_LAST_CREATE_TIME", "Viimeisimmän sovellusmoduulin luontiaika (ms)" },
        
        { "APP_MOD_POOL", "Sovellusmoduulivaranto: {0}" },
        
        { "APP_POOL_USE", "Sovellusvarannon käytön tilastotiedot" },
        
        { "APP_MOD_LIFE", "Sovellusmoduulin elinajan tilastotiedot" },
        
        { "APP_MOD_AGE", "Sovellusmoduulin iän tilastotiedot" },
        
        { "STATE_MANAGEMENT", "Tilanhallinnan tilastotiedot" },
        
        { "APP_MOD_STATISTICS", "Sovellusmoduulin tilastotiedot" },
        
        { "SERVER_CONFIGURATION", "Palvelimen kokoonpano" },
        
        { "APP_MOD_NAME", "Sovellusmoduulin nimi" },
        
        { "APP_MOD_NESTED", "Sisäkkäiset sovellusmoduulit" },
        
        { "APP_MOD_INSTANCE_NO", "Instanssi-indeksi" },
        
        { "APP_MOD_CREATE_TIME", "Luontiaika (ms)" },
        
        { "APP_MOD_USER_DATA", "Käyttäjätiedot" },
        
        { "APP_MOD_INST_TITLE", "Sovellusmoduuli-instanssit" },
        
        { "APP_MOD_POOL_NAME", "Nimi" },
        
        { "APP_MOD_POOL_CREATED_TIME", "Luotu" },
        
        { "APP_MOD_SESSION_NAME", "Istunnon tiedot" },
        
        { "TOTAL_AM_NUMBER", "Sovellusmoduulit" },
        
        { "APP_MOD_VL_NUMBER", "Näkymälinkit" },
        
        { "APP_MOD_INSTANCE", "Instanssi" },
        
        { "APP_MOD_TITLE", "Varannon tiedot" },
        
        { "APP_MOD_DETAIL_NAME", "Varannon tiedot" },
        
        { "VIEWOBJECTS_NAME", "Näytä objektit" },
        
        { "APP_MOD_VO_NUMBER", "Näytä objektit" },
        
        { "VO_NAME", "Näkymäobjektin nimi" },
        
        { "VO_EXECUTABLE", "Suoritettu" },
        
        { "VO_SQL_CLAUSE", "SQL-kysely" },
        
        { "VO_FORWARD_ONLY", "Vain välitys" },
        
        { "VO_READ_ONLY", "Vain luku" },
        
        { "VO_RANGE_SIZE", "Arvovälin koko" },
        
        { "VO_WHERE_CLAUSE", "Where-lause" },
        
        { "VO_ORDER_CLAUSE", "Order By -lause" },
        
        { "VO_MAX_FETCH_SIZE", "Haun enimmäiskoko" },
        
        { "VO_ROWS_FETCH", "Haetut rivit" },
        
        { "VO_ATTR", "Määritteet" },
        
        { "VO_ATTR_NAME", "Määritteen nimi" },
        
        { "VO_ATTR_INDEX", "Määriteindeksi" },
        
        { "VO_ATTR_KIND", "Määritetyyppi" },
        
        { "VO_ATTR_TYPE", "Java-tyyppi" },
        
        { "VO_ATTR_COLNAME", "Sarakkeen nimi" },
        
        { "VO_ATTR_PREC", "Tarkkuus" },
        
        { "VO_ATTR_SCALE", "Mittakaava" },
        
        { "VO_INSTRUCTION", 
            "Näkymäobjekti kerää tietoja työaseman käyttöön. Tiedot haetaan yleensä tietokannasta SQL-kyselyn avulla." },
        
        { "VO_LIST", "Näytä objektilista" },
        
        { "VO_FETCH_SIZE", "Arvovälin koko" },
        
        { "OVERVIEW", "Yleiskuvaus" },
        
        { "ADMINISTRATION", "Hallinta" },
        
        { "LOG_ENABLE", "Lokiinkirjaus on käytössä" },
        
        { "POOL_NUMBER", "Varantojen määrä" },
        
        { "INVALID_MAX_POOL_INACTIVE_AGE", "Virheellinen varantoon kuuluvan resurssin enimmäisodotusaika" },
        
        { "INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Virheellinen varannon kutsuväli" },
        
        { "TABLE_INDEX", "Ei" },
        
        { "CONNECT_ERROR", 
                         "OC4J-instanssiin {0} ei voi luoda nyt yhteyttä. "+
                         "Yritä uudelleen napsauttamalla sivun päivitystä." },
        
        { "OC4J_PASSWORD", "OC4J-pääkäyttäjän salasana:" },
            
        { "OC4J_USERNAME", "OC4J-pääkäyttäjän käyttäjätunnus:" },
        
        { "DEPLOY_MANAGER_BEAN", 
            "ADF BC Enterprise Manager Bean -kohteeseen ei voi luoda yhteyttä OC4J {0} -instanssissa, "+
                         "ota ADF BC Enterprise Manager käyttöön kohteessa {1}. " },
        
        { "POOL_STATISTICS", "Sovellusmoduulin tilastotiedot" },
        
        { "POOL_SESSION", "Istunnon tilastotiedot" },
        
        { "POOL_ADMIN", "Varanto- ja skaalautuvuuskokoonpano" },
        
        { "POOL_PARAMETER", "Varantoparametrit" },
        
        { "APP_MOD_POOL_STATISTICS", "Sovellusmoduulivarannon tilastotiedot" },
        
        { "APP_MOD_LIST", "Sovellusmoduulivarannot" },
        
        { "AM_POOL_INSTRUCTION", 
            "Sovellusmoduulivaranto on resurssien hallintaohjelma. Se sisältää useita sovellusmoduuli-instansseja, joita työasemat voivat jakaa. Tämä parantaa suorituskykyä ja skaalautuvuutta." },
        
        { "OK", "OK" },
        
        { "CANCEL", "Peruuta" },
        
        { "MIN_AVAIL_POOL_SIZE_LABEL", "Käytettävissä oleva vähimmäiskoko" },
        
        { "MAX_AVAIL_POOL_SIZE_LABEL", "Käytettävissä oleva enimmäiskoko" },
        
        { "INIT_POOL_SIZE_LABEL", "Varannon alkuperäinen koko" },
        
        { "MAX_POOL_SIZE_LABEL", "Varannon enimmäiskoko" },
        
        { "REF_POOL_SIZE_LABEL", "Viitatun varannon koko" },
        
        { "POOL_DO_CONN_POOLING_LABEL", "Katkaise sovellusmoduuliyhteys vapautuksessa" },
        
        { "POOL_DO_AM_POOLING_LABEL", "Ota käyttöön sovellusvarannot" },
        
        { "POOL_RESET_NON_TXN_LABEL", "Nollaa muu kuin tapahtumien tila hallitsemattomassa vapautuksessa" },
        
        { "POOL_DO_FAILOVER_LABEL", "Vaihto vikatilanteessa -tapahtuman tila hallitussa vapautuksessa" },
        
        { "POOL_DYNAMIC_JDBC_LABEL", "Dynaamisten JDBC-valtuuksien tuki" },
        
        { "MAX_POOL_INACTIVE_AGE_LABEL", "Instanssin odotuksen aikakatkaisu (s)" },
        
        { "SIMPLE_METRIC", "Yksinkertainen mittari" },
        
        { "TIME_NORMALIZED_RATE_METRIC", "Ajan mukaan normalisoidun määrän mittari" },
        
        { "SESSION_STATISTICS", "Istunnon tilastotiedot" },
        
        { "SESSION_AGE", "Istunnon iän tilastotiedot" },
        
        { "SESSION_TITLE", "Istunnon tiedot" },
        
        { "POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Varannon kutsuväli (s)" },
        
        { "RESTART_SERVER", "Käynnistä palvelin uudelleen" },
        
        { "STOP_SERVER", "Pysäytä palvelin" },
        
        { "SINCE", "Alkamisaika" },
        
        { "REFRESH_TIME", "Päivitetty {0}" },
        
        { "NO_DATA", "Tietoja ei ole käytettävissä" },
        
        { "REFRESH_DATA_TEXT", "Päivitä tiedot" },
        
        { "REQUESTS_PER_SEC", "Pyyntöjä sekunnissa" },
        
        { "RESPONSE_AND_LOAD", "Vastaus ja kuorma" },
        
        { "LOAD_METRICS", "Kuorman mittarit" },
        
        { "BC4J_INST_LIST", "ADF BC -instanssit" },
        
        { "LOG_ADMIN", "Lokiinkirjaus" },
        
        { "PROP_ADMIN", "Ominaisuuden hallinta" },
        
        { "BC4J_INFO", "ADF BC -tiedot" },
        
        { "LOAD_METRICS_INTRO", "Tämä on Kuorman mittarit -sivu. Kuorman mittarit näytetään..." },
        
        { "FULL_TARGET", "{0}:{1}" },
        
        { "OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB -hallinta" },
        
        { "CONFIG_FILE", "Kokoonpanotiedosto" },
        
        { "PROPERTY_NAME", "Ominaisuuden nimi" },
        
        { "PARAMETER_SET_FAILED", "Sovellusmoduulivarannon parametrien asetus epäonnistui." },
        
        { "PARAMETER_INVALID", "on virheellinen arvo, vaihda arvo." },
        
        { "OC4J_INST_NAME", "OC4J-instanssin nimi" },
        
        { "GROUP", "ADF BC -ominaisuusryhmä" },
        
        { "GROUP_DESC", "Ominaisuusryhmän kuvaus" },
        
        { "GROUP_TOTAL_NUMBER", "Ominaisuuksien kokonaismäärä" },
        
        { "PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BC -ominaisuuksien päivitys onnistui." },
        
        { "PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BC -ominaisuuksien päivitys epäonnistui." },
        
        { "LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BC -lokin päivitys epäonnistui." },
        
        { "LOG_ADMIN_ENABLE_CONFIRM_OK", "ADF BC -lokitoiminnon päivitys onnistui." },
        
        { "LOG_ADMIN_DISABLE_CONFIRM_OK", "ADF BC -lokin käytöstäpoisto onnistui." },
        
        { "POOL_ADMIN_SETTINGS_CONFIRM_OK", "Varantoparametrien päivitys onnistui." },
        
        { "POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Varantoparametrien päivitys epäonnistui." }
    };
    
}
