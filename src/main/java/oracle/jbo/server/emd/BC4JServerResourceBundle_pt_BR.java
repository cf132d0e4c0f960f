/*
 * Supplies Brazilian Portuguese display text, keyed by fixed identifiers, for screens about
 * application module pools, sessions, view objects, logging and JVM metrics. As a
 * ListResourceBundle, it is picked by ResourceBundle.getBundle when the requested locale is pt_BR
 * and the base name equals this class name without the locale suffix. On the first lookup the
 * superclass calls getContents, copies the pairs into its own map, and answers later getString
 * calls from that map. A key missing here is looked up in the parent bundles of the getBundle
 * chain, and a key that none of them has makes getString throw MissingResourceException.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * The class must keep a public no-argument constructor, which here is the implicit one, because
 * ResourceBundle.getBundle creates the bundle by reflection. Declaring only a constructor that
 * takes parameters would stop this locale from loading.
 */
public class BC4JServerResourceBundle_pt_BR extends ListResourceBundle
{
  /**
   * Returns the shared static table itself, not a copy, so every call yields the same array
   * object. While building its map, ListResourceBundle requires each row to be a pair whose first
   * item is a String key and whose second item is not null. A null key or value fails loading with
   * NullPointerException, and a key that is not a String fails with ClassCastException.
   */
  public Object [][] getContents()
  {
    // The superclass keeps the map it built from the first read. A change made to this array after
    // the first lookup therefore does not show up in later getString results.
    return contents;
  }
  
