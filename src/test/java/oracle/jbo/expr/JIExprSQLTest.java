/*
 * Parses SQL-style boolean conditions into a node tree once and evaluates that tree against
 * several rows, each a map of column values; parse, eval and Row are also used by the operator
 * tests.
 */
package oracle.jbo.expr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.HashMap;
import org.junit.Test;

/** A WHERE-like condition parsed by JIExprSQL and evaluated against rows, as RowQualifier does. */
public class JIExprSQLTest
{
  /** Stands in for a row: values by name, equality by equals(), LIKE with % as ".*". */
  static class Row extends HashMap implements JIValueSupplier
  {
    /**
     * Takes names and values alternately, so pairs must come in twos; an odd count makes the last
     * value read past the end of the array.
     */
    Row(Object... pairs)
    {
      for (int i = 0; i < pairs.length; i += 2)
        put(pairs[i], pairs[i + 1]);
    }

    /**
     * An unknown column throws a syntax error instead of answering null, so a column held with a
     * null value still answers null.
     */
    public Object getVariableVal(String name)
    {
      if (!containsKey(name))
        throw new JISyntaxError("Variable " + name + " not recognized");
      return get(name);
    }

    /**
     * Field reads and writes are not served by this row and throw if the evaluator asks for them.
     */
    public Object getFieldVal(Object base, String fieldName) { throw new UnsupportedOperationException(); }
    public Object getLiteralFieldVal(Object base, String fieldName) { throw new UnsupportedOperationException(); }
    public void setVariableVal(String name, Object value) { throw new UnsupportedOperationException(); }
    public void setFieldVal(Object base, String fieldName, Object value) { throw new UnsupportedOperationException(); }
    public void setLiteralFieldVal(Object base, String fieldName, Object value) { throw new UnsupportedOperationException(); }
    public Object unaryOperation(Object base, int oper) { return null; }
    public Object binaryOperation(Object leftObj, Object rightObj, int op) { return null; }

    public Boolean compareValues(Object leftObj, Object rightObj, int op)
    {
      // Only operator codes 70 and 75 are answered, by equals() and by its negation; any other
      // code gets null. equals() is called on the left value, so a null left value throws here.
      return op == 70 ? Boolean.valueOf(leftObj.equals(rightObj)) : op == 75 ? Boolean.valueOf(!leftObj.equals(rightObj)) : null;
    }

    public boolean isRegExpMatch(String target, String pattern)
    {
      // Each % becomes .* and the whole target must match; other regular-expression characters in
      // the pattern keep their regex meaning, and null on either side never matches.
      return target != null && pattern != null && target.matches(pattern.replaceAll("%", ".*"));
    }

    public void print(String str) { System.out.print(str); }
    public void println(String str) { System.out.println(str); }
  }

  /**
   * Reads one boolean expression from a line reader over the text; noMoreTokenCheck afterwards
   * turns any token left after it into an error.
   */
  static JIParserNode parse(JIExpr expr, String cond)
  {
    expr.setInStream(new LineNumberReader(new StringReader(cond)));
    expr.setContinueRead(true);
    JIParserNode node = expr.getBooleanExpr();
    expr.noMoreTokenCheck();
    return node;
  }

  static boolean eval(String cond, Row row)
  {
    return JIParserNode.convertIntoBoolean(parse(new JIExprSQL(), cond).evaluate(row));
  }

  @Test
  public void conditionOnRows()
  {
    // SMITH passes with 1500 over 1000 and the name matching S%, though DEPTNO is 20; KING passes
    // by DEPTNO 10; JONES fails both alternatives; SCOTT fails SAL > 1000.
    JIParserNode node = parse(new JIExprSQL(), "SAL > 1000 AND (DEPTNO = 10 OR ENAME LIKE 'S%')");
    assertTrue(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 1500, "DEPTNO", 20, "ENAME", "SMITH"))));
    assertTrue(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 5000, "DEPTNO", 10, "ENAME", "KING"))));
    assertFalse(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 2975, "DEPTNO", 20, "ENAME", "JONES"))));
    assertFalse(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 800, "DEPTNO", 10, "ENAME", "SCOTT"))));
  }

  @Test
  public void conditionOverSeveralLines()
  {
    // A newline between terms reads like a space.
    JIParserNode node = parse(new JIExprSQL(), "SAL > 1000\nAND DEPTNO = 10");
    assertTrue(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 5000, "DEPTNO", 10))));
    assertFalse(JIParserNode.convertIntoBoolean(node.evaluate(new Row("SAL", 5000, "DEPTNO", 20))));
  }

  @Test(expected = JISyntaxError.class)
  public void malformedCondition()
  {
    // Two terms with no operator between them leave a token after the expression, which the final
    // check rejects.
    parse(new JIExprSQL(), "SAL > 1000 DEPTNO");
  }
}
