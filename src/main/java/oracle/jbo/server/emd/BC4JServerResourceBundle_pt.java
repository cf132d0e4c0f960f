/*
 * Supplies the Portuguese display text for a set of server management screens: labels, headings,
 * status words, instructions, and confirmation and error messages. ResourceBundle.getBundle picks
 * this class for a Portuguese locale by its _pt name suffix. It then calls getContents, which
 * hands back the static contents table of key and text pairs. Lookups such as getString(key)
 * search that table by key, so each key must stay exactly as the calling screens ask for it, while
 * the texts can be reworded freely. Some texts carry numbered placeholders such as {0} and {1},
 * which the caller fills in.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means only getContents has to be written. The base class builds its
 * key lookup from that array on first use and answers handleGetObject and getKeys from it. Being
 * public with the implicit no-argument constructor lets ResourceBundle.getBundle create it by
 * reflection. A key missing here is searched in the parent bundle that getBundle links to this
 * one, if there is one. When no bundle in that chain has the key, getString throws
 * MissingResourceException.
 */
public class BC4JServerResourceBundle_pt extends ListResourceBundle
{
  /**
   * Get the locale contents of this Resource Bundle.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself rather than a copy, so every instance works from the
    // same table. A change a caller made to its rows would affect all instances.
    // ListResourceBundle reads this array once, when it first builds its lookup map for an
    // instance. Edits made after that point would therefore not reach lookups on a bundle that is
    // already loaded and cached by getBundle.
    return contents;
  }

  static final Object[][] contents = 
  { 
    /**
     * Global name strings
     **/    
    {"EM", "Oracle Enterprise Manager"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    {"BC4JON", "ADF BC em"},
    {"CURRENT_STATUS", "Estado Actual"},
    {"UP", "Activo"},
    {"DOWN", "Inactivo"},
    {"REFRESH_DATA_TEXT", "Renovar Dados"},
    {"STATUS", "Estado"},
    {"NAME", "Nome"},
    {"ADMINISTRATION", "Administra\u00e7\u00e3o"},
    {"PERFORMANCE", "Desempenho"},
    {"GENERAL", "Geral"},
    {"OVERVIEW", "Perspectiva Geral"},
    {"CONFIG_FILE", "Ficheiro de Configura\u00e7\u00e3o"},
    {"LISTENING_PORT", "Porta que Efectua o Listen"},
    {"MEMORY_USAGE", "Utiliza\u00e7\u00e3o da Mem\u00f3ria"}, 
    {"TOTAL_JVM_MEM", "Total de Mem\u00f3ria do JVM (MB)"}, 
    {"FREE_JVM_MEM", "Mem\u00f3ria Livre do JVM (MB)"}, 
    {"CPU_USAGE", "Utiliza\u00e7\u00e3o da CPU (%)"},
    {"BC4J_RT_PARAS", "Par\u00e2metros de Runtime do ADF BC"},
    {"MORE_METRICS", "Mais M\u00e9tricas"},
    {"LOAD_METRICS", "M\u00e9trica de Carregamento"},
    {"SINCE", "Desde (hora de in\u00edcio)"},
    {"TOTAL_AM_NUMBER", "M\u00f3dulos de Aplica\u00e7\u00f5es"},
    {"REFRESH_TIME", "Renovado \u00e0s {0}"},
    {"OK", "OK"},
    {"CONNECT_ERROR", "Falha na liga\u00e7\u00e3o \u00e0 inst\u00e2ncia do OC4J {0}; renove a p\u00e1gina para tentar novamente!"},
    {"DEPLOY_MANAGER_BEAN", "Falha na liga\u00e7\u00e3o ao bean do ADF BC Enterprise Manager na inst\u00e2ncia do OC4J {0}; distribua o bean do ADF BC Enterprise Manager a {1}! "},
    {"FULL_TARGET", "{0}:{1}"},
    {"UNKNOWN",   "N\u00e3o dispon\u00edvel"},
    {"NO_DATA",   "N\u00e3o Existem Dados Dispon\u00edveis"},
    {"TIME_NORMALIZED_RATE_METRIC", "M\u00e9trica da Taxa de Normaliza\u00e7\u00e3o Temporal"},
    {"SIMPLE_METRIC", "M\u00e9trica Simples"},
    {"OC4J_INST_NAME", "Nome da Inst\u00e2ncia do OC4J"},
    {"RESPONSE_AND_LOAD", "Resposta e Carregamento"},
    {"LOAD_METRICS_INTRO", "Esta \u00e9 a p\u00e1gina M\u00e9trica de Carregamento! A M\u00e9trica de Carregamento apresentar\u00e1..."},
    {"REQUESTS_PER_SEC", "Pedidos/seg"},

    /**
     * Name strings for ADF BC information
     **/    
    {"BC4J_INFO", "Informa\u00e7\u00f5es do ADF BC"},
    
    /**
     * Name strings for ADF BC configuration
     **/
    {"SERVER_CONFIGURATION", "Configura\u00e7\u00e3o do Servidor"},
    {"PROP_ADMIN", "Administra\u00e7\u00e3o de Propriedades"},
    {"POOL_ADMIN", "Configura\u00e7\u00e3o de Pools e Capacidade de Adapta\u00e7\u00e3o"},
    {"VO_LIST", "Lista de Objectos de Vistas"},
    {"LOG", "Di\u00e1rio"},
    {"LOG_ENABLE", "Registo no Di\u00e1rio Activado"},
    
    /**
     * Name strings for Property Administration
     **/    
    {"GROUP", "Grupo de Propriedades do ADF BC"},
    {"GROUP_TOTAL_NUMBER", "N\u00famero Total de Propriedades"},
    {"GROUP_DESC", "Descri\u00e7\u00e3o do Grupo de Propriedades"},
    {"PROPERTY_NAME", "Nome da Propriedade"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha na actualiza\u00e7\u00e3o das Propriedades do ADF BC!"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "As Propriedades do ADF BC foram actualizadas com \u00eaxito!"},
    
    /**
     * Name strings for Pool Administration
     **/    
    {"POOL_NUMBER", "N\u00famero de Pools"},
    {"MAX_POOL_SIZE_LABEL", "Dimens\u00e3o M\u00e1xima do Pool"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Dimens\u00e3o M\u00ednima Dispon\u00edvel"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Dimens\u00e3o M\u00e1xima Dispon\u00edvel"},
    {"REF_POOL_SIZE_LABEL", "Dimens\u00e3o do Pool Referenciado"},
    {"INIT_POOL_SIZE_LABEL", "Dimens\u00e3o Inicial do Pool"},
    
    {"POOL_PARAMETER", "Par\u00e2metros do Pool"},
    {"APP_MOD_NESTED", "M\u00f3dulos de Aplica\u00e7\u00f5es Encadeados"},
    {"POOL_DO_AM_POOLING_LABEL", "Activar Coloca\u00e7\u00e3o no Pool de Aplica\u00e7\u00f5es"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Tempo de Espera da Inst\u00e2ncia Inactiva (s)"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Intervalo de Tentativas de Repeti\u00e7\u00e3o do Pool (s)"},
    {"POOL_RESET_NON_TXN_LABEL", "Redefinir Estado N\u00e3o Transaccional ap\u00f3s Liberta\u00e7\u00e3o N\u00e3o Gerida"},
    {"POOL_DO_FAILOVER_LABEL", "Estado da Transac\u00e7\u00e3o de Failover ap\u00f3s Liberta\u00e7\u00e3o Gerida"},        
    {"POOL_DO_CONN_POOLING_LABEL", "Desligar M\u00f3dulo da Aplica\u00e7\u00e3o ap\u00f3s Liberta\u00e7\u00e3o"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Suportar Credenciais de JDBC Din\u00e2micas"},
    {"POOL_STATISTICS", "Estat\u00edsticas do M\u00f3dulo da Aplica\u00e7\u00e3o"},
    {"VO_ATTR", "Atributos"},
    {"VO_EXECUTABLE", "Executado"},
    {"VO_NAME", "Nome do Objecto da Vista"},
    {"VO_READ_ONLY", "S\u00f3 de Leitura"},
    {"VO_FORWARD_ONLY", "S\u00f3 de Encaminhamento"},
    {"VO_FETCH_SIZE", "Dimens\u00e3o do Intervalo"},
    {"VO_ROWS_FETCH", "Linhas Extra\u00eddas"},
    {"VO_RANGE_SIZE", "Dimens\u00e3o do Intervalo"},
    {"VO_MAX_FETCH_SIZE", "Dimens\u00e3o M\u00e1xima da Extrac\u00e7\u00e3o"},
      
    
    {"VO_INSTRUCTION", "Os objectos de vistas recolhem dados aos quais os clientes ter\u00e3o acesso, normalmente atrav\u00e9s da utiliza\u00e7\u00e3o de consultas de SQL para obter dados da base de dados."},
    {"AM_POOL_INSTRUCTION", "O pool de m\u00f3dulos de aplica\u00e7\u00f5es \u00e9 um gestor de recursos que cont\u00e9m v\u00e1rias inst\u00e2ncias de m\u00f3dulos de aplica\u00e7\u00f5es, as quais \u00e9 poss\u00edvel serem partilhadas pelos clientes para melhorar o desempenho e a capacidade de adapta\u00e7\u00e3o."},
    {"VO_ATTR_KIND", "Tipo de Atributo"},
    {"VO_ATTR_NAME", "Nome do Atributo"},
    {"VO_ATTR_TYPE", "Tipo de Java"},
    {"VO_ATTR_SCALE", "Escala"},
    {"VO_ATTR_PREC", "Precis\u00e3o"},
    {"VO_ATTR_COLNAME", "Nome da Coluna"},
    {"VO_ATTR_INDEX", "\u00cdndice de Atributos"},
    {"VO_SQL_CLAUSE", "Consulta de SQL"},
    {"VO_WHERE_CLAUSE", "Cl\u00e1usula WHERE"},
    {"VO_ORDER_CLAUSE", "Cl\u00e1usula ORDER BY"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha na actualiza\u00e7\u00e3o dos par\u00e2metros do pool!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Os Par\u00e2metros do Pool foram actualizados com \u00eaxito!"},
        
    /**
     * Name strings for ADF BC Runtime Parameters
     **/    
    {"PARAMETER_NAME", "Nome do Par\u00e2metro"},
    {"PARAMETER_VALUE", "Valor"},
    {"PARAMETER_DESC", "Descri\u00e7\u00e3o"},
    {"PARAMETER_INVALID", "\u00e9 um valor inv\u00e1lido, altere-o!"},

    /**
     * Name strings for ADF BC Logging
     **/    
    {"LOG_ADMIN", "Registo no Di\u00e1rio"},
    {"LOG_READER", "Visualizar Di\u00e1rio"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha na actualiza\u00e7\u00e3o do Di\u00e1rio do ADF BC!"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "A fun\u00e7\u00e3o do Di\u00e1rio do ADF BC foi actualizada com \u00eaxito!"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "O Di\u00e1rio do ADF BC foi desactivado com \u00eaxito!"},
    {"CANCEL", "Cancelar"},
    
    /**
     * Name strings for Stop Server Confirmation
     **/    
    {"STOP_SERVER", "Parar Servidor"},
    {"RESTART_SERVER", "Reiniciar Servidor"},

    /**
      * APP Module pool info
      **/
    {"APP_MOD_TITLE",                      "Informa\u00e7\u00f5es do Pool"},
    {"APP_MOD_STATISTICS"         , "Estat\u00edsticas do M\u00f3dulo da Aplica\u00e7\u00e3o"},
    {"APP_MOD_LIST",                       "Pools de M\u00f3dulos de Aplica\u00e7\u00f5es"},
    {"APP_MOD_NAME",               "Nome do M\u00f3dulo da Aplica\u00e7\u00e3o"},
    {"APP_MOD_POOL_STATISTICS",  "Estat\u00edsticas do Pool de M\u00f3dulos de Aplica\u00e7\u00f5es"},
    {"APP_MOD_POOL_NAME",                        "Nome"},
    {"APP_MOD_AVAILABLE",                        "Dispon\u00edvel"},
    {"APP_MOD_AGE",                      "Estat\u00edsticas da Idade do M\u00f3dulo da Aplica\u00e7\u00e3o"},
    {"APP_MOD_LIFE",                     "Estat\u00edsticas do Tempo de Vida do M\u00f3dulo da Aplica\u00e7\u00e3o"},
    {"APP_MOD_CREATE_TIME",              "Tempo de Cria\u00e7\u00e3o (ms)"},
    {"APP_MOD_LAST_CREATE_TIME", "Tempo de Cria\u00e7\u00e3o do \u00daltimo M\u00f3dulo da Aplica\u00e7\u00e3o (ms)"},
    {"APP_MOD_POOL",                       "Pool de M\u00f3dulos de Aplica\u00e7\u00f5es: {0}"},
    {"APP_MOD_USER_DATA" ,         "Dados do Utilizador"},
    {"APP_MOD_DETAIL_NAME",      "Informa\u00e7\u00f5es do Pool"},
    {"APP_MOD_VL_NUMBER",                     "Refer\u00eancias de Vistas"},
    {"APP_MOD_VO_NUMBER" ,                    "Objectos de Vistas"},
    {"APP_MOD_INSTANCE",                        "Inst\u00e2ncia"},
    {"APP_MOD_INSTANCE_NO",                     "\u00cdndice da Inst\u00e2ncia"},
    {"APP_MOD_SESSION_NAME" ,               "Informa\u00e7\u00f5es da Sess\u00e3o"},
    {"APP_MOD_INST_TITLE" ,     "Inst\u00e2ncias de M\u00f3dulos de Aplica\u00e7\u00f5es"},
    {"APP_MOD_POOL_CREATED_TIME",                "Criado"},
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Tempo de Inactividade M\u00e1ximo do Recurso no Pool Inv\u00e1lido" },
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Intervalo de Tentativas de Repeti\u00e7\u00e3o do Pool Inv\u00e1lido" },
    {"TABLE_INDEX", "N\u00e3o" },
    {"POOL_SESSION", "Estat\u00edsticas da Sess\u00e3o" },
    {"APP_POOL_USE", "Estat\u00edsticas da Utiliza\u00e7\u00e3o do Pool de Aplica\u00e7\u00f5es" },
    {"SESSION_TITLE", "Informa\u00e7\u00f5es da Sess\u00e3o" },
    {"SESSION_STATISTICS", "Estat\u00edsticas da Sess\u00e3o" },

    {"STATE_MANAGEMENT", "Estat\u00edsticas da Gest\u00e3o de Estados" },
    {"SESSION_AGE", "Estat\u00edsticas da Idade da Sess\u00e3o" },

    {"JAVA_RT_PARAS", "Par\u00e2metros do Java Runtime" },
    {"BC4J_RT_DEF_PARAS" ,  "Par\u00e2metros por Omiss\u00e3o" },
    {"VIEWOBJECTS_NAME" ,  "Objectos de Vistas" },
      
    {"BC4J_INST_LIST" ,  "Inst\u00e2ncias do ADF BC"},
     {"OC4J_USERNAME",  "Nome de Utilizador do Administrador do OC4J:"},
     {"OC4J_PASSWORD" , "Senha do Administrador do OC4J:"},
    {"OC4J_ADMIN_PARAMETER",  "Administra\u00e7\u00e3o de RMI/EJB do OC4J"},
    {"PARAMETER_SET_FAILED", "Falha na defini\u00e7\u00e3o dos par\u00e2metros do pool de m\u00f3dulos de aplica\u00e7\u00f5es!"},
  };

}
