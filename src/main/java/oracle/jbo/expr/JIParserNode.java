package oracle.jbo.expr;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * A node of the tree JIExpr builds. Types: 1 null, 2 integer, 3 string, 4 boolean, 5 char,
 * 20 identifier, 21 bind variable, 25 method call, 26 array index, 30 unary minus, 40 *, 41 /,
 * 42 %, 50 +, 51 -, 60 AND, 61 OR, 62 NOT, 70 =, 71 >, 72 >=, 73 <, 74 <=, 75 <>, 76 LIKE,
 * 80 assignment, 81 new, 82 isvalid. On a term (1-26) the left child continues an "a.b.c" chain.
 */
public class JIParserNode
{
  protected JIExpr mExpr;
  protected int mType;
  protected String mName;
  protected Object mValue;
  protected JIParserNode mLeft;
  protected JIParserNode mRight;

  public JIParserNode(JIExpr pExpr, int pType, String pName, Object pValue)
  {
    mExpr = pExpr;
    mType = pType;
    mName = pName;
    mValue = pValue;
  }

  public void setLeftChild(JIParserNode pNode)
  {
    mLeft = pNode;
  }

  public void setRightChild(JIParserNode pNode)
  {
    mRight = pNode;
  }

  /**
   * Computes the node's value. Variables and binds come from the supplier, which may also take
   * over unary, arithmetic and comparison operators; a null answer from it leaves the work here.
   */
  public Object evaluate(JIValueSupplier pSup)
  {
    switch (mType)
    {
    case 1: case 2: case 3: case 4: case 5: case 20: case 21: case 25: case 26:
      // A term computes its own value, then follows any a.b.c chain hanging on the left child.
      return chain(pSup, link(pSup, false, null));
    case 30: case 62:
    {
      Object lVal = mLeft.evaluate(pSup);
      Object lRes = pSup.unaryOperation(lVal, mType);
      // The supplier's answer wins. Unary minus of null stays null, while NOT of null goes on and
      // gives true.
      if (lRes != null || lVal == null && mType == 30)
        return lRes;
      if (mType == 62)
        return Boolean.valueOf(!convertIntoBoolean(lVal));
      // Integer negation stays int. Any other value is negated as a BigDecimal, so non-numeric
      // text throws NumberFormatException.
      return lVal instanceof Integer ? (Object)Integer.valueOf(-((Integer)lVal).intValue()) : toDecimal(lVal).negate();
    }
    case 40: case 41: case 42: case 50: case 51:
      return arithmetic(pSup);
    case 60:
      // && and || short-circuit: the right operand is not evaluated when the left one decides.
      return Boolean.valueOf(convertIntoBoolean(mLeft.evaluate(pSup)) && convertIntoBoolean(mRight.evaluate(pSup)));
    case 61:
      return Boolean.valueOf(convertIntoBoolean(mLeft.evaluate(pSup)) || convertIntoBoolean(mRight.evaluate(pSup)));
    case 70: case 71: case 72: case 73: case 74: case 75:
      return compare(pSup);
    case 76:
    {
      Object lLeft = mLeft.evaluate(pSup);
      Object lRight = mRight.evaluate(pSup);
      return Boolean.valueOf(pSup.isRegExpMatch(lLeft == null ? null : lLeft.toString(), lRight == null ? null : lRight.toString()));
    }
    case 80:
      // The right side is evaluated before the target chain is walked; the assigned value is also
      // the result.
      return assign(pSup, mRight.evaluate(pSup));
    case 81:
      return newObject(pSup);
    case 82:
      // true when the operand evaluates without error to a value
      try
      {
        // Any runtime error, JIException included, gives false instead of propagating.
        return Boolean.valueOf(mLeft.evaluate(pSup) != null);
      }
      catch (RuntimeException e)
      {
        return Boolean.FALSE;
      }
    default:
      throw new JIException("Unknown node type " + mType + " for '" + mName + "'");
    }
  }

