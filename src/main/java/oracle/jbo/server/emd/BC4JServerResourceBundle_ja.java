/*
 * Supplies Japanese display text for the ADF BC server management pages, such as the overview,
 * administration, pooling, view object and logging screens. Each piece of text is stored under an
 * upper-case key that callers pass to a ResourceBundle lookup. Java's bundle loader picks this
 * class for a Japanese locale because of the _ja suffix on the base name, and any key not defined
 * here is looked up in the parent bundle instead. All the text sits in one static array that
 * getContents hands to the ListResourceBundle base class, which builds its key-to-value lookup
 * from it.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle, so getContents is the only member it must provide. Lookup by key,
 * caching of the built table and fallback to the parent bundle all come from the base class.
 */
public class BC4JServerResourceBundle_ja extends ListResourceBundle
{
     /**
      * Called by the base class, usually not by page code. The base class reads every row to build
      * its lookup map, so a null key or null value in any row makes that build fail with a
      * NullPointerException.
      */
     public Object[][] getContents()
     {
        // Returns the static array itself, not a copy, so every instance of this bundle and every
        // caller of this method see the same rows.
        return contents;
     }

     /**
      * Each inner array is one pair: the key string first, then the Japanese text. Keys match
      * those used by the sibling bundles of the same base name, so a key renamed here alone stops
      * matching and the lookup falls back to the parent bundle's text. Several values are message
      * patterns with numbered placeholders, such as REFRESH_TIME, APP_MOD_POOL, CONNECT_ERROR and
      * DEPLOY_MANAGER_BEAN, and the caller must fill these in. For example, FULL_TARGET is
      * "{0}:{1}", so formatting it with the arguments "a" and "b" yields "a:b". Any translation
      * must keep each placeholder number that the caller supplies an argument for. The blank lines
      * and the comments that group the rows by page are only for reading; the order of the rows
      * does not affect lookup.
      */
     static final Object[][] contents =
     {                

       // General Bindings
       {"BC4JON", "ADF BC:"},
       {"ADMINISTRATION", "管理"},
       {"PERFORMANCE", "パフォーマンス"},
       {"STATUS", "ステータス"},
       {"CANCEL", "取消"},
       {"OK", "OK"},
       {"STOP_SERVER", "サーバー停止"},
       {"RESTART_SERVER", "サーバー再起動"},
       {"LOG", "ログ"},
       {"EM", "Oracle Enterprise Manager"},

      // BC4J Server Overview page
       {"OVERVIEW", "概要"},
       {"BC4J_INFO", "ADF BC情報"},
       {"CURRENT_STATUS", "現行のステータス"},
       {"UP", "稼働中"},
       {"DOWN", "停止中"},
       {"UNKNOWN", "使用不可"},
       {"TOTAL_JVM_MEM", "合計JVMメモリー(MB)"},
       {"FREE_JVM_MEM", "空きJVMメモリー(MB)"},
       {"REQUESTS_PER_SEC", "リクエスト/秒"},
       {"APP_MOD_AVAILABLE", "使用可能"},
       {"CPU_USAGE", "CPU使用率(%)"},
       {"GENERAL", "一般"},
       {"LOAD_METRICS_INTRO", "ロード・メトリックのページです。ロード・メトリックが表示されます..."},

      // BC4J Server Administration page
       {"APP_POOL_USE", "アプリケーション・プール使用統計"},
       {"SESSION_AGE", "セッション有効期間統計"},
       {"APP_MOD_AGE", "アプリケーション・モジュール有効期間統計"},
       {"SESSION_STATISTICS", "セッション統計"},
       {"POOL_SESSION", "セッション統計"},
       {"STATE_MANAGEMENT", "状態管理統計"},
       {"POOL_STATISTICS", "アプリケーション・モジュール統計"},
       {"APP_MOD_STATISTICS", "アプリケーション・モジュール統計"},
       {"APP_MOD_LIFE", "アプリケーション・モジュールの存続期間統計"},
       {"APP_MOD_POOL_STATISTICS", "アプリケーション・モジュール・プール統計"},
       {"PARAMETER_NAME", "パラメータ名"},
       {"NO_DATA", "使用可能なデータがありません"}, 

        // BC4J Server Administration -> Properties Tab
       {"PROP_ADMIN", "プロパティ管理"},
       {"PROPERTY_NAME", "プロパティ名"},
       {"PROP_ADMIN_SETTINGS_CONFIRM_OK", "ADF BCプロパティは正常に更新されました。"},
       {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BCプロパティの更新に失敗しました。"},

        // BC4J Server Administration -> Logging Tab

       {"LOG_ADMIN", "ロギング"},
       {"LOG_ENABLE", "ロギング使用可能"},
       {"LOG_READER", "ログの表示"},
       {"LOG_ADMIN_DISABLE_CONFIRM_OK", "ADF BCログ正常に無効化されました。"},
       {"LOG_ADMIN_ENABLE_CONFIRM_OK", "ADF BCログ機能が正常に更新されました。"},
       {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "ADF BCログの更新に失敗しました。"},
       
        // BC4J Server Administration -> Pooling Configuration Tab

       {"POOL_ADMIN", "プーリングおよび拡張性の構成"},
       {"INVALID_POOL_MONITOR_SLEEP_INTERVAL", "無効なプール・ポーリング間隔"},
       {"INVALID_MAX_POOL_INACTIVE_AGE", "最大プール済リソースの無効なアイドル時間"},
       {"MIN_AVAIL_POOL_SIZE_LABEL", "使用可能な最小サイズ"},
       {"MAX_AVAIL_POOL_SIZE_LABEL", "使用可能な最大サイズ"},
       {"INIT_POOL_SIZE_LABEL", "プールの初期サイズ"},
       {"REF_POOL_SIZE_LABEL", "参照プール・サイズ"},
       {"POOL_PARAMETER", "プール・パラメータ"},
       {"MAX_POOL_SIZE_LABEL", "最大プール・サイズ"},
       {"MAX_POOL_INACTIVE_AGE_LABEL", "アイドル・インスタンス・タイムアウト(秒)"},
       {"POOL_DO_CONN_POOLING_LABEL", "リリースのアプリケーション・モジュールを切断"},
       {"POOL_DYNAMIC_JDBC_LABEL", "動的JDBC資格証明をサポート"},
       {"POOL_RESET_NON_TXN_LABEL", "非管理リリースの非トランザクション状態をリセット"},
       {"POOL_DO_FAILOVER_LABEL", "管理リリースのトランザクション状態をフェイルオーバー"},
       {"POOL_DO_AM_POOLING_LABEL", "アプリケーション・プーリングを有効化"},
       {"POOL_ADMIN_SETTINGS_CONFIRM_OK", "プール・パラメータは正常に更新されました。"},
       {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "プール・パラメータの更新に失敗しました。"},
       {"PARAMETER_SET_FAILED", "アプリケーション・モジュールのプール・パラメータの設定に失敗しました。"},
       {"AM_POOL_INSTRUCTION", "アプリケーション･モジュール･プールは、クライアント間で共有する複数のアプリケーション･モジュール･インスタンスを包含するリソース･マネージャであり、パフォーマンスおよび拡張性が向上します。"},

        // OC4J Server Administration Page 
       {"OC4J_INST_NAME", "OC4Jインスタンス名"},
       {"LISTENING_PORT", "リスニング・ポート"},

        // BC4J Server Administration -> Server Configuration Tab
       {"SERVER_CONFIGURATION", "サーバー構成"},
 
        // BC4J Server Administration -> ViewObjects Child Tab
       {"NAME", "名前"},
       {"VIEWOBJECTS_NAME", "ビュー・オブジェクト"},
       {"VO_NAME", "ビュー・オブジェクト名"},
       {"VO_FETCH_SIZE", "レンジ・サイズ"},
       {"VO_MAX_FETCH_SIZE", "最大フェッチ・サイズ"},
       {"VO_READ_ONLY", "読取り専用"},
       {"VO_EXECUTABLE", "実行済"},
       {"VO_ORDER_CLAUSE", "ORDER BY句"},
       {"VO_WHERE_CLAUSE", "WHERE句"},
       {"VO_FORWARD_ONLY", "転送専用"},
       {"VO_ATTR", "属性"},
       {"VO_INSTRUCTION", "クライアントのアクセスに関するデータをビュー･オブジェクトで収集します。通常は、SQL問合せを使用してデーターベースからデータを取得します。" },
       {"VO_LIST", "ビュー・オブジェクト・リスト"},
       {"VO_SQL_CLAUSE", "SQL問合せ"},
       {"VO_RANGE_SIZE", "レンジ・サイズ"},
       {"VO_ROWS_FETCH", "フェッチされた行"},

        // BC4J Server Administration -> Application Module Pool Tab
       {"APP_MOD_NAME", "アプリケーション・モジュール名"},
       {"APP_MOD_LIST", "アプリケーション・モジュール・プール"},
       {"APP_MOD_POOL", "アプリケーション・モジュール・プール: {0}"},
       {"APP_MOD_INST_TITLE", "アプリケーション・モジュール・インスタンス"},
       {"APP_MOD_INSTANCE_NO", "インスタンス索引"},
       {"APP_MOD_INSTANCE", "インスタンス"},
       {"APP_MOD_VO_NUMBER", "ビュー・オブジェクト"},
       {"APP_MOD_VL_NUMBER", "ビュー・リンク"},
       {"APP_MOD_NESTED", "ネストされたアプリケーション・モジュール"},
       {"APP_MOD_POOL_NAME", "名前"},
       {"APP_MOD_POOL_CREATED_TIME", "作成日時"},
       {"APP_MOD_USER_DATA", "ユーザー・データ"},
       {"APP_MOD_SESSION_NAME", "セッション情報"},
       {"APP_MOD_DETAIL_NAME", "プール情報"},
       {"POOL_NUMBER", "プール数"},
       {"TABLE_INDEX", "番号"},

       // OC4J Server Administration Page
       {"EM_TITLE", "Oracle Enterprise Manager - {0}"},
       {"JAVA_RT_PARAS", "Javaランタイム・パラメータ"},
       {"OC4J_ADMIN_PARAMETER", "OC4J RMI/EJB管理"},
       {"BC4J_INST_LIST", "ADF BCインスタンス"},
       {"BC4J_RT_PARAS", "ADF BCランタイム・パラメータ"},
       {"BC4J_RT_DEF_PARAS", "デフォルト・パラメータ"},

       // Time Normalized Metrics
       {"MEMORY_USAGE", "メモリー使用量"},
       {"TIME_NORMALIZED_RATE_METRIC", "時間正規化率メトリック"},

       // BC4J Server Administration -> Top level Refresh Time
       {"REFRESH_TIME", "更新時刻: {0}"},
       
       // Response And Load Page
       {"REFRESH_DATA_TEXT", "データのリフレッシュ"},
       {"RESPONSE_AND_LOAD", "レスポンスとロード"},
       {"SIMPLE_METRIC", "簡易メトリック"},
       {"MORE_METRICS", "より多くのメトリック"},
       {"LOAD_METRICS", "ロード・メトリック"},
       {"TOTAL_AM_NUMBER", "アプリケーション・モジュール"},

       // OC4J Server Administration
       {"OC4J_USERNAME", "OC4J管理者のユーザー名:"},
       {"OC4J_PASSWORD", "OC4J管理者のパスワード:"},
       {"PARAMETER_INVALID", "値が無効です。変更してください。"},
       {"PARAMETER_VALUE", "値"},
       {"PARAMETER_DESC", "説明"},

       {"CONNECT_ERROR", "OC4Jの{0}インスタンスへの接続に失敗しました。「ページを再読込み」をクリックして再試行してください。"},

       {"POOL_MONITOR_SLEEP_INTERVAL_LABEL", "プール・ポーリング間隔(秒)"},


       {"CONFIG_FILE", "構成ファイル"},
       {"FULL_TARGET", "{0}:{1}"},
       {"DEPLOY_MANAGER_BEAN", "OC4J {0}インスタンスのADF BC Enterprise Manager Beanへの接続に失敗しました。ADF BC Enterprise Manager Beanを{1}にデプロイしてください。"},
       // OC4J VIEWOBJECT ATTRIBUTE subtab
       {"VO_ATTR_NAME", "属性名"},
       {"VO_ATTR_COLNAME", "列名"},
       {"VO_ATTR_TYPE", "Java型"},
       {"VO_ATTR_KIND", "属性の種類"},
       {"VO_ATTR_INDEX", "属性索引"},
       {"VO_ATTR_PREC", "精度"},
       {"VO_ATTR_SCALE", "スケール"},

      // BC4J Server Administration MBean
       {"APP_MOD_TITLE", "プール情報"},
       {"APP_MOD_CREATE_TIME", "作成時間(ミリ秒)"},
       {"APP_MOD_LAST_CREATE_TIME", "最後のアプリケーション・モジュールの作成時間(ミリ秒)"},

       {"SINCE", "開始(開始時刻)"},
       {"GROUP", "ADF BCプロパティ・グループ"},
       {"GROUP_DESC", "プロパティ・グループの説明"},
       {"GROUP_TOTAL_NUMBER", "プロパティの合計数"},

       {"SESSION_TITLE", "セッション情報"},
    
    };

}
