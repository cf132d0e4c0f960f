/*
 * Supplies Greek-language text for the labels, headings, metric names and status messages of a
 * server monitoring and administration interface, each keyed by a fixed identifier. The class
 * extends ListResourceBundle, whose machinery calls getContents to get the constant contents table
 * and builds a key-to-value map from it. Callers then read entries through the standard
 * ResourceBundle methods. The _el suffix on the class name lets ResourceBundle.getBundle pick this
 * class for locales whose language is Greek. The only state is the constant table, which is filled
 * once when the class is initialized.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates this class by reflection through its implicit public
 * no-argument constructor, so adding a constructor that takes arguments without also keeping a
 * no-argument one would stop the bundle from loading. A key missing from this table is looked up
 * in the parent bundles of the locale chain. If no bundle in that chain has the key, getString
 * throws MissingResourceException.
 */
public class BC4JServerResourceBundle_el extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this on the first lookup, not on every getString call. It walks the
   * rows in order, taking index 0 of each row as the String key and index 1 as the value, and
   * stores them in a hash map. A null key or value in any row makes that load throw
   * NullPointerException. If a key appears twice, the later row replaces the earlier one.
   */
  public Object[][] getContents() 
  {
    // Returns the shared static array itself rather than a copy, so every instance of this bundle
    // reads the same rows.
    return contents;
  }
  
  /**
   * Each inner array must hold exactly two elements, a String key and its text, and keys match
   * case-sensitively. For example, getString("CANCEL") under a Greek locale returns the text in
   * the CANCEL row. Row order has no effect on lookup, and the comment lines only group related
   * keys. Values such as APP_MOD_POOL, EM_TITLE, FULL_TARGET and REFRESH_TIME carry {0} and {1}
   * placeholders in java.text.MessageFormat syntax, so a caller that formats them must pass the
   * matching arguments. Formatting APP_MOD_POOL with the single argument "Pool1" ends the text
   * with ": Pool1". FULL_TARGET with "a" and "b" becomes "a:b". Values without braces come back
   * exactly as stored. VO_FETCH_SIZE and VO_RANGE_SIZE hold identical text but stay separate
   * entries, because lookup uses only the key. A key added here serves only Greek locales. Other
   * locales resolve it only if their own bundle or a parent bundle defines it.
   */
  static final Object[][] contents = 
  {
    // General metrics for various heading
    { "GENERAL", "Γενικά" },
    
    // BC4J server information
     { "BC4J_INFO", "Πληροφορίες ADF BC" },

    { "SERVER_CONFIGURATION", "Διαμόρφωση server" },
    { "VO_ATTR", "Παράμετροι" },
    { "VO_ATTR_NAME", "Όνομα παραμέτρου" },
    { "VO_ATTR_TYPE", "Τύπος Java" },
    { "VO_ATTR_COLNAME", "Όνομα στήλης" },
    { "VO_ATTR_PREC", "Ακρίβεια" },    
    { "VO_ATTR_SCALE", "Κλίμακα" },
    { "VO_ATTR_KIND", "Είδος παραμέτρου" },
    { "VO_ATTR_INDEX", "Ευρετήριο παραμέτρων" },

    { "CURRENT_STATUS", "Τρέχουσα κατάσταση" },
    { "MEMORY_USAGE", "Χρήση μνήμης" },
    { "CPU_USAGE", "Χρήση ΚΜΕ (%)" },
    { "RESPONSE_AND_LOAD", "Απόκριση και φόρτιση" },
    { "STATE_MANAGEMENT", "Στατιστικά στοιχεία διαχείρισης κατάστασης" },
    { "JAVA_RT_PARAS", "Παράμετροι χρόνου εκτέλεσης Java" },
    { "BC4J_RT_PARAS", "Παράμετροι χρόνου εκτέλεσης ADF BC" },
    { "BC4J_RT_DEF_PARAS", "Προεπιλεγμένες παράμετροι" },
    
    { "SESSION_STATISTICS", "Στατιστικά περιόδου λειτουργίας" },
    { "BC4J_INST_LIST", "Παρουσίες ADF BC" },
    { "SESSION_AGE", "Στατιστικά στοιχεία παλαιότητας περιόδου λειτουργίας" },
    { "SESSION_TITLE", "Πληροφορίες περιόδου λειτουργίας" },
    { "POOL_STATISTICS", "Στατιστικά στοιχεία ενοτήτων εφαρμογών" },
    { "POOL_ADMIN", "Διαμόρφωση χώρου αποθήκευσης και κλιμάκωσης" },
    { "POOL_NUMBER", "Αριθμός χώρων συγκέντρωσης" },
    { "TOTAL_AM_NUMBER", "Ενότητες εφαρμογών" },
    { "VIEWOBJECTS_NAME", "Αντικείμενα όψης" },
    { "APP_MOD_NAME", "Όνομα ενότητας εφαρμογής" },
    { "APP_MOD_AGE", "Στατιστικά στοιχεία παλαιότητας ενότητας εφαρμογής" },
    { "APP_MOD_TITLE", "Πληροφορίες χώρου συγκέντρωσης" },
    { "APP_MOD_POOL_CREATED_TIME", "Δημιουργήθηκε" },
    { "APP_MOD_POOL_NAME", "Όνομα" },
    { "APP_MOD_POOL_STATISTICS", "Στατιστικά στοιχεία χώρων συγκέντρωσης ενοτήτων εφαρμογών" },
    { "APP_MOD_DETAIL_NAME", "Πληροφορίες χώρου συγκέντρωσης" },
    { "APP_MOD_POOL", "Χώρος συγκέντρωσης ενοτήτων εφαρμογών : {0}" },
    { "APP_MOD_INST_TITLE", "Παρουσίες (instances) ενοτήτων εφαρμογών" },
    { "APP_MOD_NESTED", "Ένθετες ενότητες εφαρμογών" },             
    { "APP_MOD_VO_NUMBER", "Αντικείμενα όψης" },             
    { "APP_MOD_VL_NUMBER", "Προβολή δεσμών" },             
    { "APP_MOD_INSTANCE", "ΒΔ (\u0399nstance)" },             
    { "APP_MOD_INSTANCE_NO", "Ευρετήριο παρουσιών (instance)" },             
    { "APP_MOD_USER_DATA", "Δεδομένα χρήστη" },
    { "APP_MOD_SESSION_NAME", "Πληροφορίες περιόδου λειτουργίας" },
    { "APP_MOD_LIST", "Χώροι συγκέντρωσης ενοτήτων εφαρμογών" },
    { "APP_MOD_LAST_CREATE_TIME", "Χρόνος έως τη δημιουργία της τελευταίας ενότητας εφαρμογή (ms)" },
    { "APP_MOD_CREATE_TIME", "Χρόνος έως τη δημιουργία (ms)" },
    { "APP_POOL_USE", "Στατιστικά στοιχεία χρήσης χώρου συγκέντρωσης ενοτήτων εφαρμογών" },
    { "APP_MOD_AVAILABLE", "Διαθέσιμο" },
    { "APP_MOD_LIFE", "Στατιστικά στοιχεία διάρκειας ύπαρξης ενοτήτων εφαρμογών" },
    { "APP_MOD_STATISTICS", "Στατιστικά στοιχεία ενοτήτων εφαρμογών" },

    { "AM_POOL_INSTRUCTION", "Ένας χώρος συγκέντρωσης ενοτήτων εφαρμογών είναι ένας διαχειριστής πόρων που περιέχει πολλαπλές παρουσίες ενοτήτων εφαρμογών τις οποίες μπορούν να μοιράζονται οι client, βελτιώνοντας έτσι απόδοση και κλιμάκωση." },
    { "VO_LIST", "Λίστα αντικειμένων όψης" },
    { "VO_NAME", "Όνομα αντικειμένου όψης" },

    { "VO_EXECUTABLE", "Εκτελέστηκε" },
    { "VO_READ_ONLY", "Μόνο για ανάγνωση" },
    { "VO_ROWS_FETCH", "Γραμμές που ανακτήθηκαν" },
    { "VO_FETCH_SIZE", "Μέγεθος εύρους" },    
    { "VO_MAX_FETCH_SIZE", "Μέγιστος αριθμός ανακτώμενων γραμμών" },
    { "VO_RANGE_SIZE", "Μέγεθος εύρους" },   
    { "VO_SQL_CLAUSE", "Ερώτημα SQL" },
    { "VO_WHERE_CLAUSE", "Φράση Where" },
    { "VO_ORDER_CLAUSE", "Φράση Order By" },
    { "VO_FORWARD_ONLY", "Μόνο προς τα εμπρός" },

    // Metrics
    { "REQUESTS_PER_SEC", "Αιτήσεις/δευτερόλεπτο" },
    { "TIME_NORMALIZED_RATE_METRIC", "Κανονικοποιημένη ως προς το χρόνο τιμή σε μετρικό σύστημα" },
    { "SIMPLE_METRIC", "Απλό μετρικό" },
    { "MORE_METRICS", "Περισσότερες μετρήσεις" },
    
    
    // Server control : stop, restart
    { "STOP_SERVER", "Διακοπή server" },
    { "RESTART_SERVER", "Επανεκκίνηση server" },
    { "CANCEL", "Άκυρο" },

    // Common items
    { "NAME", "Όνομα" },
    { "STATUS", "Κατάσταση" },
    { "OK", "OK" },
    { "UP", "Πάνω" },
    { "DOWN", "Προς τα κάτω" },
    { "UNKNOWN", "Μη διαθέσιμος/η" },
    { "ADMINISTRATION", "Διαχείριση" },
    { "PERFORMANCE", "Απόδοση" },
    { "GROUP", "Ομάδα ιδιοτήτων ADF BC" },
    { "GROUP_DESC", "Περιγραφή ομάδας ιδιοτήτων" },
    { "OVERVIEW", "Επισκόπηση" },
    { "SINCE", "Από (χρόνος έναρξης)" },
    { "EM", "Oracle Enterprise Manager" },
    { "EM_TITLE", "Oracle Enterprise Manager - {0}" },
    { "TABLE_INDEX", "Όχι" },

    
    // Messages
    { "LOAD_METRICS_INTRO", "Αυτή είναι η σελίδα Φόρτωση μετρήσεων! Θα εμφανιστεί η φόρτωση μετρήσεων..." },
    { "DEPLOY_MANAGER_BEAN", "Αποτυχία σύνδεσης με το επαναχρησιμοποιήσιμο στοιχείο Enterprise Manager του ADF BC στην παρουσία {0} του OC4J. Πρέπει να γίνει ανάπτυξη του επαναχρησιμοποιήσιμου στοιχείου Enterprise Manager του ADF BC στο {1}! " },
    { "BC4JON", "Ενεργοποίηση ADF BC" },
    { "PROP_ADMIN_SETTINGS_CONFIRM_OK", "Οι ιδιότητες ADF BC ενημερώθηκαν με επιτυχία!" },
    { "PROP_ADMIN_SETTINGS_CONFIRM_FAILED", "Απέτυχε η ενημέρωση των ιδιοτήτων ADF BC!" },
    { "LOG_ADMIN_ENABLE_CONFIRM_OK", "Η λειτουργία καταγραφής ADF BC ενημερώθηκε με επιτυχία!" },
    { "LOG_ADMIN_DISABLE_CONFIRM_OK", "Η καταγραφή ADF BC απενεργοποιήθηκε με επιτυχία!" },
    { "LOG_ADMIN_SETTINGS_CONFIRM_FAILED", "Απέτυχε η ενημέρωση της καταγραφής ADF BC!" },
    { "POOL_ADMIN_SETTINGS_CONFIRM_OK", "Οι παράμετροι του χώρου συγκέντρωσης ενημερώθηκαν με επιτυχία!" },
    { "POOL_ADMIN_SETTINGS_CONFIRM_FAILED", "Απέτυχε η ενημέρωση των παραμέτρων του χώρου συγκέντρωσης!" },
    { "CONNECT_ERROR", "Αποτυχία σύνδεσης με το στιγμιότυπο OC4J {0}. Επιλέξτε ανανέωση σελίδας για να προσπαθήσετε ξανά!" },
    { "PARAMETER_SET_FAILED", "Απέτυχε ο ορισμός των παραμέτρων για το χώρο συγκέντρωσης ενοτήτων εφαρμογών!" },
    { "INVALID_MAX_POOL_INACTIVE_AGE", "Μη έγκυρος μέγιστος χρόνος αδράνειας για τον πόρο χώρου συγκέντρωσης" },
    { "INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Μη έγκυρο χρονικό διάστημα περιοδικού ελέγχου χώρου συγκέντρωσης" },
    { "REFRESH_DATA_TEXT", "Ανανέωση δεδομένων" },
    { "VO_INSTRUCTION", "Ένα αντικείμενο όψης συλλέγει δεδομένα για την πρόσβαση από έναν client χρησιμοποιώντας συνήθως ένα ερώτημα SQL για την ανάκτηση δεδομένων από τη βάση δεδομένων." },
    { "LOAD_METRICS", "Φόρτωση μετρήσεων" },


    // RT setting page
    { "PARAMETER_NAME", "Όνομα παραμέτρου" },
    { "PARAMETER_VALUE", "Τιμή" },
    { "PARAMETER_DESC", "Περιγραφή" },
    
    // Application pool configuration page
    { "CONFIG_FILE", "Αρχείο διαμόρφωσης" },
    
     // Server management page
    { "OC4J_ADMIN_PARAMETER", "Διαχείριση OC4J RMI/EJB" },
    { "OC4J_USERNAME", "Όνομα διαχειριστή OC4J:" },
    { "OC4J_PASSWORD", "Κωδικός πρόσβασης διαχειριστή OC4J:" },
    { "OC4J_INST_NAME", "Όνομα παρουσίας (instance) OC4J" },
    { "LISTENING_PORT", "Θύρα στην οποία εκτελείται διεργασία ακρόασης" },

    // ADF BC logging page
    { "LOG", "Αρχείο καταγραφής" },
    { "LOG_ADMIN", "Καταγραφή" },
    
    // ADF BC property administration page
    { "PROP_ADMIN", "Διαχείριση ιδιοτήτων" },
    { "PROPERTY_NAME", "Όνομα ιδιότητας" },
    
    // Session Pool Configuration page
    { "POOL_PARAMETER", "Παράμετροι χώρου συγκέντρωσης" },

    { "POOL_DO_CONN_POOLING_LABEL", "Αποσύνδεση ενότητας εφαρμογής κατά την απελευθέρωση" },
    { "POOL_DO_FAILOVER_LABEL", "Διατήρηση κατάστασης συναλλαγής κατά την απελευθέρωση σε κατάσταση Managed" },
    { "POOL_RESET_NON_TXN_LABEL", "Επαναφορά κατάστασης μη ύπαρξης συναλλαγής κατά την απελευθέρωση σε κατάσταση Unmanaged" },
    { "POOL_DO_AM_POOLING_LABEL", "Δυνατότητα δημιουργίας χώρων συγκέντρωσης εφαρμογών" },
    { "POOL_DYNAMIC_JDBC_LABEL", "Υποστήριξη δυναμικών διαπιστευτηρίων JDBC" },
    { "POOL_MONITOR_SLEEP_INTERVAL_LABEL", "Χρονικό διάστημα περιοδικού ελέγχου χώρου συγκέντρωσης (δευτερόλεπτα)" },
    { "MIN_AVAIL_POOL_SIZE_LABEL", "Ελάχιστο διαθέσιμο μέγεθος" },
    { "MAX_AVAIL_POOL_SIZE_LABEL", "Μέγιστο διαθέσιμο μέγεθος" },
    { "MAX_POOL_SIZE_LABEL", "Μέγιστο μέγεθος χώρου συγκέντρωσης" },
    { "INIT_POOL_SIZE_LABEL", "Αρχικό μέγεθος χώρου συγκέντρωσης" },
    { "MAX_POOL_INACTIVE_AGE_LABEL", "Χρόνος αναμονής για αδρανή παρουσία (instance) (δευτερόλεπτα)" },


    // Application module instances list
    { "FULL_TARGET", "{0}:{1}" },
    
    // Refresh 
    { "REFRESH_TIME", "Ανανέωση στις {0}" },
    
    // Load metrics
    { "REF_POOL_SIZE_LABEL", "Μέγεθος χώρου συγκέντρωσης αναφοράς" },

    // Logging administration
    { "LOG_READER", "Προβολή αρχείου καταγραφής" },
    { "LOG_ENABLE", "Ενεργοποίηση καταγραφής" },

    // Pool Statistics
    { "TOTAL_JVM_MEM", "Συνολική μνήμη JVM (MB)" },
    { "FREE_JVM_MEM", "Ελεύθερη μνήμη JVM (MB)" },

    { "GROUP_TOTAL_NUMBER", "Συνολικός αριθμός ιδιοτήτων" },
    { "NO_DATA", "Δεν υπάρχουν διαθέσιμα δεδομένα" },
    { "POOL_SESSION", "Στατιστικά περιόδου λειτουργίας" },
    { "PARAMETER_INVALID", "είναι μη αποδεκτή τιμή και πρέπει να την αλλάξετε!" },
  };

}
