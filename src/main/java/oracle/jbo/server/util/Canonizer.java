/*
 * Rewrites database-specific output into database-independent text: error messages, exception
 * class names, SQL type names, numbered bind references and value strings. Three shared static
 * tables hold the transforms. The add methods fill them, keeping only rows for the database type
 * read once from SQLBuilderFactory when the class loads. The remove methods clear them, and the
 * canonize methods and productTypeName read them. Transforms must be registered first, for example
 * through addStandardCanonizers; until then messages pass through with only line-end massaging. A
 * shared date-format setting, changed through setDateFormat, decides how canonizeString prints
 * dates and timestamps.
 */
package oracle.jbo.server.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import oracle.jbo.common.JBOClass;
import oracle.jbo.server.SQLBuilder;
import oracle.jbo.server.SQLBuilderFactory;

public class Canonizer {
	private Canonizer() {
	}

	/**
	 * Key is a product-specific message and value its canonical "$CANON-<number>: <name>" text;
	 * filled by addMessageTransform and read by canonizeMessage through getMatching.
	 */
	private static MatchedHashtable s_messageTransforms = new MatchedHashtable(10);
	/**
	 * Key is a product-specific exception class name and value the standard class name it maps to;
	 * read by canonizeExceptionClassName.
	 */
	private static MatchedHashtable s_classNameTransforms = new MatchedHashtable(10);
	/**
	 * Mapped in the opposite direction from the other two tables: key is the standard type name
	 * and value the product name; read by productTypeName.
	 */
	private static MatchedHashtable s_typeNameTransforms = new MatchedHashtable(10);

	public static final String CANONIZED = "$CANON";
	private static SQLBuilder s_ttSQLBuilder = SQLBuilderFactory.create();
	/**
	 * Every add method compares each row's first element with this string and skips non-matching
	 * rows, so entries for other database types are never stored.
	 */
	private static String s_dbType = s_ttSQLBuilder.getDbType();
	/**
	 * ORACLE_DDMONYY is a compile-time constant, so this forward reference is inlined and the
	 * default is set even though the constant is declared further down.
	 */
	private static int s_dateFormat = Canonizer.ORACLE_DDMONYY;

	/**
	 Registers a canonized message for each {product, message} pair whose product
	 matches the current database type.
	 */
	public static void addMessageTransform(final int number, final String name, final String [] [] transforms)
	{
		// Each row is {database type, product message}. A row of any other length throws
		// IllegalArgumentException at that row, after earlier rows are already stored. A product
		// message reused under another number overwrites the earlier text. Example: number 300 and
		// name "SQLParser column problem" store "$CANON-300: SQLParser column problem".
		for (int i = 0;  i < transforms.length;  i++)
		{
			if (transforms [i].length != 2)
				throw new IllegalArgumentException();
			if (! s_dbType.equals (transforms[i] [0]))
				continue;
			s_messageTransforms.put (transforms [i] [1], "$CANON-" + number + ": " + name);
		}
	}

	/**
	 Maps each product-specific exception class name to the given class name
	 for the current database type.
	 */
	public static void addClassNameTransform(final String className, final String [] [] transforms)
	{
		for (int i = 0;  i < transforms.length;  i++)
		{
			if (transforms [i].length != 2)
				throw new IllegalArgumentException();
			if (! s_dbType.equals (transforms [i] [0]))
				continue;
			// Several rows for the current database type each add their own key, all mapping to
			// the same className.
			s_classNameTransforms.put (transforms [i] [1], className);
		}
	}
	/**
	 Maps the given standard type name to its product-specific name
	 for the current database type.
	 */
	public static void addTypeNameTransform(final String typeName, final String [] [] transforms)
	{
		for (int i = 0;  i < transforms.length;  i++)
		{
			if (transforms [i].length != 2)
				throw new IllegalArgumentException();
			if (! s_dbType.equals (transforms [i] [0]))
				continue;
			// Here the standard name is the key, so when several rows match the current database
			// type the last one wins.
			s_typeNameTransforms.put (typeName, transforms[i] [1]);
		}
	}

	/**
	 * Emptying a table makes the matching canonize method return its input unchanged or only
	 * line-end massaged until new transforms are added.
	 */
	public static void removeMessageTransforms()
	{
		s_messageTransforms.clear();
	}

