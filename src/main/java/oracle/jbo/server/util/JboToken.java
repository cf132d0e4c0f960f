/*
 * Holds one lexical token: a type code, the token's text, its character offset in the scanned
 * input, and an identifier subtype. The static factories are the only public way to build tokens:
 * string, identifier and number tokens get the fixed codes 1, 2 and 3. A punctuation character
 * gets its own char value as its type code, and any other character gets type 0. Callers read
 * tokens back only through the getters.
 */
package oracle.jbo.server.util;

import oracle.jbo.common.Diagnostic;

public class JboToken
{

	JboToken(char type, String name, int offset)
	{
		// The field defaults set here are overwritten at once, so in effect only m_identType keeps
		// its -1 when this constructor is used.
		m_type = '\0';
		m_offset = -1;
		m_identType = -1;
		m_type = type;
		m_string = name;
		m_offset = offset;
	}

	/**
	 * Same as the three-argument constructor, but it also records the identifier subtype that
	 * identToken passes in.
	 */
	JboToken(char type, String name, int offset, int identType)
	{
		m_type = '\0';
		m_offset = -1;
		m_identType = -1;
		m_type = type;
		m_string = name;
		m_offset = offset;
		m_identType = identType;
	}

	public static JboToken stringToken(String name, int offset)
	{
		return new JboToken('\001', name, offset);
	}

	public static JboToken identToken(String name, int offset, int identType)
	{
		return new JboToken('\002', name, offset, identType);
	}

	public static JboToken numberToken(String name, int offset)
	{
		return new JboToken('\003', name, offset);
	}

	/**
	 * Linear scan of SPECIAL_CHARS, returning on the first match. A listed character becomes a
	 * one-character token whose type is the character itself; for example, '(' gives type 40,
	 * which equals TTYP_LEFT_PAREN.
	 */
	public static JboToken specialCharOrUnknownToken(char ch, int offset)
	{
		for(int i = 0; i < SPECIAL_CHARS.length; i++)
		{
			if(ch == SPECIAL_CHARS[i])
			{
				return new JboToken(ch, new String(new char[] {
						ch
					}), offset);
			}
		}

		// No match: the character and its numeric code are logged through Diagnostic, and a
		// TTYP_UNKNOWN (0) token still carries the character, so the caller decides whether to
		// fail.
		Diagnostic.println((new StringBuffer("JboToken: Unknown token, ch=")).append(ch).append(", (int) ch=").append((int)ch).append(" off=").append(offset).toString());
		return new JboToken('\0', new String(new char[] {
				ch
			}), offset);
	}

	public char getType()
	{
		return this.m_type;
	}

	public String getString()
	{
		return this.m_string;
	}

	public int getOffset()
	{
		return this.m_offset;
	}

	public int getIdentType()
	{
		return this.m_identType;
	}

	char m_type;
	String m_string;
	int m_offset;
	/**
	 * Stays -1 for every token not built by identToken.
	 */
	int m_identType;
	public static final char TTYP_UNKNOWN = 0;
	public static final char TTYP_STR = 1;
	public static final char TTYP_IDENT = 2;
	public static final char TTYP_NUMBER = 3;
	/**
	 * Each punctuation type constant is the numeric code of its character, such as '~' = 126 and
	 * '!' = 33, so getType() can be compared with a constant or a char literal alike.
	 */
	public static final char TTYP_TILDA = 126;
	public static final char TTYP_BANG = 33;
	public static final char TTYP_AT = 64;
	public static final char TTYP_POUND = 35;
	public static final char TTYP_DOLLAR = 36;
	public static final char TTYP_PERCENT = 37;
	public static final char TTYP_CARET = 94;
	public static final char TTYP_AMP = 38;
	public static final char TTYP_ASTERISK = 42;
	public static final char TTYP_MINUS = 45;
	public static final char TTYP_EQUAL = 61;
	public static final char TTYP_PLUS = 43;
	public static final char TTYP_BACK_SLASH = 124;
	public static final char TTYP_BAR = 124;
	public static final char TTYP_SEMI = 59;
	public static final char TTYP_COLON = 58;
	public static final char TTYP_COMMA = 44;
	public static final char TTYP_DOT = 46;
	public static final char TTYP_SLASH = 47;
	public static final char TTYP_QUEST = 63;
	public static final char TTYP_LESS_THAN = 60;
	public static final char TTYP_GREATER_THAN = 62;
	public static final char TTYP_LEFT_PAREN = 40;
	public static final char TTYP_RIGHT_PAREN = 41;
	public static final char TTYP_LEFT_CURLY = 123;
	public static final char TTYP_RIGHT_CURLY = 125;
	public static final char TTYP_LEFT_BRACKET = 91;
	public static final char TTYP_RIGHT_BRACKET = 93;
	/**
	 * Characters that specialCharOrUnknownToken accepts as punctuation tokens; anything not listed
	 * here becomes an unknown token.
	 */
	public static final char SPECIAL_CHARS[] = {
		'~', '!', '@', '#', '$', '%', '^', '&', '*', '-', 
		'=', '+', '|','|', ';', ':', ',', '.', '/', '?', 
		'<', '>', '(', ')', '{', '}', '[', ']'
	};

}
