package oracle.jbo.server;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.JboException;
import oracle.jbo.NoDefException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.expr.JIExprSQL;
import oracle.jbo.expr.JIParserNode;
import oracle.jbo.expr.JISyntaxError;
import oracle.jbo.expr.JIValueSupplier;

/**
 * Evaluates a WHERE clause in memory against view rows. Numeric variables are one-based bind
 * positions, and other variables are attribute names.
 */
public class RowQualifier {
  private String mWhereClause;

  private JIExprSQL mWhereExpr;

  private JIParserNode mParsedExpr;

  private String mPatternStr;

  private Pattern mPattern;

  public RowQualifier(ViewObjectImpl vo) {
    StringBuffer whereClauseBuff = new StringBuffer(50);
    vo.buildWhereClause(whereClauseBuff, vo.getWhereClauseParams().length);
    if (whereClauseBuff.length() > 0)
      setWhereClause(whereClauseBuff.toString());
  }

  public RowQualifier(String clause) {
    setWhereClause(clause);
  }

  public String getWhereClause() {
    return mWhereClause;
  }

  public void setWhereClause(String whereClause) {
    mWhereClause = whereClause;
    // Only an upper-case-insensitive leading " WHERE " with surrounding spaces is stripped; "WHERE
    // x" is left unchanged. The clause must not be null.
    if (mWhereClause.toUpperCase().startsWith(" WHERE ")) {
      mWhereClause = mWhereClause.substring(" WHERE ".length());
    }
    // reinitialize the expr object
    StringReader sr = new StringReader(mWhereClause);
    mWhereExpr = new JIExprSQL(new LineNumberReader(sr));
    mWhereExpr.setContinueRead(true);

    // Cached parse and pattern results belong to the previous clause, so they are cleared here.
    mParsedExpr = null;
    mPatternStr = null;
    mPattern = null;
  }

  public JIParserNode getParsedExpr() {
    // The parse happens once, on first use, and the result is reused for each row until the clause
    // changes.
    if (mParsedExpr == null && mWhereExpr != null) {
      mParsedExpr = mWhereExpr.getBooleanExpr();
      // make sure that the reading stops at eof
      mWhereExpr.noMoreTokenCheck();
    }
    return mParsedExpr;
  }

  public Object getBindValue(QueryCollection qc, String bindName) {
    // bind names are one-based positions into the row filter's parameters
    Object value = null;
    // Example: bind name "2" reads getParamValues()[1]. A non-numeric name throws
    // NumberFormatException.
    int posIndex = (new Integer(bindName)).intValue();
    value = qc.getRowFilter().getParamValues()[posIndex - 1];
    return value;
  }

  public boolean rowQualifies(ViewRowImpl row) {
    // An empty clause, or a constructor that found no where clause, lets every row qualify.
    if (getParsedExpr() == null) {
      return true;
    }
    return JIParserNode.convertIntoBoolean(mParsedExpr.evaluate(new RowValueSupplier(row, this)));
  }

  Pattern getCompiledPattern(String aReg) {
    // Only the most recent pattern is cached. Alternating between two LIKE patterns recompiles
    // each time. Every % becomes ".*", for example "A%B" becomes "A.*B", every _ matches one
    // character, and all other characters match themselves literally.
    if (mPattern == null || mPatternStr.compareTo(aReg) != 0) {
      mPatternStr = aReg;
      mPattern = Pattern.compile(toLikeRegex(aReg));
    }
    return mPattern;
  }

