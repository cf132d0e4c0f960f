/*
 * Recursive-descent parser that turns the words read through JIInput into a tree of JIParserNode
 * objects and can evaluate that tree. getExpr descends through assignment, AND/OR, comparison,
 * additive, multiplicative, dotted-term and single-term levels. Each level calls the next tighter
 * one for its operands, so the deeper a method sits, the tighter its operators bind. Each operator
 * level reads one word past its operand and calls rewindWord when that word is not its operator,
 * relying on JIInput's word-position stack to hand the word back to the caller. Subclasses supply
 * the dialect: class lookup, comparison tokens, the AND/OR words and the null-comparison mode.
 */
package oracle.jbo.expr;

import java.io.LineNumberReader;

abstract public class JIExpr extends JIInput
{
  /**
   * When set, getExprVal prints the parse tree through the value supplier before evaluating it.
   */
  private boolean mShowParseTree;

  /**
   * Null-comparison modes reported by getNullComparison; the base parser reports
   * NULL_COMP_NOT_ALLOWED.
   */
  public static final int NULL_COMP_NOT_ALLOWED = 0;
  public static final int NULL_COMP_ALLOWED_FALSE = 1;
  public static final int NULL_COMP_ALLOWED_TRUE = 2;

  public JIExpr()
  {
  }

  public JIExpr(LineNumberReader pInStream)
  {
    super(pInStream);
  }

  public boolean isShowParseTree()
  {
    return mShowParseTree;
  }

  public void setShowParseTree(boolean pShowParseTree)
  {
    mShowParseTree = pShowParseTree;
  }

  /**
   * Dialect hook that maps a class name to a Class, throwing ClassNotFoundException when the name
   * cannot be resolved.
   */
  abstract public Class findClass(String pClassName) throws ClassNotFoundException;

  /**
   * Looks at the current position for a parenthesised, possibly dotted identifier such as
   * (java.lang.String) and returns it without the parentheses. On any other input it restores the
   * starting position and returns null, so the caller can parse the same text again as an ordinary
   * expression. Words are read without pushing the position stack, so setPos alone can undo them.
   */
  public String getCastingClass()
  {
    int lStart = getPos();
    JIToken lTok = findNextWord(false, false);
    if (lTok.equals("("))
    {
      String lName = "";
      for(;;)
      {
        lTok = findNextWord(false, false);
        if (lTok.getTokType() != WORD_TYP_IDENT)
        {
          setPos(lStart);
          return null;
        }
        lName += lTok.getTokStr();
        // This word is pushed so that rewindWord can drop it below; on ')' the push is kept,
        // leaving the ')' consumed.
        lTok = findNextWord(false, true);
        int lTmpPos = getPos();
        if (lTok.equals(")"))
        {
          return lName;
        }
        else if (lTok.equals("."))
        {
          // Drops the entry just pushed while setPos keeps the position after the dot, so (a.b)
          // builds "a", then "a.", then "a.b" and returns at ')'.
          rewindWord();
          setPos(lTmpPos);
          lName += lTok.getTokStr();
        }
        else
        {
          // Any other word after a name part, as in (a + b), means this is not a cast.
          rewindWord();
          break;
        }
        
      }
    }

    setPos(lStart);

    return null;
  }