  /**
   * Each row is {key, translated text}; callers look text up by the key, so only the second column
   * may be translated. If a key appeared twice, the later row would overwrite the earlier one in
   * the superclass map. Entries with {0} or {1}, such as REFRESH_TIME, CONNECT_ERROR, FULL_TARGET,
   * APP_MOD_POOL, EM_TITLE and DEPLOY_MANAGER_BEAN, use MessageFormat placeholder syntax and are
   * returned unformatted. For example, FULL_TARGET formatted with "alpha" and "beta" gives
   * "alpha:beta". An apostrophe added to such a pattern would be read by MessageFormat as a quote
   * and would need doubling.
   */
  static final Object[][] contents =
  {
    { "INVALID_MAX_POOL_INACTIVE_AGE", "Tempo de Inatividade Máximo do Recurso Agrupado Inválido" },

    { "MAX_POOL_SIZE_LABEL", "Tamanho Máximo do Pool" },

    { "PROPERTY_NAME", "Nome da Propriedade" },

    { "REFRESH_TIME", "Renovada em {0}" },

    { "VO_INSTRUCTION", "Um objeto de view coleta dados para acesso por parte de um cliente, em geral usando uma consulta SQL para recuperar dados do banco de dados." },

    { "GROUP", "Grupo de Propriedades de ADF BC" },
    
    { "POOL_SESSION", "Estatísticas da Sessão" },
    
    { "APP_MOD_VO_NUMBER", "Objetos da View" },

    { "GROUP_DESC", "Descrição do Grupo de Propriedades" },

    { "VO_ATTR", "Atributos" },

    { "POOL_ADMIN_SETTINGS_CONFIRM_OK", "Os Parâmetros do Pool foram atualizados com sucesso!" },

    { "OC4J_PASSWORD", "Senha do Administrador do OC4J:" },

    { "SESSION_AGE", "Estatísticas de Tempo da Sessão" },

    { "MIN_AVAIL_POOL_SIZE_LABEL", "Tamanho Mínimo Disponível" },

    { "NAME", "Nome" },

    { "LOG_READER", "Exibir Log" },

    { "POOL_STATISTICS", "Estatísticas do Módulo de Aplicação" },

    { "APP_MOD_INSTANCE_NO", "Índice de Instâncias" },

    { "PARAMETER_SET_FAILED", "Falha ao definir parâmetros de pool de módulos da aplicação!" },

    { "OVERVIEW", "Visão Geral" },

    { "STATE_MANAGEMENT", "Estatísticas de Gerenciamento de Estado" },

    { "JAVA_RT_PARAS", "Parâmetros de Runtime Java" },

    { "POOL_DO_AM_POOLING_LABEL", "Ativar Pool de Aplicativos" },

    { "POOL_RESET_NON_TXN_LABEL", "Redefinir Estado Não-Transacional na Liberação Não Gerenciada" },

    { "APP_POOL_USE", "Estatísticas de Uso do Pool de Aplicações" },

    { "APP_MOD_TITLE", "Informações sobre o Pool" },

    { "OC4J_USERNAME", "Nome do Usuário do Administrador" },

    { "APP_MOD_AGE", "Estatísticas de Idade do Módulo de Aplicação" },

    { "APP_MOD_SESSION_NAME", "Info. Sessão" },

    { "APP_MOD_LAST_CREATE_TIME", "Tempo de Criação do Último Módulo de Aplicação (ms)" },

    { "LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha ao atualizar o Log de ADF BC!" },

    { "PROP_ADMIN_SETTINGS_CONFIRM_OK", "As Propriedades de ADF BC foram atualizadas com êxito!" },

    { "REF_POOL_SIZE_LABEL", "Tamanho do Pool Referenciado" },

    { "VO_NAME", "Nome do Objeto da View" },

    { "AM_POOL_INSTRUCTION", "Um pool de módulos de aplicação é um gerenciador de recursos contendo várias instâncias do módulo de aplicação que os clientes podem compartilhar, melhorando o desempenho e a escalabilidade. " },    

    { "BC4J_INFO", "Informações sobre ADF BC" },

    { "VO_ATTR_KIND", "Tipo de Atributo" },

    { "NO_DATA", "Não Há Dados Disponíveis" },

    { "POOL_ADMIN", "Configuração de Pool e de Escalabilidade" },

    { "APP_MOD_POOL_CREATED_TIME", "Criado" },

    { "SESSION_TITLE", "Informações da Sessão" },

    { "ADMINISTRATION", "Administração" },

    { "APP_MOD_LIST", "Pools de Módulo da Aplicação" },

    { "VO_ATTR_COLNAME", "Nome da Coluna" }, 

    { "TOTAL_JVM_MEM", "Memória JVM Total (MB)" }, 

    { "POOL_NUMBER", "Número de Pools" },

    { "POOL_DYNAMIC_JDBC_LABEL", "Suportar Credenciais JDBC Dinâmicas" },

    { "APP_MOD_USER_DATA", "Dados do Usuário" },

    { "PERFORMANCE", "Desempenho" },

    { "VO_RANGE_SIZE", "Tamanho da Faixa" },

    { "OC4J_ADMIN_PARAMETER", "Administração RMI/EJB do OC4J " },

    { "VO_EXECUTABLE", "Executado" },

    { "TOTAL_AM_NUMBER", "Módulos de Aplicação" },

    { "APP_MOD_DETAIL_NAME", "Info. Pool" },

    { "EM", "Oracle Enterprise Manager" },

    { "APP_MOD_AVAILABLE", "Disponível" },

    { "STOP_SERVER", "Interromper Servidor" },

    { "PARAMETER_VALUE", "Valor" },

    { "LOG_ENABLE", "Log Ativado" },

    { "CONFIG_FILE", "Arquivo de Configuração" },

    { "FREE_JVM_MEM", "Memória JVM Livre (MB)" },

    { "CONNECT_ERROR", "Falha ao conectar à instância OC4J {0} agora. Clique em renovar página para tentar novamente!" },

    { "LOG", "Log" },

    { "SESSION_STATISTICS", "Estatísticas da Sessão" },

    { "MORE_METRICS", "Mais Métricas" },

    { "VO_ORDER_CLAUSE", "Cláusula Order By" },

    { "VO_ATTR_SCALE", "Escala" },

    { "APP_MOD_STATISTICS", "Estatísticas do Módulo de Aplicação" },

    { "INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Intervalo de Polling do Pool Inválido" },

    { "POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha ao atualizar os parâmetros do pool!" },

    { "APP_MOD_LIFE", "Estatísticas de Tempo de Vida do Módulo da Aplicação" },

    { "LOG_ADMIN", "Log" },

    { "VO_READ_ONLY", "Somente Leitura" },

    { "BC4JON", "ADF BC ativado" },

    { "CURRENT_STATUS", "Status Atual" },

    { "POOL_DO_FAILOVER_LABEL", "Estado da Transação de Failover na Liberação Gerenciada" },

    { "VO_ATTR_PREC", "Precisão" },

    { "POOL_DO_CONN_POOLING_LABEL", "Desconectar Módulo de Aplicação ao Liberar" },

    { "VO_ATTR_INDEX", "Índice de Atributo" },

    { "VO_FORWARD_ONLY", "Encaminhar Apenas" },

    { "VO_MAX_FETCH_SIZE", "Tamanho Máximo para Extração" },

    { "SINCE", "Desde (horário de início)" },

    { "GROUP_TOTAL_NUMBER", "Número Total de Propriedades" },

    { "APP_MOD_INSTANCE", "Instância" },

    { "CANCEL", "Cancelar" },

    { "PARAMETER_DESC", "Descrição" },

    { "POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Intervalo(s) de Polling do Pool" },

    { "MAX_AVAIL_POOL_SIZE_LABEL", "Tamanho Máximo Disponível" },

    { "APP_MOD_VL_NUMBER", "Exibir Links" },

    { "VO_ATTR_TYPE", "Tipo Java" },

    { "VIEWOBJECTS_NAME", "Objetos da View" },

    { "BC4J_RT_PARAS", "Parâmetros de Runtime de ADF BC" },

    { "LOAD_METRICS", "Métricas de Carga" },

    { "GENERAL", "Geral" },

    { "CPU_USAGE", "Uso da CPU (%)" },

    { "BC4J_INST_LIST", "Instâncias de ADF BC" },

    { "APP_MOD_NAME", "Nome do Módulo da Aplicação" },

    { "LOG_ADMIN_ENABLE_CONFIRM_OK", "A função de Log ADF BC foi atualizada com sucesso!" },

    { "LOAD_METRICS_INTRO", "Esta é a página Carregar Métricas! Carregar Métricas mostrará..." },

    { "VO_SQL_CLAUSE", "Consulta SQL" },

    { "OC4J_INST_NAME", "Nome da Instância do OC4J" },

    { "VO_ROWS_FETCH", "Linhas Extraídas" },

    { "VO_ATTR_NAME", "Nome do Atributo" },

    { "REQUESTS_PER_SEC", "Solicitações/seg" },

    { "DOWN", "Inativo" },

    { "APP_MOD_CREATE_TIME", "Tempo de Criação (ms)" },

    { "OK", "OK" },

    { "UP", "Ativo" },

    { "BC4J_RT_DEF_PARAS", "Parâmetros Default" },

    { "PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Falha na atualização das Propriedades de ADF BC!" },

    { "TIME_NORMALIZED_RATE_METRIC", "Métrica para Taxa Normalizada por Tempo" },

    { "APP_MOD_POOL_NAME", "Nome" },

    { "REFRESH_DATA_TEXT", "Renovar Dados" },

    { "RESPONSE_AND_LOAD", "Resposta e Carga" },

    { "SIMPLE_METRIC", "Métrica Simples" },

    { "MAX_POOL_INACTIVE_AGE_LABEL", "Timeout de Instância Inativa (s)" },

    { "LOG_ADMIN_DISABLE_CONFIRM_OK", "O Log de ADF BC foi desativado com êxito!" },

    { "APP_MOD_NESTED", "Módulos de Aplicação Aninhados" },

    { "DEPLOY_MANAGER_BEAN", "Falha ao conectar ao Bean ADF BC Enterprise Manager na instância do OC4J {0}; disponibilize o bean ADF BC Enterprise Manager em {1}! " },

    { "UNKNOWN", "Não disponível" },

    { "RESTART_SERVER", "Reiniciar Servidor" },

    { "VO_FETCH_SIZE", "Tamanho da Faixa" },

    { "SERVER_CONFIGURATION", "Configuração do Servidor" },

    { "VO_LIST", "Lista de Objetos da View" },

    { "PARAMETER_INVALID", "é um valor inválido; altere-o!" },

    { "FULL_TARGET", "{0}:{1}" },

    { "MEMORY_USAGE", "Uso da Memória" },

    { "STATUS", "Status" },

    { "APP_MOD_POOL_STATISTICS", "Estatísticas do Pool de Módulos de Aplicações" },

    { "APP_MOD_POOL", "Pool do Módulo de Aplicação: {0}" },

    { "INIT_POOL_SIZE_LABEL", "Tamanho do Pool Inicial " },

    { "APP_MOD_INST_TITLE", "Instâncias do Módulo de Aplicação" },

    { "TABLE_INDEX", "Não" },

    { "PROP_ADMIN", "Administração de Propriedades" },
    
    { "POOL_PARAMETER", "Parâmetros do Pool" },

    { "LISTENING_PORT", "Porta do Listener" },

    { "PARAMETER_NAME", "Nome do Parâmetro" },

    { "EM_TITLE", "Oracle Enterprise Manager - {0}" },

    { "VO_WHERE_CLAUSE", "Cláusula Where" }

  };
}
