package oracle.jbo.common;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.sun.java.util.collections.ArrayList;

/**
 * The SQL type map. Each entry maps a database column type name to a JDBC type (a
 * java.sql.Types name) and a Java class. The standard JDBC type names are always known; the
 * map named "Oracle" adds that database's column types. Any other map name is read as a
 * resource bundle whose keys are column types and whose values are "JDBCTYPE,java.class".
 */
public class JboTypeMap
{
  private static final Hashtable csTypeIds = new Hashtable();   // JDBC type name -> Integer
  private static final Hashtable csTypeNames = new Hashtable(); // Integer -> JDBC type name
  private static final Hashtable csJavaIds = new Hashtable();   // Java class name -> Integer
  private static final Hashtable csEntries = new Hashtable();   // column type -> JboTypeMap
  private static final Hashtable csLoaded = new Hashtable();    // names of maps read

  /**
   * Java class name to JDBC type name; at class load it becomes csJavaIds. Several classes can
   * share one JDBC type.
   */
  private static final String[][] csJavaTypes =
  {
    {"java.lang.String", "VARCHAR"}, {"java.lang.Character", "CHAR"},
    {"java.math.BigDecimal", "NUMERIC"}, {"java.math.BigInteger", "NUMERIC"},
    {"java.lang.Integer", "INTEGER"}, {"java.lang.Long", "BIGINT"},
    {"java.lang.Short", "SMALLINT"}, {"java.lang.Byte", "TINYINT"},
    {"java.lang.Double", "DOUBLE"}, {"java.lang.Float", "REAL"},
    {"java.lang.Boolean", "BOOLEAN"}, {"java.sql.Date", "DATE"},
    {"java.sql.Time", "TIME"}, {"java.sql.Timestamp", "TIMESTAMP"},
    {"java.util.Date", "TIMESTAMP"}, {"[B", "VARBINARY"},
    {"java.sql.Clob", "CLOB"}, {"java.sql.Blob", "BLOB"},
    {"java.sql.Array", "ARRAY"}, {"java.sql.Struct", "STRUCT"}, {"java.sql.Ref", "REF"},
    {"oracle.jbo.domain.Number", "NUMERIC"}, {"oracle.jbo.domain.Date", "DATE"},
  };

  // Column type names reported by common drivers besides the JDBC ones.
  private static final String[][] csAliases =
  {
    {"INT", "INTEGER"}, {"INT2", "SMALLINT"}, {"INT4", "INTEGER"}, {"INT8", "BIGINT"},
    {"BOOL", "BOOLEAN"}, {"TEXT", "VARCHAR"}, {"CHARACTER", "CHAR"},
    {"CHARACTER VARYING", "VARCHAR"}, {"DOUBLE PRECISION", "DOUBLE"},
    {"FLOAT4", "REAL"}, {"FLOAT8", "DOUBLE"}, {"BYTEA", "VARBINARY"},
  };

  /**
   * Added only by populateEntries("Oracle"). DATE maps to TIMESTAMP here, so an Oracle DATE column
   * loads as java.sql.Timestamp.
   */
  private static final String[][] csOracle =
  {
    {"VARCHAR2", "VARCHAR"}, {"NVARCHAR2", "NVARCHAR"}, {"NUMBER", "NUMERIC"},
    {"LONG", "LONGVARCHAR"}, {"RAW", "VARBINARY"}, {"LONG RAW", "LONGVARBINARY"},
    {"DATE", "TIMESTAMP"}, {"ROWID", "VARCHAR"}, {"BINARY_FLOAT", "REAL"},
    {"BINARY_DOUBLE", "DOUBLE"},
  };

  static
  {
    // Every public int field of java.sql.Types is registered, so the JDBC names known depend on
    // the running JDK's Types class.
    Field[] f = Types.class.getFields();
    for (int i = 0; i < f.length; i++)
    {
      try
      {
        Integer id = new Integer(f[i].getInt(null));
        csTypeIds.put(f[i].getName(), id);
        csTypeNames.put(id, f[i].getName());
      }
      catch (IllegalAccessException e)
      {
      }
    }
    // Must follow the Types loop, since each class gets its id by JDBC name from csTypeIds; a name
    // the running Types lacks would put null, which Hashtable refuses with an exception.
    for (int i = 0; i < csJavaTypes.length; i++)
      csJavaIds.put(csJavaTypes[i][0], csTypeIds.get(csJavaTypes[i][1]));
    // The aliases are always present, before any named map is loaded.
    addEntries(csAliases);
  }

