/*
 * Supplies Spanish (Spain) display text for a fixed set of string keys: labels, messages and
 * instructions about application module pools, sessions, view objects, memory and logging. The
 * standard ResourceBundle lookup selects this class when the requested locale resolves to es_ES,
 * through the _es_ES suffix on the shared base name. A lookup by key goes through
 * ListResourceBundle, which builds its key-to-value map from getContents the first time a key is
 * requested, so the static table is the only data source here. Values are handed back unchanged:
 * placeholders such as {0} in REFRESH_TIME, or {0} and {1} in DEPLOY_MANAGER_BEAN, are not filled
 * in by the bundle and must be substituted by whoever formats the string. Keys absent here are
 * looked up in the parent bundles of the family, where present, and a key found nowhere makes
 * getString throw MissingResourceException.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Only getContents is overridden, and ListResourceBundle derives handleGetObject and getKeys from
 * it, so adding a translation means adding a row to the table rather than code. Keys are matched
 * exactly and case-sensitively against the first column of each row. A key must be spelled the
 * same as in the other bundles of the family, or the lookup falls through to a parent bundle
 * instead of using the Spanish text.
 */
public class BC4JServerResourceBundle_es_ES extends ListResourceBundle
{

    /**
     * Each row returned must be a two-element pair of a String key and a non-null value, because
     * ListResourceBundle rejects a null key or value with a NullPointerException when it loads the
     * table. If a key appeared twice, the row read later would replace the earlier one in the map,
     * so each key should occur once.
     */
    public Object[][] getContents()
    {
      // The static array itself is returned, not a copy, so every instance of this bundle shares
      // the same rows. ListResourceBundle copies them into its own map on first use, so editing
      // the array afterwards would not change the values an already-loaded bundle hands out. Text
      // is returned exactly as written: for example, the trailing space in the CURRENT_STATUS
      // value reaches the caller as is.
      return contents;
    }


  //----
  // This is the lookup table
  //----

