/*
 * Supplies Thai display text for a server monitoring and administration screen. The text covers
 * memory and CPU load, application module pool statistics and settings, view object details,
 * logging, properties, and connection errors. The class holds one static table of key and text
 * pairs, and Java's resource bundle machinery reads it through getContents when a caller asks for
 * a bundle with a Thai locale. Callers fetch each string by its constant key. Only the values here
 * are translated; the keys must match the ones used by the calling code and by the other locale
 * variants of the same bundle.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by appending the locale suffix _th to a base bundle
 * name, so the class name and package must stay as they are for Thai lookups to reach it. When a
 * key is missing here, lookup continues up the parent chain, such as to the base bundle of the
 * same name. If no bundle in the chain has the key, getString throws MissingResourceException
 * rather than returning null.
 */
public class BC4JServerResourceBundle_th extends ListResourceBundle {
    /**
     * Returns the shared static table itself on every call rather than building a new array.
     * ListResourceBundle calls this when it first needs a lookup and indexes the returned pairs.
     * Each row must therefore be a two-element array whose first element is a String key and whose
     * second is a non-null value. A null key or value makes that loading step throw
     * NullPointerException. Because the field is static, every instance of this bundle reads the
     * same rows.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a constant key with its Thai text, and every key appears once, so the order
     * of rows has no effect on lookup. Some values carry indexed placeholders: APP_MOD_POOL,
     * REFRESH_TIME, CONNECT_ERROR and EM_TITLE take {0}, while DEPLOY_MANAGER_BEAN and FULL_TARGET
     * take {0} and {1}. The bundle stores these as literal braces, so whoever fetches the text
     * must substitute the arguments. For example, formatting FULL_TARGET in MessageFormat style
     * with the arguments host and 7 gives host:7. Several keys hold identical text, and some
     * values are plain English, such as the two clause labels. Each key maps to its own string, so
     * editing one row leaves every other key's text unchanged.
     */
    static final Object[][] contents = {
                {"MEMORY_USAGE","การใช้หน่วยความจำ"}, 
                {"FREE_JVM_MEM","หน่วยความจำ JVM ที่ว่าง (เมกะไบต์)"}, 
                {"TOTAL_JVM_MEM","หน่วยความจำ JVM ทั้งหมด (เมกะไบต์)"}, 
                {"CPU_USAGE","การใช้ CPU (%)"}, 
                {"LOAD_METRICS","เมตริคของโหลด"}, 
                {"GENERAL","ทั่วไป"}, 
                {"LOAD_METRICS_INTRO","นี่คือเพจเมตริคของโหลด ระบบจะแสดงเมตริคของโหลดในเพจนี้..."}, 
                {"PARAMETER_NAME","ชื่อพารามิเตอร์"}, 
                {"PARAMETER_VALUE","ค่า"}, 
                {"PARAMETER_DESC","คำอธิบาย"}, 
                {"TABLE_INDEX","ไม่"}, 
                {"APP_POOL_USE","สถิติการใช้แอปพลิเคชันพูล"}, 
                {"APP_MOD_POOL","พูลของแอปพลิเคชันโมดูล: {0}"}, 
                {"APP_MOD_POOL_CREATED_TIME","สร้างแล้ว"}, 
                {"APP_MOD_LIFE","สถิติตลอดระยะเวลาทำงานของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_USER_DATA","ข้อมูลผู้ใช้"}, 
                {"APP_MOD_INST_TITLE","อินสแตนซ์ของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_SESSION_NAME","ข้อมูลเซสชัน"}, 
                {"APP_MOD_TITLE","ข้อมูลของพูล"}, 
                {"APP_MOD_LIST","พูลของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_POOL_NAME","ชื่อ"}, 
                {"APP_MOD_DETAIL_NAME","ข้อมูลของพูล"}, 
                {"APP_MOD_AVAILABLE","ใช้ได้"}, 
                {"APP_MOD_NAME","ชื่อแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_AGE","สถิติเวลาทำงานของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_INSTANCE","อินสแตนซ์"}, 
                {"APP_MOD_INSTANCE_NO","ดัชนีของอินสแตนซ์"}, 
                {"APP_MOD_POOL_STATISTICS","สถิติพูลของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_STATISTICS","สถิติของแอปพลิเคชันโมดูล"}, 
                {"APP_MOD_VO_NUMBER","วิวออบเจกต์"}, 
                {"APP_MOD_LAST_CREATE_TIME","เวลาที่ใช้สร้างแอปพลิเคชันโมดูลล่าสุด (มิลลิวินาที)"}, 
                {"APP_MOD_CREATE_TIME","เวลาที่สร้าง (มิลลิวินาที)"}, 
                {"APP_MOD_VL_NUMBER","ลิงค์ของวิว"}, 
                {"APP_MOD_NESTED","แอปพลิเคชันโมดูลที่ซ้อนกัน"}, 
                {"POOL_PARAMETER","พารามิเตอร์ของพูล"}, 
                {"VIEWOBJECTS_NAME","วิวออบเจกต์"}, 
                {"PROPERTY_NAME","ชื่อคุณสมบัติ"}, 
                {"POOL_ADMIN_SETTINGS_CONFIRM_FAILED","ไม่สามารถอัปเดตพารามิเตอร์ของพูล"}, 
                {"POOL_ADMIN_SETTINGS_CONFIRM_OK","อัปเดตพารามิเตอร์ของพูลสำเร็จแล้ว"}, 
                {"POOL_ADMIN","คอนฟิเกอเรชันของพูลและความสามารถในการขยาย"}, 
                {"MAX_POOL_SIZE_LABEL","ขนาดสูงสุดของพูล"}, 
                {"POOL_NUMBER","จำนวนพูล"}, 
                {"POOL_DO_AM_POOLING_LABEL","ใช้แอปพลิเคชันพูล"}, 
                {"POOL_MONITOR_SLEEP_INTERVAL_LABEL","ช่วงเวลาในการขอข้อมูลพูล (วินาที)"}, 
                {"BC4J_INST_LIST","อินแสตนซ์ของ ADF BC"}, 
                {"OK","ตกลง"}, 
                {"DOWN","ไม่ทำงาน"}, 
                {"INVALID_POOL_MONITOR_SLEEP_INTERVAL","ช่วงเวลาการขอข้อมูลพูลไม่ถูกต้อง"}, 
                {"INVALID_MAX_POOL_INACTIVE_AGE","เวลาสูงสุดที่ไม่ทำงานของทรัพยากรในพูลไม่ถูกต้อง"}, 
                {"CONFIG_FILE","ไฟล์คอนฟิเกอเรชัน"}, 
                {"LISTENING_PORT","พอร์ตที่รับข้อมูล"}, 
                {"ADMINISTRATION","การดูแลระบบ"}, 
                {"UP","ทำงาน"}, 
                {"UNKNOWN","ใช้ไม่ได้"}, 
                {"STATUS","สถานะ"}, 
                {"SINCE","ตั้งแต่ (เวลาเริ่มต้น)"}, 
                {"MORE_METRICS","เมตริคเพิ่มเติม"}, 
                {"CANCEL","ยกเลิก"}, 
                {"REFRESH_TIME","รีเฟรชเมื่อ {0}"}, 
                {"GROUP","กลุ่มคุณสมบัติของ ADF BC"}, 
                {"GROUP_DESC","คำอธิบายของกลุ่มคุณสมบัติ"}, 
                {"NO_DATA","ไม่มีข้อมูล"}, 
                {"CONNECT_ERROR","ไม่สามารถเชื่อมต่อกับอินสแตนซ์ OC4J {0} ในขณะนี้ โปรดคลิกที่ รีเฟรชเพจ และลองอีกครั้ง"}, 
                {"VO_ATTR","แอททริบิว"}, 
                {"VO_NAME","ชื่อวิวออบเจกต์"}, 
                {"VO_RANGE_SIZE","ขนาดของช่วง"}, 
                {"VO_FETCH_SIZE","ขนาดของช่วง"}, 
                {"VO_MAX_FETCH_SIZE","ขนาดสูงสุดที่ดึงข้อมูล"}, 
                {"VO_ATTR_NAME","ชื่อแอททริบิว"}, 
                {"VO_ATTR_KIND","ประเภทแอททริบิว"}, 
                {"VO_ATTR_TYPE","ประเภทจาวา"}, 
                {"VO_EXECUTABLE","รันแล้ว"}, 
                {"VO_READ_ONLY","อ่านอย่างเดียว"}, 
                {"VO_ATTR_INDEX","ดัชนีของแอททริบิว"}, 
                {"VO_WHERE_CLAUSE","Where Clause"}, 
                {"VO_ORDER_CLAUSE","Order By Clause"}, 
                {"VO_SQL_CLAUSE","การสืบค้น SQL"}, 
                {"VO_INSTRUCTION","วิวออบเจกต์จะมีข้อมูลของการเข้าใช้จากไคลเอนต์  ซึ่งโดยปกติจะใช้การสืบค้น SQL เพื่อดึงข้อมูลจากฐานข้อมูล"}, 
                {"PERFORMANCE","ประสิทธิภาพ"}, 
                {"VO_FORWARD_ONLY","ส่งต่ออย่างเดียว"}, 
                {"VO_ATTR_COLNAME","ชื่อคอลัมน์"}, 
                {"VO_ATTR_PREC","ทศนิยม"}, 
                {"VO_ATTR_SCALE","สเกล"}, 
                {"VO_LIST","ลิสต์ของวิวออบเจกต์"}, 
                {"VO_ROWS_FETCH","จำนวนแถวที่ดึงข้อมูล"}, 
                {"SESSION_AGE","สถิติเวลาทำงานของเซสชัน"}, 
                {"SESSION_TITLE","ข้อมูลเซสชัน"}, 
                {"PARAMETER_SET_FAILED","กำหนดพารามิเตอร์ของพูลของแอปพลิเคชันโมดูลไม่สำเร็จ"}, 
                {"NAME","ชื่อ"}, 
                {"LOG_ADMIN_SETTINGS_CONFIRM_FAILED","ไม่สามารถอัปเดตล็อกของ ADF BC!"}, 
                {"LOG_ADMIN_ENABLE_CONFIRM_OK","อัปเดตฟังก์ชันของล็อก ADF BC สำเร็จแล้ว"}, 
                {"LOG_ADMIN_DISABLE_CONFIRM_OK","เลิกใช้ล็อกของ ADF BC แล้ว!"}, 
                {"PROP_ADMIN_SETTINGS_CONFIRM_OK","อัปเดตคุณสมบัติของ ADF BC สำเร็จแล้ว!"}, 
                {"PROP_ADMIN_SETTINGS_CONFIRM_FAILED","ไม่สามารถอัปเดตคุณสมบัติของ ADF BC!"}, 
                {"GROUP_TOTAL_NUMBER","จำนวนคุณสมบัติทั้งหมด"}, 
                {"BC4J_RT_PARAS","พารามิเตอร์รันไทม์ของ ADF BC"}, 
                {"BC4J_RT_DEF_PARAS","พารามิเตอร์ดีฟอลต์"}, 
                {"JAVA_RT_PARAS","พารามิเตอร์รันไทม์ของจาวา"}, 
                {"SERVER_CONFIGURATION","คอนฟิเกอเรชันของเซิร์ฟเวอร์"}, 
                {"AM_POOL_INSTRUCTION","พูลของแอปพลิเคชันโมดูลเป็นโปรแกรมจัดการทรัพยากรที่มีอินสแตนซ์หลายตัวซึ่งไคลเอนต์สามารถใช้ร่วมกัน และยังช่วยเพิ่มประสิทธิภาพ และขยายขอบเขตการทำงานด้วย"}, 
                {"LOG","ล็อก"}, 
                {"LOG_ADMIN","การล็อก"}, 
                {"LOG_READER","ดูล็อก"}, 
                {"OVERVIEW","ภาพรวม"}, 
                {"REF_POOL_SIZE_LABEL","ขนาดพูลที่อ้างอิง"}, 
                {"CURRENT_STATUS","สถานะปัจจุบัน"}, 
                {"STATE_MANAGEMENT","สถิติการจัดการสภาวะ"}, 
                {"BC4JON","ADF BC"}, 
                {"MAX_AVAIL_POOL_SIZE_LABEL","ขนาดที่ใช้ได้สูงสุด"}, 
                {"MIN_AVAIL_POOL_SIZE_LABEL","ขนาดที่ใช้ได้ต่ำสุด"}, 
                {"POOL_SESSION","สถิติของเซสชัน"}, 
                {"SESSION_STATISTICS","สถิติของเซสชัน"}, 
                {"POOL_DYNAMIC_JDBC_LABEL","รองรับชื่อผู้ใช้และรหัสผ่าน JDBC แบบไดนามิค"}, 
                {"POOL_RESET_NON_TXN_LABEL","รีเซ็ตสภาวะที่ไม่ใช่การทำรายการเมื่อรีลีสโดยไม่มีการจัดการ"}, 
                {"POOL_DO_FAILOVER_LABEL","สภาวะของรายการเฟลโอเวอร์เมื่อรีลีสโดยมีการจัดการ"}, 
                {"POOL_DO_CONN_POOLING_LABEL","ตัดการเชื่อมต่อแอปพลิเคชันโมดูลเมื่อรีลีส"}, 
                {"LOG_ENABLE","ใช้การล็อก"}, 
                {"OC4J_USERNAME","ชื่อผู้ใช้ของผู้ดูแลระบบ OC4J:"}, 
                {"OC4J_PASSWORD","รหัสผ่านของผู้ดูแลระบบ OC4J:"}, 
                {"EM_TITLE","Oracle Enterprise Manager - {0}"}, 
                {"REFRESH_DATA_TEXT","รีเฟรชข้อมูล"}, 
                {"BC4J_INFO","ข้อมูลของ ADF BC"}, 
                {"RESTART_SERVER","เริ่มต้นเซิร์ฟเวอร์ใหม่"}, 
                {"STOP_SERVER","หยุดเซิร์ฟเวอร์"}, 
                {"EM","Oracle Enterprise Manager"}, 
                {"OC4J_INST_NAME","ชื่ออินสแตนซ์ของ OC4J"}, 
                {"OC4J_ADMIN_PARAMETER","OC4J RMI/EJB Administation"}, 
                {"TOTAL_AM_NUMBER","แอปพลิเคชันโมดูล"}, 
                {"POOL_STATISTICS","สถิติของแอปพลิเคชันโมดูล"}, 
                {"SIMPLE_METRIC","เมตริคแบบง่าย"}, 
                {"INIT_POOL_SIZE_LABEL","ขนาดพูลเริ่มต้น"}, 
                {"MAX_POOL_INACTIVE_AGE_LABEL","ไทม์เอาต์ของอินสแตนซ์ที่ไม่ทำงาน (วินาที)"}, 
                {"REQUESTS_PER_SEC","คำขอ/วินาที"}, 
                {"RESPONSE_AND_LOAD","การตอบสนองและการโหลด"}, 
                {"TIME_NORMALIZED_RATE_METRIC","เมตริคอัตราที่นอร์มัลไลซ์ตามเวลา"}, 
                {"PROP_ADMIN","การจัดการคุณสมบัติ"}, 
                {"PARAMETER_INVALID","เป็นค่าที่ไม่ถูกต้อง  โปรดแก้ไข"}, 
                {"DEPLOY_MANAGER_BEAN","ไม่สามารถเชื่อมต่อกับอินสแตนซ์ของ ADF BC Enterprise Manager Bean ใน OC4J {0} โปรดใช้งานบีนของ ADF BC Enterprise Manager ที่ {1}! "}, 
                {"FULL_TARGET","{0}:{1}"}, 
            };
}