  /**
   * The value of this term alone: at the head of a chain (pMember false) a literal or a variable;
   * further on, a field of pBase.
   */
  Object link(JIValueSupplier pSup, boolean pMember, Object pBase)
  {
    Object lVal;
    // A literal at the head of a chain: type 1 gives null, types 2 to 5 give their stored value.
    if (!pMember && mType <= 5)
      return mType == 1 ? null : mValue;
    else if (!pMember && (mType == 20 || mType == 21 || mType == 26))
      lVal = pSup.getVariableVal(mName);
    else if (pMember && (mType == 20 || mType == 26))
      lVal = pSup.getFieldVal(pBase, mName);
    else if (pMember && mType == 3)
      return pSup.getLiteralFieldVal(pBase, mName);
    else if (pMember && mType == 2 && pBase instanceof Integer)
      return new BigDecimal(pBase + "." + mName); // the tokenizer splits 1.5 into 1 . 5
    else
      throw new JIException("Invalid term '" + mName + "'");
    // For an index node the right child is the index expression.
    return mType == 26 ? element(lVal, mRight.evaluate(pSup)) : lVal;
  }

  /**
   * Follows the chain hanging on the left child, starting from this term's value pVal.
   */
  Object chain(JIValueSupplier pSup, Object pVal)
  {
    for (JIParserNode lNode = mLeft; lNode != null; lNode = lNode.mLeft)
      pVal = lNode.link(pSup, true, pVal);
    return pVal;
  }

  private Object assign(JIValueSupplier pSup, Object pVal)
  {
    JIParserNode lNode = mLeft;
    Object lBase = null;
    boolean lMember = false;
    // Walks every link except the last to get the base object; the last node names the target.
    for (; lNode.mLeft != null; lNode = lNode.mLeft, lMember = true)
      lBase = lNode.link(pSup, lMember, lBase);
    // A quoted name after a dot sets a literal field. Apart from that, only identifiers can be
    // assigned.
    if (lMember && lNode.mType == 3)
      pSup.setLiteralFieldVal(lBase, lNode.mName, pVal);
    else if (lNode.mType != 20)
      throw new JIException("Cannot assign to '" + lNode.mName + "'");
    else if (lMember)
      pSup.setFieldVal(lBase, lNode.mName, pVal);
    else
      pSup.setVariableVal(lNode.mName, pVal);
    return pVal;
  }

  /**
   * "new a.b.C(args)": the identifiers before the call name the class.
   */
  private Object newObject(JIValueSupplier pSup)
  {
    JIParserNode lNode = mRight;
    String lName = "";
    // Collects the leading identifiers: new a.b.C(x) yields "a.b." and stops at the call node C.
    for (; lNode.mType == 20 && lNode.mLeft != null; lNode = lNode.mLeft)
      lName += lNode.mName + ".";
    if (!(lNode instanceof JIParserMethodNode))
      throw new JIException("Invalid new expression");
    Class lClass = classFor(lName + lNode.mName);
    // The constructed object heads any chain after the call, as in new A().b.
    return lNode.chain(pSup, ((JIParserMethodNode)lNode).call(pSup, null, lClass));
  }

  Class classFor(String pName)
  {
    try
    {
      return mExpr.findClass(pName);
    }
    catch (ClassNotFoundException e)
    {
      throw new JIException(e.getMessage(), e);
    }
  }

  /**
   * Arithmetic on two Integers stays int arithmetic; other numbers go through BigDecimal. "+"
   * with a string operand concatenates; a null operand gives null.
   */
  private Object arithmetic(JIValueSupplier pSup)
  {
    Object lLeft = mLeft.evaluate(pSup);
    Object lRight = mRight.evaluate(pSup);
    Object lRes = pSup.binaryOperation(lLeft, lRight, mType);
    // A null operand with no answer from the supplier gives null, ahead of any string or number
    // handling.
    if (lRes != null || lLeft == null || lRight == null)
      return lRes;
    // Concatenation starts from the left operand's toString, so 1 + "a" gives "1a".
    if (mType == 50 && (lLeft instanceof String || lRight instanceof String))
      return lLeft.toString() + lRight;
    if (lLeft instanceof Integer && lRight instanceof Integer)
    {
      int a = ((Integer)lLeft).intValue(), b = ((Integer)lRight).intValue();
      // Two Integers use int arithmetic: 7 / 2 is 3, and a zero divisor throws
      // ArithmeticException.
      return Integer.valueOf(mType == 40 ? a * b : mType == 41 ? a / b : mType == 42 ? a % b : mType == 50 ? a + b : a - b);
    }
    BigDecimal a = toDecimal(lLeft), b = toDecimal(lRight);
    // Division rounds to 34 significant digits (DECIMAL128), so 1.0 / 3 gives 0.333… instead of
    // the exception an exact divide raises.
    return mType == 40 ? a.multiply(b) : mType == 41 ? a.divide(b, MathContext.DECIMAL128)
      : mType == 42 ? a.remainder(b) : mType == 50 ? a.add(b) : a.subtract(b);
  }

