/*
 * Each static method writes one line of Java source to a shared PrintStream, so a trace reads as a
 * program built on the variables conn, stmt, props and rs. init chooses the stream once and sets
 * mDoTrace only after that succeeds; until then, out drops every line. Every write goes through
 * the synchronized out, so each line is written whole. SQL text and string values pass through q
 * so they appear as Java string literals.
 */
package oracle.jbo.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.PropertyMetadata;

/**
 * Trace of the framework's JDBC calls, written as the Java statements that would repeat them.
 * jbo.jdbc.trace turns it on: "true" or "stdout" for standard output, else the file to append
 * to. Callers test mDoTrace before each call. Statements are named after their identity hash.
 */
public class JDBCInteract
{
  /**
   * Only init sets this, and only once a stream is open; it stays false when tracing is off or the
   * file fails to open.
   */
  public static boolean mDoTrace;
  private static PrintStream csOut;

  /** Reads the trace setting; runs once, before the metadata manager is built. */
  public static synchronized void init()
  {
    // A non-null stream means an earlier call succeeded, so later calls keep the first stream.
    if (csOut != null)
      return;
    String dest = PropertyMetadata.PN_JDBC_TRACE.getProperty();
    // An unset, empty or "false" setting leaves csOut null, so tracing stays off and out writes
    // nothing.
    if (dest == null || dest.length() == 0 || "false".equalsIgnoreCase(dest))
      return;
    if ("true".equalsIgnoreCase(dest) || "stdout".equalsIgnoreCase(dest))
      csOut = System.out;
    else
      try
      {
        // The file opens in append mode with autoflush, so earlier traces are kept and each
        // println reaches the file at once.
        csOut = new PrintStream(new FileOutputStream(dest, true), true);
      }
      catch (IOException e)
      {
        Diagnostic.println("JDBC trace file not opened: " + e.getMessage());
        // Returning here skips setting mDoTrace, so a failed open leaves tracing off.
        return;
      }
    mDoTrace = true;
  }

  private static synchronized void out(String line)
  {
    if (csOut != null)
      csOut.println(line);
  }

  /**
   * Quotes and backslashes get a leading backslash and newlines become \n; for example a"b becomes
   * "a\"b". A null string is written as the bare word null.
   */
  private static String q(String s)
  {
    if (s == null)
      return "null";
    StringBuffer sb = new StringBuffer("\"");
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '"' || c == '\\')
        sb.append('\\').append(c);
      else if (c == '\n')
        sb.append("\\n");
      else
        sb.append(c);
    }
    return sb.append('"').toString();
  }

  private static String id(Statement s)
  {
    // The identity hash is written in hex; for example, a hash of 255 gives stmt ff.
    return "stmt" + Integer.toHexString(System.identityHashCode(s));
  }

  private static String attr(AttributeDefImpl def)
  {
    // Adds the attribute name as a trailing Java comment so a bind can be matched to its
    // attribute; a null def adds nothing.
    return def == null ? "" : "  // " + def.getName();
  }

  public static void header()
  {
    out("// JDBC trace started " + new Date());
  }

  public static void connect(String url)
  {
    out("conn = DriverManager.getConnection(" + q(url) + ");");
  }

  /** The password property is not written. */
  public static void connect(String url, Properties info)
  {
    out("props = new Properties();");
    for (java.util.Enumeration e = info.propertyNames(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      if (!"password".equalsIgnoreCase(name))
        out("props.setProperty(" + q(name) + ", " + q(info.getProperty(name)) + ");");
    }
    out("conn = DriverManager.getConnection(" + q(url) + ", props);");
  }

  public static void connect(String url, String user, String password)
  {
    out("conn = DriverManager.getConnection(" + q(url) + ", " + q(user) + ", " + q(password) + ");");
  }

  public static void setAutoCommit(boolean autoCommit)
  {
    out("conn.setAutoCommit(" + autoCommit + ");");
  }

  public static void commit()
  {
    out("conn.commit();");
  }

  public static void rollback()
  {
    out("conn.rollback();");
  }

  public static void closeConn()
  {
    out("conn.close();");
  }

  public static void createStatement()
  {
    out("stmt = conn.createStatement();");
  }

  public static void prepareStatement(String sql)
  {
    out("stmt = conn.prepareStatement(" + q(sql) + ");");
  }

  public static void prepareCall(String sql)
  {
    out("stmt = conn.prepareCall(" + q(sql) + ");");
  }

  public static void setObject(Statement s, int pos, Object value, AttributeDefImpl def)
  {
    // Only String values are quoted; any other value is written as its String.valueOf text, so 42
    // stays 42.
    out(id(s) + ".setObject(" + pos + ", " + (value instanceof String ? q((String)value) : String.valueOf(value))
        + ");" + attr(def));
  }

  public static void setNull(Statement s, int pos, int sqlType, AttributeDefImpl def)
  {
    out(id(s) + ".setNull(" + pos + ", " + sqlType + ");" + attr(def));
  }

  public static void registerOutParameter(Statement s, int pos, int sqlType)
  {
    // The cast is written because registerOutParameter belongs to CallableStatement, not
    // Statement.
    out("((CallableStatement)" + id(s) + ").registerOutParameter(" + pos + ", " + sqlType + ");");
  }

  public static void addBatch(Statement s)
  {
    out(id(s) + ".addBatch();");
  }

  public static void executeBatch(Statement s)
  {
    out(id(s) + ".executeBatch();");
  }

  public static void execute(Statement s)
  {
    out(id(s) + ".execute();");
  }

  public static void executeQuery(Statement s)
  {
    out("rs = " + id(s) + ".executeQuery();");
  }

  public static void executeUpdate(Statement s, String sql)
  {
    out(id(s) + ".executeUpdate(" + q(sql) + ");");
  }

  public static void closeStmt(Statement s)
  {
    out(id(s) + ".close();");
  }
}