	public static void removeClassNameTransforms()
	{
		s_classNameTransforms.clear();
	}

	public static void removeTypeNameTransforms()
	{
		s_typeNameTransforms.clear();
	}

	/**
	 * Line ends are normalized before lookup, so the same message matches whatever line breaks the
	 * driver used, and the text is trimmed before matching. A hit returns the canonical text. A
	 * miss returns the massaged text when transformIfNoCanon is set, else the message exactly as
	 * given. Null yields the string "null".
	 */
	public static String canonizeMessage (final String message, final boolean transformIfNoCanon, final boolean ignoreCase)
	{
		if (message == null)
			return "null";
		String x = massageExceptionMsg (message);
		String rvalue = s_messageTransforms.getMatching (x.trim(), ignoreCase);
		if (rvalue != null)
			return rvalue;
		if (transformIfNoCanon)
			return x;
		return message;
	}

	public static String productTypeName (final String standardTypeName)
	{
		// A standard name with no row for the current database type comes back unchanged.
		String typeName = (String) s_typeNameTransforms.get (standardTypeName);
		if (typeName == null)
			return standardTypeName;
		return typeName;
	}
	/**
	 * The lookup uses the exact runtime class name, so a subclass of a mapped class is not
	 * translated.
	 */
	public static String canonizeExceptionClassName (final Exception theException)
	{
		String xName = theException.getClass().getName();
		String cname = (String)s_classNameTransforms.get (xName);
		if (cname == null)
			return xName;

		try {
			// The mapped name is returned only if it loads and the exception is an instance of it.
			// If it can't be loaded or doesn't match, the real class name is kept.
			boolean same = JBOClass.forName (cname).isInstance(theException);
			if (same)
				return cname;
		} catch (ClassNotFoundException e) {}
		return xName;
	}

	/**
	 * Each numbered bind reference, a colon followed by one or more digits, becomes "?", and any
	 * other colon is kept. Example: "a = :12 and b = :x" gives "a = ? and b = :x". Null stays
	 * null.
	 */
	public static String canonizeWhereClause (final String whereClause)
	{
		if (whereClause == null)
			return null;
		String result = "";
		String rest = whereClause;
		final String colon = ":";
		final int n = colon.length();
		int i = rest.indexOf (colon);
		while (i >= 0)
		{
			result += rest.substring (0, i);
			rest = rest.substring (i);
			final int jbound = rest.length();
			// Here rest starts with the colon and j scans the digits after it. j may reach jbound,
			// so a reference at the very end, such as ":5", is still replaced and rest becomes
			// empty.
			if (jbound > n)
			{
				for (int j = n;  j <= jbound;  j++)
				{
					if (j < jbound && Character.isDigit (rest.charAt(j)))
						continue;
					rest = rest.substring (j);
					if (j > n)
						result += "?";
					else
						result += colon;
					break;
				}
			}
			else
			{
				// A colon as the final character is copied through as is.
				result += colon;
				rest = rest.substring (n);
			}
			i = rest.indexOf (':');
		}
		return result + rest;
	}

