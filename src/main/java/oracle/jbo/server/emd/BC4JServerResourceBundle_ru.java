/*
 * Supplies the Russian display strings for the Enterprise Manager pages that show ADF BC pools,
 * view objects, sessions, logging and server settings, each keyed by a fixed identifier. The class
 * follows the ResourceBundle naming rule: the _ru suffix lets ResourceBundle.getBundle pick it for
 * a Russian locale with the matching base name. The inherited lookup then reads the key/value
 * table once through getContents and answers getString calls from it.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle builds a HashMap from getContents on the first lookup and reuses it, so the
 * table is read once per bundle instance. A key missing from the table makes handleGetObject
 * return null. getObject then tries the parent bundle that getBundle may have set, and throws
 * MissingResourceException if no bundle in that chain has the key. Keys are case-sensitive, so
 * "Name" would not match "NAME".
 */
public class BC4JServerResourceBundle_ru extends ListResourceBundle {

  /**
   * Returns the shared static array itself, the same object on every call, not a copy. The base
   * class copies the rows into its own map on first use, so changes made to the array after that
   * read do not reach getString.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row must be exactly a String key followed by its value. The base class casts the first
   * element to String and throws NullPointerException if a key or value is null. If a key appeared
   * twice, the later row would overwrite the earlier one in the lookup map. Values such as
   * EM_TITLE, REFRESH_TIME, DEPLOY_MANAGER_BEAN and FULL_TARGET carry numbered placeholders like
   * {0} and {1}, which the bundle returns unchanged, so a caller must fill them in. For example,
   * MessageFormat.format on FULL_TARGET with the arguments "host" and "inst" gives "host:inst".
   * The long texts are constant expressions of literals joined with +, so each is still a single
   * string value. Different keys may share the same text, as VO_FETCH_SIZE and VO_RANGE_SIZE do,
   * so lookups must go by key and never by text.
   */
  static final Object[][] contents = {
    {"EM", "Oracle Enterprise Manager"},
    {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
    
    // Button names
    {"OK", "OK"},
    {"CANCEL", "Отмена"},
  
    {"STATUS", "Статус"},
    {"UP", "Вверх"},
    {"DOWN", "Внизу"},
    {"UNKNOWN", "Недоступ."},
  
    {"OVERVIEW", "Обзор"},
    {"PERFORMANCE", "Производительность"},
    {"ADMINISTRATION", "Администрирование"},
    {"MEMORY_USAGE", "Использование памяти"},
    {"MORE_METRICS", "Доп. метрика"},
    {"LOAD_METRICS", "Загрузка метрики"},
    {"PROPERTY_NAME", "Имя свойства"},
    {"PARAMETER_NAME", "Имя параметра"},

    {"PARAMETER_VALUE", "Значение"},
    {"PARAMETER_DESC", "Описание"},
    {"GROUP", "Группа свойств ADF BC"},
    {"GROUP_DESC", "Описание группы свойств"},
    {"VIEWOBJECTS_NAME", "Объекты представлений"},
    {"VO_LIST", "Список объектов представлений"},
    {"VO_NAME", "Имя объекта представления"},
    {"VO_SQL_CLAUSE", "Запрос SQL"},
    {"VO_WHERE_CLAUSE", "Фраза Where"},
    {"VO_ORDER_CLAUSE", "Сортировка по фразам"},
    {"VO_ROWS_FETCH", "Извлеченных строк"},
    {"VO_ATTR", "Атрибуты"},
    {"VO_ATTR_NAME", "Имя атрибута"},
    {"VO_ATTR_TYPE", "Тип Java"},
    {"VO_ATTR_COLNAME", "Имя столбца"},
    {"VO_ATTR_KIND", "Вид атрибута"},
    {"VO_ATTR_PREC", "Точность"},
    {"VO_ATTR_SCALE", "Масштаб"},
    {"VO_ATTR_INDEX", "Индекс атрибута"},
    {"AM_POOL_INSTRUCTION", "Пул модулей приложений является диспетчером ресурсов, " +
                            "содержащим большое число экземпляров модулей приложений, " +
                            "которые могут совместно использоваться клиентами, что повышает " +
                            "производительность и масштабируемость."},
    {"VO_INSTRUCTION", "Объект представления собирает данные для доступа с помощью клиента, " +
                       "обычно используя запрос SQL для извлечения данных из базы данных."},
    {"LISTENING_PORT", "Порт прослушивания"},
    {"JAVA_RT_PARAS", "Параметры выполнения Java"},
    {"BC4J_RT_DEF_PARAS", "Параметры по умолчанию"},
    {"BC4J_RT_PARAS", "Параметры выполнения ADF BC"},

    {"TABLE_INDEX", "Нет"},
    {"BC4JON", "ADF BC на"},
    {"BC4J_INFO", "Информация ADF BC"},
    {"BC4J_INST_LIST", "Экземпляры ADF BC"},
    {"GROUP_TOTAL_NUMBER", "Общее число свойств"},
    {"VO_READ_ONLY", "Только чтение"},
    {"VO_EXECUTABLE", "Выполнено"},
    {"VO_MAX_FETCH_SIZE", "Макс. размер извлеченных данных"},
    {"VO_FORWARD_ONLY", "Только передаваемый"},
    {"VO_FETCH_SIZE", "Размер диапазона"},
    {"VO_RANGE_SIZE", "Размер диапазона"},

    {"APP_MOD_LIST", "Пулы модулей приложений"},
    {"APP_MOD_TITLE", "Информация о пуле"},
    {"APP_MOD_INST_TITLE", "Экземпляры модуля приложения"},
    {"APP_MOD_POOL_CREATED_TIME", "Создано"},
    {"APP_MOD_VO_NUMBER", "Объекты представлений"},
    {"APP_MOD_VL_NUMBER", "Ссылки представлений"},
    {"TOTAL_AM_NUMBER", "Модули приложений"},
    {"APP_MOD_NAME", "Имя модуля приложения"},
    {"APP_MOD_USER_DATA", "Данные пользователя"},
    {"APP_MOD_LAST_CREATE_TIME", "Время создания последнего модуля приложения (мсек)"},
    {"APP_MOD_CREATE_TIME", "Время создания (мсек)"},
    {"APP_MOD_DETAIL_NAME", "Инф. о пуле"},
    {"APP_MOD_POOL_NAME", "Имя "},
    {"APP_MOD_INSTANCE", "Экземпляр"},
    {"APP_MOD_INSTANCE_NO", "Индекс экземпляра"},
    {"APP_MOD_SESSION_NAME", "Инф. о сеансе"},
    {"APP_MOD_NESTED", "Вложенные модули приложений"},
    {"SESSION_TITLE", "Информация о сеансе"},

    {"NO_DATA", "Данные недоступны"},
    {"NAME", "Имя "},
    {"POOL_NUMBER", "Число пулов"},
    {"SINCE", "C (время начала)"},
    {"CPU_USAGE", "Использование ЦПУ (%)"},
    {"REQUESTS_PER_SEC", "Запросов/сек"},
    {"RESPONSE_AND_LOAD", "Ответ и загрузка"},
    {"STATE_MANAGEMENT", "Статистика управления состояниями"},
    {"TOTAL_JVM_MEM", "Общая память JVM (Мбайт)"},
    {"FREE_JVM_MEM", "Свободная память JVM (Мбайт)"},
    {"CONFIG_FILE", "Файл конфигурации"},
    {"PARAMETER_INVALID", "является недопустимым значением; измените его!"},
    {"PARAMETER_SET_FAILED", "Сбой при назначении параметров пула модуля приложения!"},

    {"LOG_ADMIN", "Протоколирование"},
    {"LOG", "Журнал"},
    {"LOG_ENABLE", "Протоколирование включено"},
    {"LOG_ADMIN_ENABLE_CONFIRM_OK", "Функция журнала ADF BC успешно обновлена!"},
    {"LOG_ADMIN_DISABLE_CONFIRM_OK", "Журнал ADF BC отключен успешно!"},
    {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Сбой при обновлении журнала ADF BC!"},
    {"LOG_READER", "Просмотр журнала"},

    {"POOL_RESET_NON_TXN_LABEL", "Сбросить нетранзакционное состояние при неуправляемом разблокировании"},
    {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Интервал опроса пула (сек)"},
    {"INIT_POOL_SIZE_LABEL", "Исходный размер пула"},
    {"MIN_AVAIL_POOL_SIZE_LABEL", "Минимальный доступный размер"},
    {"MAX_AVAIL_POOL_SIZE_LABEL", "Максимальный доступный размер"},
    {"REF_POOL_SIZE_LABEL", "Размер пула для ссылочных модулей приложения"},
    {"MAX_POOL_SIZE_LABEL", "Максимальный размер пула"},
    {"MAX_POOL_INACTIVE_AGE_LABEL", "Время ожидания при неактивном состоянии экземпляра (сек)"},

    {"POOL_DYNAMIC_JDBC_LABEL", "Поддерживать динамические реквизиты JDBC"},
    {"POOL_DO_FAILOVER_LABEL", "Состояние транзакции Failover при управляемом разблокировании"},
    {"POOL_DO_CONN_POOLING_LABEL", "Отсоединять модуль приложения при разблокировании"},
    {"POOL_DO_AM_POOLING_LABEL", "Активизировать опрос приложения"},
    {"POOL_ADMIN", "Конфигурация организации пула и масштабируемости"},
    {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Недопустимый интервал опроса пула"},
    {"INVALID_MAX_POOL_INACTIVE_AGE", "Недопустимое время простоя помещенного в пул ресурса"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "Параметры пула успешно обновлены!"},
    {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Сбой при обновлении параметров пула!"},
    {"DEPLOY_MANAGER_BEAN",
     "Сбой при соединении с компонентом ADF BC Enterprise Manager для экземпляра OC4J {0}, " +
     "выполните развертывание компонента ADF BC Enterprise Manager в {1}! " },
    {"POOL_PARAMETER", "Параметры пула"},
    {"SIMPLE_METRIC", "Простая метрика"},
    {"TIME_NORMALIZED_RATE_METRIC", "Метрика скорости, нормированная по времени"},
    {"LOAD_METRICS_INTRO", "Это страница загрузки метрики! Загрузка метрики будет отображать..."},
    {"SERVER_CONFIGURATION", "Конфигурация сервера"},
    {"OC4J_USERNAME", "Имя пользователя администратора OC4J:"},
    {"OC4J_PASSWORD", "Пароль администратора OC4J:"},
    {"OC4J_ADMIN_PARAMETER", "Администрирование OC4J RMI/EJB"},
    {"OC4J_INST_NAME", "Имя экземпляра OC4J"},
    {"PROP_ADMIN", "Администрирование свойств"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "Свойства ADF BC успешно обновлены!"},
    {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Сбой при обновлении свойств ADF BC!"},
    {"CURRENT_STATUS", "Текущее состояние"},
    {"SESSION_STATISTICS", "Статистика сеанса"},
    {"POOL_STATISTICS", "Статистика модулей приложения"},
    {"APP_MOD_POOL_STATISTICS", "Статистика пула модулей приложений"},
    {"POOL_SESSION", "Статистика сеанса"},
    {"APP_POOL_USE", "Статистика использования пула приложения"},
    {"SESSION_AGE", "Статистика возраста сеансов"},
    {"APP_MOD_STATISTICS", "Статистика модулей приложения"},
    {"APP_MOD_POOL", "Пул модулей приложений: {0}"},
    {"APP_MOD_AVAILABLE", "Доступно"},
    {"APP_MOD_AGE", "Статистика возраста модулей приложения"},
    {"APP_MOD_LIFE", "Статистика времени существования модулей приложения"},

    {"STOP_SERVER", "Останов сервера"},
    {"RESTART_SERVER", "Перезапуск сервера"},
    {"REFRESH_DATA_TEXT", "Обновить данные"},
    {"REFRESH_TIME", "Обновлено в {0}"},

    {"GENERAL", "Общ."},
    {"FULL_TARGET", "{0}:{1}"},
    {"CONNECT_ERROR", "Сбой при соединении с экземпляром OC4J {0}, для повторения попытки щелкните на ссылке обновления страницы!" },
  };
}