  /**
   * Parses one operand: a parenthesised expression, a unary minus, a plain identifier, a method
   * call, an indexed identifier or a literal. Literal words become node types 1 to 5, with
   * integer, boolean and char nodes holding the parsed value; anything else raises JIException.
   */
  public JIParserNode getTerm()
  {
    JIParserNode lNodeP=null;
    JIToken lTokP = findNextWord(false);

    if (lTokP.getTokStr().equals("("))
    {
      lNodeP = getExpr();
      lTokP = findNextWord(false);
      if (!lTokP.equals(")"))
        throw new JIException("Mismatching parentheses");
    }
    else if (lTokP.equals("-"))
    {
      // Unary minus takes a single term, so -a*b parses as (-a)*b.
      JIParserNode lChildNodeP = getTerm();

      // unary minus
      lNodeP = new JIParserNode(this, 30, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lChildNodeP);
    }
    else if (lTokP.getTokType() == WORD_TYP_IDENT)
    {
      // One word of look-ahead separates a call 'f(' from an indexed name 'a[' and a plain name;
      // the plain case rewinds it.
      JIToken lNextP = findNextWord(false);
      if (lNextP.equals("("))
      {
        lNodeP = new JIParserMethodNode(this, lTokP.getTokStr());
        lNextP = findNextWord(false);
  
        if (!lNextP.equals(")"))
        {
          // The list is not empty, so the word just read belongs to the first argument and is
          // handed back.
          rewindWord();
  
          do
          {
            // Each argument may begin with a cast; its class name, or null, is added together with
            // the argument so the two lists stay in step.
            String lClassName = getCastingClass();
            JIParserNode lParmP = getExpr();
  
            ((JIParserMethodNode)lNodeP).addParmClass(lClassName);
            ((JIParserMethodNode)lNodeP).addParm(lParmP);
  
            lNextP = findNextWord(false);
          }
          while (lNextP.equals(","));
  
          if (!lNextP.equals(")"))
            throw new JIException("Invalid method call specification--expecting ',' or ')'");
        }
      }
      else if (lNextP.equals("["))
      {
        // array index
        lNodeP = new JIParserNode(this, 26, lTokP.getTokStr(), null);
        // The index is a full expression, held as the right child.
        lNodeP.setRightChild(getExpr());
        if (!findNextWord(false).equals("]"))
          throw new JIException("Invalid array index specification--expecting ']'");
      }
      else
      {
        rewindWord();
        lNodeP = new JIParserNode(this, 20, lTokP.getTokStr(), null);
      }
    }
    else if (lTokP.getTokType() == WORD_TYP_CHAR)
    {
      lNodeP = new JIParserNode(this, 5, lTokP.getTokStr(), new Character(lTokP.getTokStr().charAt(0)));
    }
    else if (lTokP.getTokType() == WORD_TYP_BOOLEAN)
    {
      lNodeP = new JIParserNode(this, 4, lTokP.getTokStr(), new Boolean(lTokP.getTokStr()));
    }
    else if (lTokP.getTokType() == WORD_TYP_INTEGER)
    {
      lNodeP = new JIParserNode(this, 2, lTokP.getTokStr(), new Integer(lTokP.getTokStr()));
    }
    else if (lTokP.getTokType() == WORD_TYP_STRING)
    {
      lNodeP = new JIParserNode(this, 3, lTokP.getTokStr(), lTokP.getTokStr());
    }
    else if (lTokP.getTokType() == WORD_TYP_NULL)
    {
      lNodeP = new JIParserNode(this, 1, lTokP.getTokStr(), lTokP.getTokStr());
    }
    else
    {
      throw new JIException("Invalid identifier format, '" + lTokP.getTokStr() + "', typ=" + lTokP.getTokType());
    }

    return lNodeP;
  }
  
  /**
   * Joins terms separated by dots into a chain in which each term is the left child of the one
   * before, and returns the first term; for a.b.c the result is a, whose left child is b, whose
   * left child is c.
   */
  public JIParserNode getIdentTerm()
  {
    JIParserNode lNodeP = null;

    JIParserNode lFirstTermP = getTerm();
    lNodeP = lFirstTermP;
    JIToken lTokP = findNextWord(false);
    while (lTokP.getTokStr().equals("."))
    {
      JIParserNode lChildNodeP = getTerm();
      lFirstTermP.setLeftChild(lChildNodeP);
      lFirstTermP = lChildNodeP;
      lTokP = findNextWord(false);
    }
    
    rewindWord();

    return lNodeP;
  }
  
  /**
   * Builds a left-leaning tree for *, / and %, so a*b/c becomes /(*(a,b),c); each new node takes
   * the tree built so far as its left child.
   */
  public JIParserNode getMultiplyExpr()
  {
    JIParserNode lNodeP=null;

    JIParserNode lLeftNodeP = getIdentTerm();
    JIToken lTokP = findNextWord(false);

    for (;;)
    {
      int lNodeType = 0;
      if (lTokP.getTokStr().equals("*"))
      {
        lNodeType = 40;
      }
      else if (lTokP.getTokStr().equals("/"))
      {
        lNodeType = 41;
      }
      else if (lTokP.getTokStr().equals("%"))
      {
        lNodeType = 42;
      }
      
      // Type 0 means the word is not an operator of this level.
      if (lNodeType == 0) break;

      JIParserNode lRightNodeP = getIdentTerm();
      lNodeP = new JIParserNode(this, lNodeType, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lLeftNodeP);
      lNodeP.setRightChild(lRightNodeP);

      lLeftNodeP = lNodeP;

      lTokP = findNextWord(false);
    }

    // Hands the non-operator word back to the enclosing level.
    rewindWord();
            
    return lNodeP==null ? lLeftNodeP : lNodeP;
  }

  /**
   * Same scheme as getMultiplyExpr for + and -, with multiplicative operands, so a-b*c gives
   * -(a,*(b,c)).
   */
  public JIParserNode getAddExpr()
  {
    JIParserNode lNodeP=null;

    JIParserNode lLeftNodeP = getMultiplyExpr();
    JIToken lTokP = findNextWord(false);

    for (;;)
    {
      int lNodeType = 0;
      if (lTokP.getTokStr().equals("+"))
      {
        lNodeType = 50;
      }
      else if (lTokP.getTokStr().equals("-"))
      {
        lNodeType = 51;
      }
      
      if (lNodeType == 0) break;

      JIParserNode lRightNodeP = getMultiplyExpr();
      lNodeP = new JIParserNode(this, lNodeType, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lLeftNodeP);
      lNodeP.setRightChild(lRightNodeP);

      lLeftNodeP = lNodeP;

      lTokP = findNextWord(false);
    }

    rewindWord();
            
    return lNodeP==null ? lLeftNodeP : lNodeP;
  }
  
  /**
   * Returns a nonzero node type when the word starts a comparison operator, else 0;
   * implementations may read and keep one more word to complete operators such as >=.
   */
  abstract public int getComparisonOperators(JIToken pToken);