	/**
	 * Hides driver differences in number scale and date formatting; null yields "null".
	 */
	public static String canonizeString (final Object value)
	{
		if (value == null)
			return "null";
		if (value instanceof BigDecimal)
		{
			BigDecimal bd = (BigDecimal)value;
			// setScale without a rounding mode throws ArithmeticException when digits would be
			// lost. So a whole value prints with no decimals, else with two if that is exact, else
			// as is: 3.00 gives "3", 12.5 gives "12.50", 1.234 gives "1.234".
			try {
				return (bd.setScale(0)).toString();
			} catch (ArithmeticException e) {
			}
			try {
				return (bd.setScale(2)).toString();
			} catch (ArithmeticException e) {
			}
			return bd.toString();
		}
		if (value instanceof java.sql.Timestamp)
		{
			// In ORACLE_DDMONYY mode the time part is dropped, leaving day, upper-cased month
			// abbreviation and two-digit year. No locale is passed, so the abbreviation comes from
			// the default locale.
			if (s_dateFormat == ORACLE_DDMONYY)
				return (new SimpleDateFormat ("dd-MMM-yy").format (
								new java.sql.Date (((java.sql.Timestamp)value).getTime()))).toUpperCase();
			return value.toString();
		}
		if (value instanceof java.sql.Date)
		{
			if (s_dateFormat == ORACLE_DDMONYY)
				return (new SimpleDateFormat ("dd-MMM-yy").format (((java.sql.Date)value))).toUpperCase();
			else if (s_dateFormat == JDBC_TIMESTAMP)
				return (new java.sql.Timestamp(((java.sql.Date)value).getTime())).toString();
			return value.toString();
		}

		// The class is compared by name rather than with instanceof, so this code refers to it
		// only as a string. All such values canonize to the same fixed text.
		if (value.getClass().getName().equals("oracle.sql.REF"))
		{
			return "oracle.sql.REF";
		}

		if (value instanceof String)
		{
			String value_string = (String)value;
			// Strings of three dash-separated groups are returned unchanged, so the timestamp and
			// date parsing below never touches them. They must be at least seven characters long
			// and start and end with a digit. The first two groups must be exactly three digits,
			// and the third is checked for digits when it is three characters long.
			if ( (value_string.length() >= 7)
				&& Character.isDigit( value_string.charAt(0) )
				&& Character.isDigit( value_string.charAt(value_string.length()-1)) )
			{
				StringTokenizer st = new StringTokenizer((String)value, "-");
				if ( st.countTokens() == 3 )
				{
					boolean foundNonDigit = false;

					String firstToken = st.nextToken();
					if ( firstToken.length() == 3 )
					{
						for (int i=0; i<3; i++)
						{
							if ( !Character.isDigit( firstToken.charAt(i) ))
							{
								foundNonDigit = true;
								break;
							}
						}
					}
					else
					{
						foundNonDigit = true;
					}

					if ( !foundNonDigit )
					{
						String secondToken = st.nextToken();
						if ( secondToken.length() == 3 )
						{
							for (int i=0; i<3; i++)
							{
								if ( !Character.isDigit( secondToken.charAt(i) ))
								{
									foundNonDigit = true;
									break;
								}
							}
						}
					}
					else
					{
						foundNonDigit = true;
					}

					if ( !foundNonDigit )
					{
						String thirdToken = st.nextToken();
						if ( thirdToken.length() == 3 )
						{
							for (int i=0; i<3; i++)
							{
								if ( !Character.isDigit( thirdToken.charAt(i) ))
								{
									foundNonDigit = true;
									break;
								}
							}
						}

						if ( !foundNonDigit )
						{
							return value_string;
						}
					}
				}
			}
		}

		// Any other value, including strings that fail the check above, is tried as JDBC timestamp
		// text and then as JDBC date text. Each valueOf throws IllegalArgumentException on text
		// that doesn't fit, which moves on to the next form.
		try {
			Timestamp ts = Timestamp.valueOf(value.toString());
			if (s_dateFormat == ORACLE_DDMONYY)
			{
				return (new SimpleDateFormat ("dd-MMM-yy").format (
								new java.sql.Date (ts.getTime()))).toUpperCase();
			}
			return ts.toString();
		} catch (IllegalArgumentException ts_e) {
		}
		try {
			Date date = Date.valueOf(value.toString());
			if (s_dateFormat == ORACLE_DDMONYY)
			{
				return (new SimpleDateFormat ("dd-MMM-yy").format (date)).toUpperCase();
			}
			if (s_dateFormat == JDBC_TIMESTAMP)
			{
				// This pattern yields only digits and dashes, so the upper-casing changes nothing.
				return ((new SimpleDateFormat ("yyyy-MM-dd")).format(date)).toUpperCase();
			}
			return date.toString();
		} catch (IllegalArgumentException d_e) {
		}
		// A value matching none of the forms above comes back as its own toString.
		return value.toString();
	}

