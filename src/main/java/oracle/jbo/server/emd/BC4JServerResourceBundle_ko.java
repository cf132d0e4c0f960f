/*
 * Supplies the Korean-language text for an administration and monitoring console, keyed by fixed
 * identifiers for labels, headings, pool and view-object statistics, confirmation and error
 * messages. ResourceBundle.getBundle picks this class by its "_ko" suffix when the requested
 * locale is Korean. ListResourceBundle then calls getContents once and builds its own key-to-value
 * map from the returned pairs. Lookups such as getString go through that map, and keys not found
 * here fall back along the bundle's parent chain. Because the table is static and immutable in
 * practice, the bundle holds no per-instance state and can be shared across threads after loading.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Only getContents is overridden, so all lookup, caching and parent fallback come from
 * ListResourceBundle. Adding a message means adding one key-value row to contents with a key that
 * matches the one the calling code asks for; a key absent from this class and from every parent
 * makes getString throw MissingResourceException.
 */
public class BC4JServerResourceBundle_ko extends ListResourceBundle{
  
  /**
   * Returns the shared static array itself rather than a copy. ListResourceBundle reads it lazily
   * on the first lookup and copies every pair into a hash map, so changing the array's elements
   * after that first lookup has no effect on what getString returns. When copying, a row whose key
   * or value is null makes loading fail with NullPointerException. A key that is not a String
   * makes it fail with ClassCastException. If two rows shared a key, the later row would replace
   * the earlier one in the map.
   */
  public Object[][] getContents(){return contents;} 
  
/**
 * Each row must be a two-element array holding a String key at index 0 and its localized text at
 * index 1. Row order carries no meaning, since lookup goes through the hash map built from these
 * rows. Several keys deliberately map to the same text, for example VO_RANGE_SIZE and
 * VO_FETCH_SIZE, so callers must keep using distinct keys. Values such as REFRESH_TIME,
 * CONNECT_ERROR, DEPLOY_MANAGER_BEAN, FULL_TARGET, APP_MOD_POOL and EM_TITLE contain {0} and {1}
 * placeholders in java.text.MessageFormat syntax, which the caller must fill in. For example,
 * FULL_TARGET "{0}:{1}" formatted with the arguments "host" and "8888" yields "host:8888". When
 * editing these strings, a literal apostrophe or brace would be treated as MessageFormat quoting
 * or a placeholder in any value that gets formatted.
 */
static final Object[][] contents = 
{{"INVALID_MAX_POOL_INACTIVE_AGE" , "부적합한 풀링된 리소스 최대 유휴 시간"}
,
                   {"MAX_POOL_SIZE_LABEL" , "최대 풀 크기"}
,
                   {"PROPERTY_NAME" , "속성 이름"}
,
                   {"REFRESH_TIME" , "새로 고친 시간: {0}"}
,
                   {"VO_INSTRUCTION" , "뷰 객체는 일반적으로 SQL 질의를 사용하여 데이터베이스에서 데이터를 검색하는 클라이언트가 액세스할 데이터를 수집합니다."}
,
                   {"GROUP" , "ADF BC 속성 그룹"}
,
                   {"POOL_SESSION" , "세션 통계"}
,
                   {"APP_MOD_VO_NUMBER" , "뷰 객체"}
,
                   {"GROUP_DESC" , "속성 그룹 설명"}
,
                   {"VO_ATTR" , "속성"}
,
                   {"POOL_ADMIN_SETTINGS_CONFIRM_OK" , "풀 매개변수가 성공적으로 갱신되었습니다!"}
,
                   {"OC4J_PASSWORD" , "OC4J 관리자 암호:"}
,
                   {"SESSION_AGE" , "세션 수명 통계"}
,
                   {"MIN_AVAIL_POOL_SIZE_LABEL" , "최소 사용 가능 크기"}
,
                   {"NAME" , "이름"}
,
                   {"LOG_READER" , "로그 보기"}
,
                   {"POOL_STATISTICS" , "응용 프로그램 모듈 통계"}
,
                   {"APP_MOD_INSTANCE_NO" , "인스턴스 인덱스"}
,
                   {"PARAMETER_SET_FAILED" , "응용 프로그램 모듈 풀 매개변수 설정을 실패했습니다!"}
,
                   {"OVERVIEW" , "개요"}
,
                   {"STATE_MANAGEMENT" , "상태 관리 통계"}
,
                   {"JAVA_RT_PARAS" , "Java 런타임 매개변수"}
,
                   {"POOL_DO_AM_POOLING_LABEL" , "응용 프로그램 풀링 활성화"}
,
                   {"POOL_RESET_NON_TXN_LABEL" , "비관리 해제 시 비트랜잭션 상태 재설정"}
,
                   {"APP_POOL_USE" , "응용 프로그램 풀 사용 통계"}
,
                   {"APP_MOD_TITLE" , "풀 정보"}
,
                   {"OC4J_USERNAME" , "OC4J 관리자 사용자 이름:"}
,
                   {"APP_MOD_AGE" , "응용 프로그램 모듈 수명 통계"}
,
                   {"APP_MOD_SESSION_NAME" , "세션 정보"}
,
                   {"APP_MOD_LAST_CREATE_TIME" , "마지막 응용 프로그램 모듈 생성 시간(밀리초)"}
,
                   {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED" , "ADF BC 로그 갱신을 실패했습니다!"}
,
                   {"PROP_ADMIN_SETTINGS_CONFIRM_OK" , "ADF BC 속성이 성공적으로 갱신되었습니다!"}
,
                   {"REF_POOL_SIZE_LABEL" , "참조된 풀 크기"}
,
                   {"VO_NAME" , "뷰 객체 이름"}
,
                   {"AM_POOL_INSTRUCTION" , "응용 프로그램 모듈 풀은 클라이언트가 공유할 수 있는 여러 응용 프로그램 모듈 인스턴스를 포함하는 리소스 관리자이며 성능과 확장성을 향상시킵니다."}
,
                   {"BC4J_INFO" , "ADF BC 정보"}
,
                   {"VO_ATTR_KIND" , "속성 종류"}
,
                   {"NO_DATA" , "사용 가능한 데이터 없음"}
,
                   {"POOL_ADMIN" , "풀링 및 확장성 구성"}
,
                   {"APP_MOD_POOL_CREATED_TIME" , "생성 시간"}
,
                   {"SESSION_TITLE" , "세션 정보"}
,
                   {"ADMINISTRATION" , "관리"}
,
                   {"APP_MOD_LIST" , "응용 프로그램 모듈 풀"}
,
                   {"VO_ATTR_COLNAME" , "열 이름"}
,
                   {"TOTAL_JVM_MEM" , "총 JVM 메모리(MB)"}
,
                   {"POOL_NUMBER" , "풀 수"}
,
                   {"POOL_DYNAMIC_JDBC_LABEL" , "동적 JDBC 인증서 지원"}
,
                   {"APP_MOD_USER_DATA" , "사용자 데이터"}
,
                   {"PERFORMANCE" , "성능"}
,
                   {"VO_RANGE_SIZE" , "범위 크기"}
,
                   {"OC4J_ADMIN_PARAMETER" , "OC4J RMI/EJB 관리"}
,
                   {"VO_EXECUTABLE" , "실행됨"}
,
                   {"TOTAL_AM_NUMBER" , "응용 프로그램 모듈"}
,
                   {"APP_MOD_DETAIL_NAME" , "풀 정보"}
,
                   {"EM" , "Oracle Enterprise Manager"}
,
                   {"APP_MOD_AVAILABLE" , "사용 가능"}
,
                   {"STOP_SERVER" , "서버 정지"}
,
                   {"PARAMETER_VALUE" , "값"}
,
                   {"LOG_ENABLE" , "로깅이 활성화됨"}
,
                   {"CONFIG_FILE" , "구성 파일"}
,
                   {"FREE_JVM_MEM" , "사용 가능한 JVM 메모리(MB)"}
,
                   {"CONNECT_ERROR" , "현재 OC4J {0} 인스턴스에 대한 접속을 실패했습니다. 다시 시도하려면 페이지 새로 고침을 누르십시오!"}
,
                   {"LOG" , "로그"}
,
                   {"SESSION_STATISTICS" , "세션 통계"}
,
                   {"MORE_METRICS" , "추가 측정 단위"}
,
                   {"VO_ORDER_CLAUSE" , "Order By 절"}
,
                   {"VO_ATTR_SCALE" , "소수점 이하 자릿수"}
,
                   {"APP_MOD_STATISTICS" , "응용 프로그램 모듈 통계"}
,
                   {"INVALID_POOL_MONITOR_SLEEP_INTERVAL" , "부적합한 풀 폴링 간격"}
,
                   {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED" , "풀 매개변수 갱신을 실패했습니다!"}
,
                   {"APP_MOD_LIFE" , "응용 프로그램 모듈 실행 시간 통계"}
,
                   {"LOG_ADMIN" , "로깅"}
,
                   {"VO_READ_ONLY" , "읽기 전용"}
,
                   {"BC4JON" , "ADF BC 설정"}
,
                   {"CURRENT_STATUS" , "현재 상태"}
,
                   {"POOL_DO_FAILOVER_LABEL" , "관리 해제 시 트랜잭션 상태 복구"}
,
                   {"VO_ATTR_PREC" , "전체 자릿수"}
,
                   {"POOL_DO_CONN_POOLING_LABEL" , "해제 시 응용 프로그램 모듈 접속 해제"}
,
                   {"VO_ATTR_INDEX" , "속성 인덱스"}
,
                   {"VO_FORWARD_ONLY" , "전방향 전용"}
,
                   {"VO_MAX_FETCH_SIZE" , "최대 인출 크기"}
,
                   {"SINCE" , "다음 이후(시작 시간)"}
,
                   {"GROUP_TOTAL_NUMBER" , "총 속성 수"}
,
                   {"APP_MOD_INSTANCE" , "인스턴스"}
,
                   {"CANCEL" , "취소"}
,
                   {"PARAMETER_DESC" , "설명"}
,
                   {"POOL_MONITOR_SLEEP_INTERVAL_LABEL" , "풀 폴링 간격(초)"}
,
                   {"MAX_AVAIL_POOL_SIZE_LABEL" , "최대 사용 가능 크기"}
,
                   {"APP_MOD_VL_NUMBER" , "뷰 링크"}
,
                   {"VO_ATTR_TYPE" , "Java 유형"}
,
                   {"VIEWOBJECTS_NAME" , "뷰 객체"}
,
                   {"BC4J_RT_PARAS" , "ADF BC 런타임 매개변수"}
,
                   {"LOAD_METRICS" , "로드 측정 단위"}
,
                   {"GENERAL" , "일반 사항"}
,
                   {"CPU_USAGE" , "CPU 사용량(%)"}
,
                   {"BC4J_INST_LIST" , "ADF BC 인스턴스"}
,
                   {"APP_MOD_NAME" , "응용 프로그램 모듈 이름"}
,
                   {"LOG_ADMIN_ENABLE_CONFIRM_OK" , "ADF BC 로그 함수가 성공적으로 갱신되었습니다!"}
,
                   {"LOAD_METRICS_INTRO" , "[로드 측정 단위] 페이지입니다! 로드 측정 단위 표시 중..."}
,
                   {"VO_SQL_CLAUSE" , "SQL 질의"}
,
                   {"OC4J_INST_NAME" , "OC4J 인스턴스 이름"}
,
                   {"VO_ROWS_FETCH" , "인출된 행"}
,
                   {"VO_ATTR_NAME" , "속성 이름"}
,
                   {"REQUESTS_PER_SEC" , "요청/초"}
,
                   {"DOWN" , "작동 중지"}
,
                   {"APP_MOD_CREATE_TIME" , "생성 시간(밀리초)"}
,
                   {"OK" , "확인"}
,
                   {"UP" , "작동"}
,
                   {"BC4J_RT_DEF_PARAS" , "기본 매개변수"}
,
                   {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED" , "ADF BC 속성 갱신을 실패했습니다!"}
,
                   {"TIME_NORMALIZED_RATE_METRIC" , "시간이 정규화된 비율 측정 단위"}
,
                   {"APP_MOD_POOL_NAME" , "이름"}
,
                   {"REFRESH_DATA_TEXT" , "데이터 새로 고침"}
,
                   {"RESPONSE_AND_LOAD" , "응답 및 로드"}
,
                   {"SIMPLE_METRIC" , "단순 측정 단위"}
,
                   {"MAX_POOL_INACTIVE_AGE_LABEL" , "유휴 인스턴스 시간 초과(초)"}
,
                   {"LOG_ADMIN_DISABLE_CONFIRM_OK" , "ADF BC 로그가 성공적으로 비활성화되었습니다!"}
,
                   {"APP_MOD_NESTED" , "중첩 응용 프로그램 모듈"}
,
                   {"DEPLOY_MANAGER_BEAN" , "OC4J {0} 인스턴스에서 ADF BC Enterprise Manager Bean에 대한 접속을 실패했습니다. ADF BC Enterprise Manager Bean을 {1}에 배치하십시오!"}
,
                   {"UNKNOWN" , "사용할 수 없음"}
,
                   {"RESTART_SERVER" , "서버 재시작"}
,
                   {"VO_FETCH_SIZE" , "범위 크기"}
,
                   {"SERVER_CONFIGURATION" , "서버 구성"}
,
                   {"VO_LIST" , "뷰 객체 목록"}
,
                   {"PARAMETER_INVALID" , "부적합한 값입니다. 변경하십시오!"}
,
                   {"FULL_TARGET" , "{0}:{1}"}
,
                   {"MEMORY_USAGE" , "메모리 사용량"}
,
                   {"STATUS" , "상태"}
,
                   {"APP_MOD_POOL_STATISTICS" , "응용 프로그램 모듈 풀 통계"}
,
                   {"APP_MOD_POOL" , "응용 프로그램 모듈 풀: {0}"}
,
                   {"INIT_POOL_SIZE_LABEL" , "초기 풀 크기"}
,
                   {"APP_MOD_INST_TITLE" , "응용 프로그램 모듈 인스턴스"}
,
                   {"TABLE_INDEX" , "아니오"}
,
                   {"PROP_ADMIN" , "속성 관리"}
,
                   {"POOL_PARAMETER" , "풀 매개변수"}
,
                   {"LISTENING_PORT" , "수신 포트"}
,
                   {"PARAMETER_NAME" , "매개변수 이름"}
,
                   {"EM_TITLE" , "Oracle Enterprise Manager - {0}"}
,
                   {"VO_WHERE_CLAUSE" , "Where 절"}
};
}
