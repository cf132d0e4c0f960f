/*
 * Splits SQL text into JboToken objects and uses them to find the select-and-from part of a query.
 * lexBreak makes tokens for quoted identifiers, string literals, digit runs, words and single
 * other characters. extractSelectFrom walks those tokens, tracking parenthesis depth, and cuts the
 * statement at the first top-level WHERE or ORDER keyword. Errors are raised as SQLStmtException
 * with message ids from a bundle class that is loaded lazily and cached.
 */
package oracle.jbo.server.util;

import java.util.Vector;

import oracle.jbo.SQLStmtException;

public class JboSQLUtil
{
	static Class classForName (String s)
	{
		try {
			return Class.forName (s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class messageBundleClass;

	public static final char CH_IDENT_DELIM = '"';
	public static final char CH_STRING_DELIM = '\'';

	public static final int INDX_UNKNOWN = -1;
	public static final int INDX_SELECT = 0;
	public static final int INDX_FROM = 1;
	public static final int INDX_WHERE = 2;
	public static final int INDX_ORDER = 3;
	public static final int INDX_BY = 4;
	public static final int INDX_GROUP = 5;
	public static final int INDX_HAVING = 6;
	public static final int INDX_ASC = 7;
	public static final int INDX_DESC = 8;
	public static final int INDX_DISTINCT = 9;

	public static final String keyWords[] =
	{
		"SELECT",  "FROM",   "WHERE", "ORDER", "BY",     "GROUP", "HAVING",
		"ASC",     "DESC",   "DISTINCT"
	};

	/**
	 * The lookup ignores case and returns the index into keyWords, which lines up with the INDX_
	 * constants, or -1 for any other word.
	 */
	public static int keyWordIndx (String word)
	{
		for (int i = 0;  i < keyWords.length;  i++)
		{
			if (word.toUpperCase().equals (keyWords [i]))
				return i;
		}
		return -1;
	}

	public static JboToken [] lexBreak (String text)
	{
		char ch = '\0';
		String src;
		int i = 0;
		int j = text.length();
		Vector x = new Vector();
		int k;

	 youAreOutOfSpace:

		while (true)
		{
			while (i < j && Character.isWhitespace (ch = text.charAt (i)))
				i++;
			if (i >= j)
				break youAreOutOfSpace;
			src = "";
			JboToken token =  null;
			k = i + 1;
			String errID = null;

			switch (ch)
			{
			case CH_IDENT_DELIM:
			case CH_STRING_DELIM:
				// A doubled delimiter inside quotes stands for one literal delimiter, so 'it''s'
				// yields the string it's. With no closing delimiter, indexOf returns -1, the loop
				// ends with k negative and the error below is thrown.
				while ((k = text.indexOf (ch, i+1)) > i)
				{
					if (k >= j-1 || text.charAt (k+1) != ch)
					{
						src += text.substring (i+1, k);
						break;
					}
					src += text.substring (i+1, k+1);
					i = k+1;
				}
				switch (ch)
				{
				case CH_IDENT_DELIM:
					errID = "50002";
					token = JboToken.identToken (src, i, -1);
					break;
				case CH_STRING_DELIM:
					errID = "50001";
					token = JboToken.stringToken (src, i);
					break;
				}
				// Message id 50002 means an unclosed quoted identifier and 50001 an unclosed
				// string, with the scan position as argument.
				if (k < 0)
					throw new SQLStmtException (messageBundleClass == null ? (messageBundleClass = classForName("oracle.jbo.CSMessageBundle")) : messageBundleClass,
											errID, new Object [] {new Integer(i)});
				k += 1;
				break;
			default:
				// Only digits are collected, so "1.5" becomes a number, a '.' token and another
				// number.
				if (Character.isDigit (ch))
				{
				numberLoop:

					while (k < j)
						if (Character.isDigit (text.charAt (k)))
							k += 1;
						else break numberLoop;

					src = text.substring (i, k);
					token = JboToken.numberToken (src, i);
					break;
				}

				// Digits end a word, so "col1" lexes as identifier "col" followed by number "1".
				// Each identifier carries its keyword index.
				if (Character.isLetter (ch))
				{
				identLoop:
					while (k < j)
					{
						if (Character.isLetter (text.charAt (k)))
							k += 1;
						else if (text.charAt (k) == '_')
							k += 1;
						else break identLoop;
					}
					src = text.substring (i, k);
					token = JboToken.identToken (src, i, keyWordIndx (src));
					break;
				}

				token = JboToken.specialCharOrUnknownToken (ch, i);
				break;
			}
			// k is always the index just past the token, so scanning resumes there.
			i = k;
			x.addElement (token);
		}
		JboToken [] rvalue = new JboToken [x.size()];
		x.copyInto (rvalue);
		return rvalue;
	}

	/**
	 * Keywords inside parentheses, such as in subqueries, are ignored. A top-level GROUP, or no
	 * WHERE or ORDER at all, returns the whole statement. Example: "SELECT a FROM t WHERE (x=1)"
	 * gives "SELECT a FROM t " with its trailing space.
	 */
	public static String extractSelectFrom (String sqlStatement)
	{
		int count = 0;
		JboToken [] tokens = lexBreak (sqlStatement);
	 youAreDone:
		for (int i = 0;  i < tokens.length;  i++)
		{
			JboToken t = tokens [i];
			char type = t.getType();
			if (type == '(')
			  count += 1;
			else if ( type == ')')
			{
				// A ')' with no open '(' raises message 50003.
				if (count == 0)
					throw new SQLStmtException (messageBundleClass == null ? (messageBundleClass = classForName("oracle.jbo.CSMessageBundle")) : messageBundleClass,
											"50003", null);
				count -= 1;
			}
			else if (type == 2) // identifier token
			{
				if (count == 0)
				{
					int xt = t.getIdentType();
					if (xt == INDX_WHERE || xt == INDX_ORDER)
						return sqlStatement.substring (0, t.getOffset());
					if (xt == INDX_GROUP)
						break youAreDone;
				}
			}
		}
		// Unclosed parentheses raise 50004, but only when the scan reaches the end or a GROUP,
		// never after an early return at WHERE or ORDER.
		if (count > 0)
			throw new SQLStmtException (messageBundleClass == null ? (messageBundleClass = classForName("oracle.jbo.CSMessageBundle")) : messageBundleClass,
										"50004", null);
		return sqlStatement;
	}
}