  private String toLikeRegex(String aReg) {
    StringBuffer regex = new StringBuffer();
    StringBuffer literal = new StringBuffer();
    for (int i = 0; i < aReg.length(); i++) {
      char ch = aReg.charAt(i);
      if (ch == '%' || ch == '_') {
        if (literal.length() > 0) {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append(ch == '%' ? anyThing : ".");
      } else {
        literal.append(ch);
      }
    }
    if (literal.length() > 0) {
      regex.append(Pattern.quote(literal.toString()));
    }
    return regex.toString();
  }

  class RowValueSupplier implements JIValueSupplier {
    private ViewRowImpl mRow;

    private RowQualifier mRowQualifier;

    RowValueSupplier(ViewRowImpl row, RowQualifier rowQualifier) {
      mRow = row;
      mRowQualifier = rowQualifier;
    }

    public Object getVariableVal(String variableName) {
      // variable names can be attr names or bind-values
      char c = variableName.charAt(0);
      // A leading digit marks a bind position. Anything else is treated as an attribute, and an
      // unknown name is reported as a syntax error.
      if (c >= '0' && c <= '9') { //bind value
        return getBindValue(mRow.getQueryCollection(), variableName);

      } else { //must be attribute name
        try {
          return mRow.getAttribute(variableName);
        } catch (NoDefException e) {
          throw new JISyntaxError("Variable " + variableName + " not recognized");
        }
      }
    }

    public Object getFieldVal(Object base, String fieldName) {
      throw new JboException("getFieldVal not supported");
    }

    public Object getLiteralFieldVal(Object base, String fieldName) {
      throw new JboException("getLiteralFieldVal not supported");
    }

    public void setVariableVal(String variableName, Object value) {
      throw new JboException("setVariableVal not supported");
    }

    public void setFieldVal(Object base, String fieldName, Object value) {
      throw new JboException("setFieldVal not supported");
    }

    public void setLiteralFieldVal(Object base, String fieldName, Object value) {
      throw new JboException("setLiteralFieldVal not supported");
    }

    /**
     * Unary operations are not evaluated; always returns null.
     */
    public Object unaryOperation(Object base, int oper) {
      return null;
    }

    /**
     * Binary operations are not evaluated; always returns null.
     */
    public Object binaryOperation(Object leftObj, Object rightObj, int op) {
      return null;
    }

    /**
     * Compare the two given objects according to the specified operator,
     * using equals() for equality and the left object's compareTo()
     * otherwise.
     *
     * @param leftObj  left side object
     * @param rightObj  right side object
     * @param op  operator code
     *
     * @throws JboException if the compareTo invocation fails.
     */
    public Boolean compareValues(Object leftObj, Object rightObj, int op) {
      // Operator codes: 70 is equal and 75 is not equal. Both call leftObj.equals, so a null left
      // operand throws.
      if (op == 70) { // equal
        return new Boolean(leftObj.equals(rightObj));
      }
      if (op == 75) { // not equal
        return new Boolean(!leftObj.equals(rightObj));
      }

      // An exact compareTo(leftClass) is tried first, then compareTo(superclass). When the right
      // operand has a different type, it is converted to the left operand's class before the call.
      Method compareMethod = JboNameUtil.findMethod(leftObj.getClass(), "compareTo", new Class[] { leftObj.getClass() }, Object.class);

      if (compareMethod == null) { //try again with left objects super class
        compareMethod = JboNameUtil.findMethod(leftObj.getClass(), "compareTo", new Class[] { leftObj.getClass().getSuperclass() }, Object.class);
      }

      if (compareMethod != null) {
        Class[] cm = compareMethod.getParameterTypes();
        Object secondParamObj = null;
        boolean hasParam = cm.length > 0 ? true : false;
        if (hasParam && !rightObj.getClass().equals(cm[0])) { //right object is different
          secondParamObj = TypeFactory.getInstance(leftObj.getClass(), rightObj);
        } else {
          secondParamObj = rightObj;
        }

        try {
          // call left.compareTo(right)
          Object result = compareMethod.invoke(leftObj, secondParamObj);
          Diagnostic.println(" compareTo: " + result.getClass().getName() + " " + result.toString());
          // The result is parsed from its string form, so any numeric return type works.
          int intValue = (new Integer(result.toString())).intValue();

          if (op == 71) { // greater than
            return new Boolean(intValue > 0);
          }
          if (op == 72) { // greater or equal
            return new Boolean(intValue >= 0);
          }
          if (op == 73) { // less than
            return new Boolean(intValue < 0);
          }
          if (op == 74) { // less or equal
            return new Boolean(intValue <= 0);
          }

        } catch (Exception e) {
          throw new JboException("compareValues not supported");
        }
      }
      // Returned for operator codes other than 70 to 75, and when no compareTo method can be
      // found.
      return null;
    }

    /**
     * Determine whether the target string matches the pattern string.
     * Returns false if either is null.
     */
    public boolean isRegExpMatch(String target, String pattern) {
      if (target != null && pattern != null) {
        //replace percent (%) with ".*" to work with java.util.regex.Pattern
        Pattern p = getCompiledPattern(pattern);
        Matcher m = p.matcher(target);
        return m.matches();
      }
      return false;
    }

    public void print(String str) {
      if (Diagnostic.isOn()) {
        Diagnostic.print(str);
      }
    }

    public void println(String str) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(str);
      }
    }
  }

  /**
   * This field initializer runs before either constructor body, so it is set before setWhereClause
   * or any pattern compile.
   */
  private String anyThing = ".*";
}
