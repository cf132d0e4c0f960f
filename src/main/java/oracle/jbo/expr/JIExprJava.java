/*
 * Java-style dialect of the expression parser. It adds '!', 'new' and 'isvalid' terms on top of
 * the shared term rules, and builds comparison operators from one or two single-character words.
 * It uses && and || for AND and OR. Class names are resolved against primitive names, then fully
 * qualified names, then a list of package prefixes.
 */
package oracle.jbo.expr;

import java.io.LineNumberReader;

public class JIExprJava extends JIExpr
{
  /**
   * Package prefixes that findClass tries in order after a bare Class.forName fails; the first
   * match wins.
   */
  private String[] mPackages = {"java.lang"};

  public JIExprJava()
  {
  }

  public JIExprJava(LineNumberReader pInStream)
  {
    super(pInStream);
  }

  public String[] getPackages()
  {
    return mPackages;
  }

  public void setPackages(String[] pPackages)
  {
    mPackages = pPackages;
  }

  /**
   * Only int, char, boolean, long and short map to primitive classes. Any other name goes to
   * Class.forName as given and then with each prefix, so with the default list 'String' resolves
   * to java.lang.String.
   */
  public Class findClass(String pClassName) throws ClassNotFoundException
  {
    Class lClass = null;
    
    // check for primitive types
    if (pClassName.equals("int"))
    {
      lClass = Integer.TYPE;
    }
    else if (pClassName.equals("char"))
    {
      lClass = Character.TYPE;
    }
    else if (pClassName.equals("boolean"))
    {
      lClass = Boolean.TYPE;
    }
    else if (pClassName.equals("long"))
    {
      lClass = Long.TYPE;
    }
    else if (pClassName.equals("short"))
    {
      lClass = Short.TYPE;
    }
    else
    {
      try
      {
        lClass = Class.forName(pClassName);
      }
      catch(ClassNotFoundException ex)
      {
        lClass = null;
      }
  
      if (lClass == null)
      {
        for (int i=0; i<mPackages.length; i++)
        {
          try
          {
            lClass = Class.forName(mPackages[i] + "." + pClassName);
          }
          catch(ClassNotFoundException ex)
          {
            lClass = null;
          }
          
          if (lClass != null) break;
        }
      }
  
      if (lClass == null)
      {
        throw new ClassNotFoundException("Class " + pClassName + " not found");
      }
    }
    return lClass;
  }

  /**
   * Handles the Java-only prefix words; for any other word it rewinds and lets the shared getTerm
   * parse it.
   */
  public JIParserNode getTerm()
  {
    JIParserNode lNodeP=null;
    JIToken lTokP = findNextWord(false);

    if (lTokP.equals("!"))
    {
      // '!' applies to a single term, like unary minus.
      JIParserNode lChildNodeP = getTerm();

      lNodeP = new JIParserNode(this, 62, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lChildNodeP);
    }
    else if (lTokP.equals("new"))
    {
      lNodeP = new JIParserNode(this, 81, lTokP.getTokStr(), null);
      // The operand of 'new' is a dotted term such as a.b.C(x), stored as the right child.
      lNodeP.setRightChild(getIdentTerm());
    }
    else if (lTokP.equals("isvalid"))
    {
      lNodeP = new JIParserNode(this, 82, lTokP.getTokStr(), null);
      // 'isvalid' takes a whole expression, so it covers the rest of the expression rather than
      // one term.
      lNodeP.setLeftChild(getExpr());
    }
    else
    {
      rewindWord();
      lNodeP = super.getTerm();
    }
    return lNodeP;
  }

  /**
   * The tokenizer returns each symbol as a word of its own, so two-character operators are
   * assembled by reading one more word: == gives 70, > 71, >= 72, < 73, <= 74, != 75 and ~ 76. A
   * lone '=' or '!' returns 0 after rewinding the look-ahead, which leaves '=' for getAssignExpr.
   */
  public int getComparisonOperators(JIToken pToken)
  {
    int lNodeType = 0;
    if (pToken.getTokStr().equals("="))
    {
      JIToken lNextP = findNextWord(false);
      if (lNextP.equals("="))
        lNodeType = 70;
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
      if (lNextP.equals("="))
        lNodeType = 74;
      else
      {
        rewindWord();
        lNodeType = 73;
      }
    }
    else if (pToken.getTokStr().equals("!"))
    {
      JIToken lNextP = findNextWord(false);
      if (lNextP.equals("="))
        lNodeType = 75;
      else
        rewindWord();
    }
    else if (pToken.getTokStr().equals("~"))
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
      return "&&";
    case 61:
      return "||";
    default:
      throw new JIException("Does not have reserved word for " + pNodeType);
    }
  }

  /**
   * An exact, case-sensitive match against && or ||.
   */
  public boolean checkForReservedWord(String pWord, int pNodeType)
  {
    return pWord.equals(getReservedWord(pNodeType));
  }

}