  static final Object[][] contents = 
  {
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Tiempo máximo de inactividad de recurso de pool no válido"},
    {"MAX_POOL_SIZE_LABEL", "Tamaño de Pool Máximo"},  
    {"PROPERTY_NAME", "Nombre de la Propiedad"},
    {"REFRESH_TIME", "Hora de Refrescamiento {0}"},
    {"VO_INSTRUCTION",  "Un objeto de vista recopila datos para el acceso de un cliente, normalmente, mediante una consulta SQL para recuperar datos de la base de datos."},
    {"GROUP", "Grupo de Propiedades de ADF BC"},


    {"POOL_SESSION", "Estadísticas de la Sesión"},
    {"APP_MOD_VO_NUMBER", "Objetos de Vista"},
    {"GROUP_DESC", "Descripción del Grupo de Propiedades"},
    {"VO_ATTR", "Atributos"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Loa parámetros del pool se han actualizado correctamente."},
    {"OC4J_PASSWORD", "Contraseña de Administrador de OC4J:"},
    {"SESSION_AGE", "Estadísticas de Duración de la Sesión"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Tamaño Mínimo Disponible"},
    {"NAME", "Nombre"},
    {"LOG_READER", "Ver Log"},
    {"POOL_STATISTICS", "Estadísticas de Módulo de Aplicación"},
    {"APP_MOD_INSTANCE_NO", "Índice de Instancia"},
    {"PARAMETER_SET_FAILED", "Fallo al definir los parámetros del pool de módulos de aplicación."},
    {"OVERVIEW", "Visión General"},
    {"STATE_MANAGEMENT", "Estadísticas de Gestión de Estado"},
    {"JAVA_RT_PARAS", "Parámetros de Tiempo de Ejecución de Java"},
    {"POOL_DO_AM_POOLING_LABEL", "Activar Pool de Aplicaciones"},
    {"POOL_RESET_NON_TXN_LABEL", "Restablecer Estado No Transaccional en Liberación No Gestionada"},
    {"APP_POOL_USE", "Estadísticas de Uso del Pool de Aplicaciones"},
    {"APP_MOD_TITLE", "Información de Pool"},
    {"OC4J_USERNAME", "Usuario Administrador de OC4J:"},
    {"APP_MOD_AGE", "Estadísticas de Duración del Módulo de Aplicación"},
    {"APP_MOD_SESSION_NAME", "Información de la Sesión"},
    {"APP_MOD_LAST_CREATE_TIME", "Tiempo para Crear Último Módulo de la Aplicación (ms)"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Fallo al actualizar el log de ADF BC."},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "Las propiedades de ADF BC se han actualizado correctamente."},
    {"REF_POOL_SIZE_LABEL", "Tamaño de Pool de Referencia"},
    {"VO_NAME", "Nombre del Objeto de Vista"},
    {"AM_POOL_INSTRUCTION",  "Un pool de módulos de aplicación es un gestor de recursos que contiene varias instancias del módulo de aplicación que pueden compartir los clientes, mejorando el rendimiento y la escalabilidad."},
    {"BC4J_INFO", "Información de ADF BC"},
    {"VO_ATTR_KIND", "Tipo de Atributo"},
    {"NO_DATA", "No hay datos disponibles"},
    {"POOL_ADMIN", "Configuración de Pool y Escalabilidad"},
    {"APP_MOD_POOL_CREATED_TIME", "Creado"},
    {"SESSION_TITLE", "Información de la Sesión"},
    {"ADMINISTRATION", "Administración"},
    {"APP_MOD_LIST", "Pools de Módulos de Aplicación"},
    {"VO_ATTR_COLNAME", "Nombre de Columna"},
    {"TOTAL_JVM_MEM", "Memoria JVM Total (MB)"},
    {"POOL_NUMBER", "Número de Pools"},
    {"POOL_DYNAMIC_JDBC_LABEL", "Soportar Credenciales de JDBC Dinámicas"},
    {"APP_MOD_USER_DATA", "Datos de Usuario"},
    {"PERFORMANCE", "Rendimiento"},
    {"VO_RANGE_SIZE", "Tamaño de Rango"},
    {"OC4J_ADMIN_PARAMETER", "Administración de RMI/EJB de OC4J"},
    {"VO_EXECUTABLE", "Ejecutado"},
    {"TOTAL_AM_NUMBER", "Módulos de Aplicación"},
    {"APP_MOD_DETAIL_NAME", "Información de Pool"},
    {"EM", "Oracle Enterprise Manager"},
    {"APP_MOD_AVAILABLE", "Disponible"},
    {"STOP_SERVER", "Parar Servidor"},
    {"PARAMETER_VALUE", "Valor"},
    {"LOG_ENABLE", "Registro Activado"},
    {"CONFIG_FILE", "Archivo de Configuración"},
    {"FREE_JVM_MEM", "Memoria JVM Libre (MB)"},
    {"CONNECT_ERROR", "Fallo al conectar a la instancia {0} de OC4J ahora, haga clic para refrescar la página y vuelva a intentarlo."},
    {"LOG", "Log"},
    {"SESSION_STATISTICS", "Estadísticas de la Sesión"},
    {"MORE_METRICS", "Más Métricas"},
    {"VO_ORDER_CLAUSE", "Cláusula Order By"},
    {"VO_ATTR_SCALE", "Escala"},
    {"APP_MOD_STATISTICS", "Estadísticas de Módulo de Aplicación"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Intervalo de sondeo de pool no válido"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Fallo al actualizar los parámetros del pool."},
    {"APP_MOD_LIFE", "Estadísticas de Duración del Módulo de Aplicación"},
    {"LOG_ADMIN", "Registro"},
    {"VO_READ_ONLY", "Sólo Lectura"},
    {"BC4JON", "ADF BC activado"},
    {"CURRENT_STATUS", "Estado Actual "},
    {"POOL_DO_FAILOVER_LABEL", "Estado de Transacción de Failover en Liberación Gestionada"},
    {"VO_ATTR_PREC", "Precisión"},
    {"POOL_DO_CONN_POOLING_LABEL", "Desconectar Módulo de Aplicación en Liberación"},
    {"VO_ATTR_INDEX", "Índice de Atributo"},
    {"VO_FORWARD_ONLY", "Sólo hacia Adelante"},
    {"VO_MAX_FETCH_SIZE", "Tamaño Máximo de Recuperación"},
    {"SINCE", "Desde (hora de inicio)"},
    {"GROUP_TOTAL_NUMBER", "Número Total de Propiedades"},
    {"APP_MOD_INSTANCE", "Instancia"},
    {"CANCEL", "Cancelar"},
    {"PARAMETER_DESC", "Descripción"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Intervalo de Sondeo de Pool (s)"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Tamaño Máximo Disponible"},
    {"APP_MOD_VL_NUMBER", "Enlaces de Vista"},
    {"VO_ATTR_TYPE", "Tipo Java"},
    {"VIEWOBJECTS_NAME", "Objetos de Vista"},
    {"BC4J_RT_PARAS", "Parámetros de Tiempo de Ejecución de ADF BC"},
    {"LOAD_METRICS", "Métrica de Carga"},
    {"GENERAL", "General"},
    {"CPU_USAGE", "Uso de CPU (%)"},
    {"BC4J_INST_LIST", "Instancias de ADF BC"},
    {"APP_MOD_NAME", "Nombre del Módulo de Aplicación"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "La función de log de ADF BC se ha actualizado correctamente."},
    {"LOAD_METRICS_INTRO", "Ésta es la página Métrica de Carga. Se mostrará la métrica de carga..."},
    {"VO_SQL_CLAUSE", "Consulta SQL"},
    {"OC4J_INST_NAME", "Nombre de la Instancia de OC4J"},
    {"VO_ROWS_FETCH", "Filas Recuperadas"},
    {"VO_ATTR_NAME", "Nombre del Atributo"},
    {"REQUESTS_PER_SEC", "Solicitudes/Seg"},
    {"DOWN", "Caído"},
    {"APP_MOD_CREATE_TIME", "Tiempo de Creación (ms)"},
    {"OK", "Aceptar"},
    {"UP", "Activo"},
    {"BC4J_RT_DEF_PARAS", "Parámetros por Defecto"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Fallo al actualizar las propiedades de ADF BC."},
    {"TIME_NORMALIZED_RATE_METRIC", "Métrica de Ratio de Tiempo Normalizado"},
    {"APP_MOD_POOL_NAME", "Nombre"},
    {"REFRESH_DATA_TEXT", "Refrescar Datos"},
    {"RESPONSE_AND_LOAD", "Respuesta y Carga"},
    {"SIMPLE_METRIC", "Métrica Simple"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Timeout de Instancia Inactiva (s)"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "El log de ADF BC se ha desactivado correctamente."},
    {"APP_MOD_NESTED", "Módulos de Aplicación Anidados"},
    {"DEPLOY_MANAGER_BEAN", "Fallo al conectar al bean de Enterprise Manager de ADF BC en la instancia {0} de OC4J. Despliegue el bean de Enterprise Manager de ADF BC en {1} "},
    {"UNKNOWN", "No Disponible"},
    {"RESTART_SERVER", "Reiniciar Servidor"},
    {"VO_FETCH_SIZE", "Tamaño de Rango"},
    {"SERVER_CONFIGURATION", "Configuración de Servidor"},
    {"VO_LIST", "Lista de Objetos de Vista"},
    {"PARAMETER_INVALID", "es un valor no válido, cámbielo."},
    {"FULL_TARGET", "{0}:{1}"},
    {"MEMORY_USAGE", "Uso de Memoria"},
    {"STATUS", "Estado"},
    {"APP_MOD_POOL_STATISTICS", "Estadísticas de Pool de Módulos de Aplicación"},
    {"APP_MOD_POOL", "Pool de Módulos de Aplicación: {0}"},
    {"INIT_POOL_SIZE_LABEL", "Tamaño del Pool Inicial"},
    {"APP_MOD_INST_TITLE", "Instancias de Módulo de Aplicación"},
    {"TABLE_INDEX", "Número"},
    {"PROP_ADMIN", "Administración de Propiedades"},
    {"POOL_PARAMETER", "Parámetros de Pool"},
    {"LISTENING_PORT", "Puerto de Recepción"},
    {"PARAMETER_NAME", "Nombre del Parámetro"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    {"VO_WHERE_CLAUSE", "Cláusula WHERE"}
  };
    
}