  private final String mAttrType;
  private final String mJavaType;

  private JboTypeMap(String attrType, String javaType)
  {
    mAttrType = attrType;
    mJavaType = javaType;
  }

  /** The JDBC type name (a java.sql.Types field name) of this column type. */
  public String getAttrType()
  {
    return mAttrType;
  }

  /** The name of the Java class values of this column type load as. */
  public String getJavaType()
  {
    return mJavaType;
  }

  /**
   * Each JDBC name must be a Types field, or the unboxing throws NullPointerException. Example:
   * {"NUMBER", "NUMERIC"} gives entry NUMBER with JDBC NUMERIC and class java.math.BigDecimal.
   */
  private static void addEntries(String[][] map)
  {
    // Keys are stored as given, so they must already be upper case with no precision part to be
    // found after normalize.
    for (int i = 0; i < map.length; i++)
      csEntries.put(map[i][0], new JboTypeMap(map[i][1],
        defaultJavaType(((Integer) csTypeIds.get(map[i][1])).intValue())));
  }

  /** Adds the entries of the named type map (once per name). */
  public static synchronized void populateEntries(String mapName)
  {
    // The name is recorded before reading, so a map that is missing or fails partway is never
    // tried again.
    if (mapName == null || csLoaded.containsKey(mapName))
      return;
    csLoaded.put(mapName, mapName);
    // The "Oracle" match ignores case, but the loaded-once check uses the name as given.
    if (mapName.equalsIgnoreCase("Oracle"))
    {
      addEntries(csOracle);
      return;
    }
    try
    {
      ResourceBundle rb = JBOClass.loadResourceBundle(mapName, null);
      for (Enumeration e = rb.getKeys(); e.hasMoreElements(); )
      {
        String col = (String) e.nextElement();
        String val = rb.getString(col);
        int comma = val.indexOf(',');
        // Example: "NUMERIC,oracle.jbo.domain.Number" gives JDBC NUMERIC and that class;
        // "VARCHAR(30)" with no comma gives VARCHAR and its default, java.lang.String.
        String attr = normalize(comma < 0 ? val : val.substring(0, comma));
        if (!csTypeIds.containsKey(attr))
        {
          // A skipped entry is reported only when diagnostic output is on.
          Diagnostic.println("JboTypeMap: " + col + " has unknown JDBC type " + attr);
          continue;
        }
        String java = (comma < 0) ? defaultJavaType(sqlTypeToSQLTypeId(attr)) : val.substring(comma + 1).trim();
        // A later entry replaces any earlier one for the same column type, including the built-in
        // aliases.
        csEntries.put(normalize(col), new JboTypeMap(attr, java));
      }
    }
    catch (MissingResourceException e)
    {
      if (Diagnostic.isOn())
        Diagnostic.println("JboTypeMap: no type map " + mapName + ", using the JDBC types");
    }
  }

  /** Upper case, without a "(precision,scale)" part. */
  private static String normalize(String type)
  {
    // "NUMBER(10,2)" gives "NUMBER"; "varchar2 (20)" gives "VARCHAR2".
    int p = type.indexOf('(');
    return ((p < 0) ? type : type.substring(0, p)).trim().toUpperCase();
  }

  /** The entry of a column type name (as a driver reports it), or null if unknown. */
  public static JboTypeMap findByColumnType(String columnType)
  {
    if (columnType == null)
      return null;
    String col = normalize(columnType);
    JboTypeMap map = (JboTypeMap) csEntries.get(col);
    // A plain JDBC name with no entry still resolves to its default Java class; such an entry is
    // made per call and not stored.
    if (map == null && csTypeIds.containsKey(col))
      map = new JboTypeMap(col, defaultJavaType(((Integer) csTypeIds.get(col)).intValue()));
    return map;
  }

  /** The java.sql.Types id of a column type, or dflt if the type is unknown. */
  public static int columnTypeToSQLTypeId(String columnType, int dflt)
  {
    JboTypeMap map = findByColumnType(columnType);
    // Every entry's JDBC name is in csTypeIds, since entries are only built from names found
    // there.
    return (map != null) ? ((Integer) csTypeIds.get(map.mAttrType)).intValue() : dflt;
  }