	/**
	 * One trailing "\n" and then one trailing "\r" are cut. Every remaining "\r" is dropped, every
	 * "\n" becomes "\r\n", and one "\r\n" is appended. Example: "a\r\nb\n" becomes "a\r\nb\r\n",
	 * and an empty message becomes "\r\n". Null stays null.
	 */
	public static String massageExceptionMsg (final String msg)
	{
		if (msg == null)
			return null;
		int i = msg.length();
		String result = "";
		char ch;
		if (i > 0 && msg.charAt (i-1) == '\n')
			i--;
		if (i > 0 && msg.charAt (i-1) == '\r')
			i--;
		for (int j = 0;  j < i;  j++)
		{
			switch (ch = msg.charAt (j))
			{
			case '\r':
				break; /* Drop the char */
			case '\n':
				result += "\r\n";
				break;
			default:
				result += ch;
				break;
			}
		}
		return result + "\r\n"; /* Always end the message in exactly ONE CR-LF */
	}
	/**
	 * Only ORACLE_DDMONYY and JDBC_TIMESTAMP are accepted. The choice is shared static state, read
	 * by every later canonizeString call.
	 */
	public static void setDateFormat (final int format)
	{
		if (format != ORACLE_DDMONYY && format != JDBC_TIMESTAMP)
			throw new RuntimeException ("unknown date format code: " + format);
		s_dateFormat = format;
	}
	public static int getDateFormat ()
	{
		return s_dateFormat;
	}
	/**
	 * These values serve only as distinct codes compared by setDateFormat and canonizeString.
	 */
	public static final int ORACLE_DDMONYY = 56;
	public static final int JDBC_TIMESTAMP = 42;

	/**
	 * Only rows for the current database type are stored, and calling this again re-puts identical
	 * entries. Each number becomes the code in the canonical text, e.g. a matching
	 * missing-expression message canonizes to "$CANON-200: SQLParser missing expression or syntax
	 * error".
	 */
	public static void addStandardCanonizers()
	{
		Canonizer.addMessageTransform (100, "JBO-27120 or 27122 error during statement preparation or execution. ",
			new String [] [] {{"Oracle", "JBO-27120: SQL error during query execution."},
							  {"OLite", "JBO-27120: SQL error during query execution."},
							  {"OLite", "JBO-27122: SQL error during statement preparation."},
							  {"DB2", "JBO-27120: SQL error during query execution."}});
		Canonizer.addMessageTransform (200, "SQLParser missing expression or syntax error",
			new String [] [] {{"Oracle", "ORA-00900: invalid SQL statement"},
							  {"Oracle", "Invalid SQL type"},
							  {"Oracle", "ORA-00903: invalid table name"},
							  {"Oracle", "ORA-00923: FROM keyword not found where expected"},
							  {"Oracle", "ORA-00936: missing expression"},
							  {"Oracle", "ORA-00920: invalid relational operator"},
							  {"Oracle", "ORA-00933: SQL command not properly ended"},
							  {"OLite", "[POL-5228] syntax error"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0104N  An unexpected token"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0198N  The statement string of the PREPARE or EXECUTE IMMEDIATE statement is blank or empty"}});
		Canonizer.addMessageTransform (300, "SQLParser column problem",
			new String [] [] {{"Oracle", "ORA-00904: "},
							  {"OLite", "[POL-5205] column not found"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0206N"}});
		Canonizer.addMessageTransform (400, "SQLParser table or view not found",
			new String [] [] {{"Oracle", "ORA-00942: table or view does not exist"},
							  {"OLite", "[POL-5130] table or view not found"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0204N"}});
		Canonizer.addMessageTransform (500, "Constraint violation -- Cannot delete parent or update parent's PK because of parent/child constraint",
			new String [] [] {{"Oracle", "ORA-02292: integrity constraint"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0532N  A parent row cannot be deleted because the relationship"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0531N  The parent key in a parent row of relationship"}});
		Canonizer.addMessageTransform (600, "NOT NULL violation",
			new String [] [] {{"Oracle", "ORA-01400: cannot insert NULL into"},
							  {"DB2", "[IBM][CLI Driver][DB2/NT] SQL0407N  Assignment of a NULL value to a NOT NULL column"}});
		Canonizer.addMessageTransform (700, "insufficient privileges",
			new String [] [] {{"Oracle", "ORA-01031: insufficient privileges"},
							  {"Oracle", "ORA-01779: cannot modify a column which maps to a non key-preserved table"}});

		Canonizer.addClassNameTransform ("java.sql.SQLException",
			new String [] [] {{"Oracle", "oracle.jdbc.driver.OracleSQLException"},
							  {"DB2", "COM.ibm.db2.jdbc.DB2Exception"}});
		Canonizer.addTypeNameTransform ("VARCHAR2",
			new String [] [] {{"DB2", "VARCHAR"}});
	}
}