  /**
   * Left-leaning chain of comparisons over additive expressions, using the node types chosen by
   * the dialect.
   */
  public JIParserNode getCompareExpr()
  {
    JIParserNode lNodeP=null;

    JIParserNode lLeftNodeP = getAddExpr();
    JIToken lTokP = findNextWord(false);

    for (;;)
    {
      int lNodeType = getComparisonOperators(lTokP);
      
      if (lNodeType == 0) break;

      JIParserNode lRightNodeP = getAddExpr();
      lNodeP = new JIParserNode(this, lNodeType, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lLeftNodeP);
      lNodeP.setRightChild(lRightNodeP);

      lLeftNodeP = lNodeP;

      lTokP = findNextWord(false);
    }

    rewindWord();
            
    return lNodeP==null ? lLeftNodeP : lNodeP;
  }
  
  /**
   * Map the AND/OR node types 60 and 61 to the dialect's words, and test a word against them.
   */
  abstract public String getReservedWord(int pNodeType);
  abstract public boolean checkForReservedWord(String pWord, int pNodeType);

  /**
   * Unlike the levels below, the right operand comes from a recursive call, so a AND b OR c groups
   * to the right as a AND (b OR c).
   */
  public JIParserNode getBooleanExpr()
  {
    JIParserNode lNodeP=null;

    JIParserNode lLeftNodeP = getCompareExpr();
    // The first look-ahead is raw, reading up to the next whitespace, so it matches the operator
    // only when it stands apart, as in 'a && b'.
    JIToken lTokP = findNextWord(true);

    for (;;)
    {
      int lNodeType = 0;
      if (checkForReservedWord(lTokP.getTokStr(), 60))
      {
        lNodeType = 60;
      }
      else if (checkForReservedWord(lTokP.getTokStr(), 61))
      {
        lNodeType = 61;
      }

      if (lNodeType == 0) break;

      JIParserNode lRightNodeP = getBooleanExpr();
      lNodeP = new JIParserNode(this, lNodeType, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lLeftNodeP);
      lNodeP.setRightChild(lRightNodeP);

      lLeftNodeP = lNodeP;

      lTokP = findNextWord(false);
    }

    rewindWord();
            
    return lNodeP==null ? lLeftNodeP : lNodeP;
  }

  /**
   * A single '=' gives an assignment node (type 80), with a boolean expression on each side; an
   * '=' directly followed by another '=' is left for the caller.
   */
  public JIParserNode getAssignExpr()
  {
    JIParserNode lNodeP=null;

    JIParserNode lLeftNodeP = getBooleanExpr();
    JIToken lTokP = findNextWord(false);

    for (;;)
    {
      int lNodeType = 0;
      if (lTokP.getTokStr().equals("="))
      {
        JIToken lNextP = findNextWord(false);
        if (!lNextP.equals("="))
          lNodeType = 80;
        
        // Returns the look-ahead word, leaving only the '=' consumed.
        rewindWord();
      }
      
      if (lNodeType == 0) break;

      JIParserNode lRightNodeP = getBooleanExpr();
      lNodeP = new JIParserNode(this, lNodeType, lTokP.getTokStr(), null);
      lNodeP.setLeftChild(lLeftNodeP);
      lNodeP.setRightChild(lRightNodeP);

      lLeftNodeP = lNodeP;

      lTokP = findNextWord(false);
    }

    rewindWord();
            
    return lNodeP==null ? lLeftNodeP : lNodeP;
  }

  public JIParserNode getExpr()
  {
    JIParserNode lNodeP = null;

    // Reading and rewinding one word loads the next line first when continue-read is on and the
    // current line is used up.
    findNextWord(false);
    rewindWord();

    lNodeP = getAssignExpr();

    return lNodeP;
  }
  
  /**
   * Parses one expression from the current position and evaluates it against the supplier;
   * trailing words are not checked here, which is what noMoreTokenCheck is for.
   */
  public Object getExprVal(JIValueSupplier pValueSupPlier)
  {
    JIParserNode lNodeP = getExpr();
    if (mShowParseTree)
    {
      pValueSupPlier.println(lNodeP.toString());
    }
    return lNodeP.evaluate(pValueSupPlier);
  }

  public boolean getBooleanExprVal(JIValueSupplier pValueSupPlier)
  {
    return JIParserNode.convertIntoBoolean(getExprVal(pValueSupPlier));
  }

  /**
   * Call this after parsing: an empty word string marks the end of input, and anything else is a
   * leftover that raises JISyntaxError.
   */
  public void noMoreTokenCheck()
  {
    JIToken lTok = findNextWord(false);
    if (lTok.getTokStr().length() > 0)
    {
      throw new JISyntaxError ("Unrecognized token '" + lTok.getTokStr() + "' found");
    }
  }

  /**
   * The base dialect reports that null comparisons are not allowed; the SQL dialect overrides
   * this.
   */
  public int getNullComparison()
  {
    return NULL_COMP_NOT_ALLOWED;
  }
}