  /**
   * A null operand follows the parser's getNullComparison(): not allowed throws, otherwise the
   * result is false under NULL_COMP_ALLOWED_FALSE and true else. Non-null operands go to the
   * supplier's compareValues; when it has no answer, compareObjects decides.
   */
  private Object compare(JIValueSupplier pSup)
  {
    Object lLeft = mLeft.evaluate(pSup);
    Object lRight = mRight.evaluate(pSup);
    // The null test comes before the supplier, so compareValues never sees null. Under
    // NULL_COMP_ALLOWED_FALSE every operator is false, <> included.
    if (lLeft == null || lRight == null)
    {
      int lRule = mExpr.getNullComparison();
      if (lRule == JIExpr.NULL_COMP_NOT_ALLOWED)
        throw new JIException("Comparison with null not allowed");
      return Boolean.valueOf(lRule != JIExpr.NULL_COMP_ALLOWED_FALSE);
    }
    Boolean lRes = pSup.compareValues(lLeft, lRight, mType);
    if (lRes != null)
      return lRes;
    int c = compareObjects(lLeft, lRight);
    return Boolean.valueOf(mType == 70 ? c == 0 : mType == 71 ? c > 0 : mType == 72 ? c >= 0
      : mType == 73 ? c < 0 : mType == 74 ? c <= 0 : c != 0);
  }

  /**
   * A number against a number or a numeric string compares by value; otherwise compareTo when
   * both are of one class, else the text.
   */
  static int compareObjects(Object pLeft, Object pRight)
  {
    // If either side is a Number, both are read as decimals, so 2 and "2.0" compare equal. A
    // non-numeric side falls through to the tests below.
    if (pLeft instanceof Number || pRight instanceof Number)
    {
      try
      {
        return toDecimal(pLeft).compareTo(toDecimal(pRight));
      }
      catch (NumberFormatException e)
      {
        // not numeric: compare as text below
      }
    }
    // compareTo is used only when pRight is of pLeft's class or a subclass of it, so the cast
    // cannot fail on class.
    if (pLeft instanceof Comparable && pLeft.getClass().isInstance(pRight))
      return ((Comparable)pLeft).compareTo(pRight);
    return pLeft.toString().compareTo(pRight.toString());
  }

  static BigDecimal toDecimal(Object pVal)
  {
    // Trims first, so " 12 " reads as 12. Non-numeric text throws NumberFormatException, which
    // callers take as "not a number".
    return new BigDecimal(pVal.toString().trim());
  }

  static Object element(Object pArray, Object pIndex)
  {
    // The index is truncated to an int, so 1.9 selects element 1.
    int lIdx = toDecimal(pIndex).intValue();
    return pArray instanceof List ? ((List)pArray).get(lIdx) : Array.get(pArray, lIdx);
  }

  /**
   * null is false; a Boolean is itself; a number is true when not zero; other text is true when
   * it reads "true".
   */
  public static boolean convertIntoBoolean(Object pVal)
  {
    if (pVal == null)
      return false;
    if (pVal instanceof Boolean)
      return ((Boolean)pVal).booleanValue();
    try
    {
      // Numeric text counts as a number: "0" and "0.00" are false, "2" is true.
      return toDecimal(pVal).signum() != 0;
    }
    catch (NumberFormatException e)
    {
      // Any other text is true only for "true" in any case; "yes" is false.
      return Boolean.valueOf(pVal.toString().trim()).booleanValue();
    }
  }

  /**
   * The subtree, one node a line ("text [type]"), children indented and marked L, R or P.
   */
  public String toString()
  {
    StringBuffer lBuf = new StringBuffer();
    print(lBuf, "", "");
    return lBuf.toString();
  }

  void print(StringBuffer pBuf, String pIndent, String pMark)
  {
    if (pBuf.length() > 0)
      pBuf.append('\n');
    pBuf.append(pIndent).append(pMark).append(mName).append(" [").append(mType).append(']');
    if (mLeft != null)
      mLeft.print(pBuf, pIndent + "  ", "L: ");
    if (mRight != null)
      mRight.print(pBuf, pIndent + "  ", "R: ");
  }
}