  /** The java.sql.Types id of a JDBC or column type name; Types.OTHER if unknown. */
  public static int sqlTypeToSQLTypeId(String sqlType)
  {
    // JDBC names are tried first, then column types: "VARCHAR2" gives VARCHAR's id only once the
    // Oracle map is loaded, and Types.OTHER before that.
    Integer id = (Integer) csTypeIds.get(normalize(sqlType));
    return (id != null) ? id.intValue() : columnTypeToSQLTypeId(sqlType, Types.OTHER);
  }

  /** The java.sql.Types name of an id, or null. */
  public static String sqlTypeIdToSQLType(int id)
  {
    return (String) csTypeNames.get(new Integer(id));
  }

  /** The java.sql.Types id a Java class is stored as, or 0 if unknown. */
  public static int javaTypeToSQLTypeId(String javaType)
  {
    // Only exact class names match, not subclasses; 0 is also the value of Types.NULL.
    Integer id = (Integer) csJavaIds.get(javaType);
    return (id != null) ? id.intValue() : 0;
  }

  /** The Java class a JDBC type loads as by default. */
  private static String defaultJavaType(int id)
  {
    switch (id)
    {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
      case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
        return "java.lang.String";
      case Types.NUMERIC: case Types.DECIMAL:
        return "java.math.BigDecimal";
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
        return "java.lang.Integer";
      case Types.BIGINT:
        return "java.lang.Long";
      case Types.REAL:
        return "java.lang.Float";
      // JDBC FLOAT is double precision, so it loads as Double, while REAL loads as Float.
      case Types.FLOAT: case Types.DOUBLE:
        return "java.lang.Double";
      // BIT is taken as a boolean.
      case Types.BIT: case Types.BOOLEAN:
        return "java.lang.Boolean";
      case Types.DATE:
        return "java.sql.Date";
      case Types.TIME:
        return "java.sql.Time";
      case Types.TIMESTAMP:
        return "java.sql.Timestamp";
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
        return "[B";
      case Types.CLOB: case Types.NCLOB:
        return "java.sql.Clob";
      case Types.BLOB:
        return "java.sql.Blob";
      case Types.ARRAY:
        return "java.sql.Array";
      case Types.STRUCT:
        return "java.sql.Struct";
      case Types.REF:
        return "java.sql.Ref";
      // Any other id, such as OTHER or JAVA_OBJECT, gives java.lang.Object.
      default:
        return "java.lang.Object";
    }
  }

  public static boolean isNumericType(int id)
  {
    switch (id)
    {
      // BIT and BOOLEAN are not numeric here.
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return true;
    }
    return false;
  }

  public static boolean isCharType(int id)
  {
    switch (id)
    {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
      case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
        return true;
    }
    return false;
  }

  public static boolean isDateType(int id)
  {
    switch (id)
    {
      case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
      // These constants need a JDK whose Types has them (Java 8 or later).
      case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
        return true;
    }
    return false;
  }

  /**
   * The mapped Java classes outside java.* that offer no static getXMLDomainFactory(Class),
   * so the XML code need not look for one; classes that do not load are left out.
   */
  public static synchronized ArrayList getDomainsWithNoXMLFactory()
  {
    ArrayList list = new ArrayList();
    // A Hashtable of names from both sources removes duplicates; only its keys matter.
    Hashtable names = new Hashtable(csJavaIds);
    for (Enumeration e = csEntries.elements(); e.hasMoreElements(); )
      names.put(((JboTypeMap) e.nextElement()).mJavaType, "");
    for (Enumeration e = names.keys(); e.hasMoreElements(); )
    {
      String name = (String) e.nextElement();
      // java.* classes are skipped without being loaded.
      if (name.startsWith("java."))
        continue;
      try
      {
        Class cls = JBOClass.forName(name);
        try
        {
          // getMethod finds only public methods, inherited ones included, so a non-public factory
          // counts as none.
          cls.getMethod("getXMLDomainFactory", new Class[] {Class.class});
        }
        catch (NoSuchMethodException nsm)
        {
          // Each class appears in the list only once.
          if (!list.contains(cls))
            list.add(cls);
        }
      }
      catch (ClassNotFoundException cnf)
      {
      }
    }
    return list;
  }
}
