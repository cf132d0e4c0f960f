package oracle.jbo.server.util;

import java.util.StringTokenizer;

public class JboDTUtils
{
	private JboDTUtils()
	{
	}
	
	/*
	 * Returns the part before the first "." if the name has more than one part, otherwise null.
	 */
	public static String getSchema (String fullTableName)
	{
		// StringTokenizer skips empty parts. So "a.b" and "a.b.c" give "a", while "t" or ".t" give
		// null.
		String stName = null;
		if (fullTableName != null)
		{	
			String schemaName = null;
			String tableName = null;
			
			int i =0;
			StringTokenizer st = new StringTokenizer(fullTableName, ".", false);
			
			if(st.hasMoreTokens())
				schemaName = st.nextToken();
			
			if(st.hasMoreTokens())
				tableName = schemaName;
			
			return tableName;
		}
		return stName;
	}

	/*
	 * The input should simply be the table, with any quotes characters having already been stripped,
	 * or the schema followed by the table, in which case we'll chop off the name up to and including the
	 * first "." encountered, and parse out the remaining string, which is expected to be simply the 
	 * table name.
	 */
	public static String getTable (String fullTableName)
	{
		// "a.b.c" gives "b.c" and "t" gives "t". An empty string or one made only of dots gives
		// null. Runs of dots collapse, so "a..b" gives "b".
		String stName = null;
		if(fullTableName != null)
		{
			StringTokenizer st = new StringTokenizer(fullTableName, ".", false);
			int i =0;
			if(st.hasMoreTokens())
				stName = st.nextToken();			
			if(st.hasMoreTokens())
            {
				stName = st.nextToken();
                while(st.hasMoreTokens())
                {
                    stName = stName + "." + st.nextToken();
                }
                return stName;
            }
		}
		return stName;
	}
	
	 /**
	  * Removes every double quote. Text without quotes is uppercased and quoted text keeps its
	  * case, so emp gives "EMP" and "Emp" in quotes gives "Emp". Input made only of quotes gives
	  * null.
	  */
	 public static String stripQuotesAndUpper (String fullTableName)
	{
		String stName = null;
		if (fullTableName != null)
		{
			StringTokenizer st = new StringTokenizer(fullTableName, "\"", false);
			while(st.hasMoreTokens())
			{
				if(stName != null)
					stName = stName + st.nextToken();
				else
					stName = st.nextToken();
			}
			
			/*No double-quotes encountered...so, uppercase like Oracle.*/
			if(fullTableName.equals(stName))
				stName = fullTableName.toUpperCase();
			
			return stName;
		}
		return stName;
	}
	
	 public static String getCorrectCaseTableName(String fullTableName)
	{
		String retval = null;
		if (fullTableName != null)
		{
			
			String schema = JboDTUtils.getSchema(fullTableName);
			String table = JboDTUtils.getTable(fullTableName);
			
			// Only unquoted parts are uppercased. A quoted part keeps both its case and its
			// quotes.
			if(schema != null && schema.indexOf('\"')==-1) {
				schema = schema.toUpperCase();
			}
			if(table != null && table.indexOf('\"')==-1) {
				table = table.toUpperCase();
			}
			
			if(schema != null)
				retval = schema+"."+table;
			else 
				retval = table;
		}
		return retval;
	}

}
