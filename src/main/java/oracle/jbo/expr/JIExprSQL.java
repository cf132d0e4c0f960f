/*
 * SQL-style dialect of the expression parser. Strings use single quotes, and NOT, AND, OR and LIKE
 * take the place of the Java symbols. A lone '=' is equality, and '?' or ':n' become bind-variable
 * nodes. Every class lookup fails, and getNullComparison reports NULL_COMP_ALLOWED_FALSE.
 */
package oracle.jbo.expr;

import java.io.LineNumberReader;

public class JIExprSQL extends JIExpr
{
  /**
   * Number given to the next '?' placeholder; it starts at 1 and is never reset in this class, so
   * numbering continues across parses on one instance.
   */
  private int mBindVarId = 1;

  public JIExprSQL()
  {
  }

  public JIExprSQL(LineNumberReader pInStream)
  {
    super(pInStream);
  }

  /**
   * Called from the JIInput constructor before this class's field initializers run, so it may set
   * only JIInput fields. Because findNextWord checks the string delimiter before the character
   * one, a quoted literal such as 'x' always comes back as a string word here.
   */
  protected void initLexChars()
  {
    lexStringBegin = '\'';
    lexStringEnd = '\'';
    lexCharBegin = '\'';
    lexCharEnd = '\'';
  }

  public Class findClass(String pClassName) throws ClassNotFoundException
  {
    // Every lookup fails with ClassNotFoundException.
    throw new ClassNotFoundException("Class " + pClassName + " not found");
  }

  public JIParserNode getTerm()
  {
    JIParserNode lNodeP=null;
    JIToken lTokP = findNextWord(false);

    if (lTokP.equals("NOT"))
    {
      JIParserNode lChildNodeP = getTerm();

      lNodeP = new JIParserNode(this, 62, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lChildNodeP);
    }
    else if (lTokP.equals("?"))
    {
      // positional bind parameter
      lNodeP = new JIParserNode(this, 21, (new Integer(mBindVarId)).toString(), null);
      // Successive '?' marks are numbered 1, 2, 3 in parse order.
      mBindVarId++;
    }
    else if (lTokP.equals(":"))
    {
      // ':' must be followed by an integer word, so :2 gives a bind node numbered 2; otherwise
      // JISyntaxError names the offending text.
      JIToken lNextP = findNextWord(false);
      if (lNextP.getTokType() != WORD_TYP_INTEGER)
      {
        rewindWord();
        throw new JISyntaxError ("Invalid bind variable spec :" + lNextP.getTokStr());
      }
      lNodeP = new JIParserNode(this, 21, lNextP.getTokStr(), null);
    }
    else
    {
      rewindWord();
      lNodeP = super.getTerm();
    }
    return lNodeP;
  }

  /**
   * '=' alone is equality, the type 70 that Java gives '=='. '<>' shares type 75 with '!=', and
   * LIKE, matched case-insensitively, gets 76, the type Java gives '~'.
   */
  public int getComparisonOperators(JIToken pToken)
  {
    int lNodeType = 0;
    if (pToken.getTokStr().equals("="))
    {
      lNodeType = 70;
    }
    else if (pToken.getTokStr().equals("!"))
    {
      JIToken lNextP = findNextWord(false);
      if (lNextP.equals("="))
        lNodeType = 75;
      else
        rewindWord();
    }
    else if (pToken.getTokStr().equals(">"))
    {
      JIToken lNextP = findNextWord(false);
      if (lNextP.equals("="))
        lNodeType = 72;
      else
      {
        rewindWord();
        lNodeType = 71;
      }
    }
    else if (pToken.getTokStr().equals("<"))
    {
      JIToken lNextP = findNextWord(false);
      if (lNextP.getTokStr().equals("="))
        lNodeType = 74;
      else if (lNextP.getTokStr().equals(">"))
        lNodeType = 75;
      else
      {
        rewindWord();
        lNodeType = 73;
      }
    }
    else if (pToken.getTokStr().equalsIgnoreCase("LIKE"))
    {
      lNodeType = 76;
    }

    return lNodeType;
  }

  public String getReservedWord(int pNodeType)
  {
    switch (pNodeType)
    {
    case 60:
      return "AND";
    case 61:
      return "OR";
    default:
      throw new JIException("Does not have reserved word for " + pNodeType);
    }
  }

  /**
   * Case-insensitive, so and, And and AND all match.
   */
  public boolean checkForReservedWord(String pWord, int pNodeType)
  {
    return pWord.equalsIgnoreCase(getReservedWord(pNodeType));
  }

  public int getNullComparison()
  {
    return NULL_COMP_ALLOWED_FALSE;
  }
}
