package oracle.jbo.expr;

import static oracle.jbo.expr.JIExprSQLTest.eval;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The operators' rules: nulls, number against string, LIKE, arithmetic, NOT and binds. */
public class JIParserNodeTest
{
  @Test
  public void operatorRules()
  {
    // The entry named "1" (1000) backs the binds checked last; with SAL 1500 both hold.
    JIExprSQLTest.Row row = new JIExprSQLTest.Row("SAL", 1500, "COMM", null, "ENAME", "SMITH", "1", 1000);
    // SQL: a comparison with null is false (NULL_COMP_ALLOWED_FALSE)
    assertFalse(eval("COMM = NULL", row));
    assertFalse(eval("COMM <> 5", row));
    assertTrue(eval("NOT (COMM > 5)", row));
    // Java dialect does not allow null comparisons
    try
    {
      JIExprSQLTest.parse(new JIExprJava(), "COMM == 5").evaluate(row);
      fail();
    }
    catch (JIException e)
    {
    }
    // a number against a numeric string compares by value, strings by text
    assertTrue(eval("SAL > '900'", row));
    assertTrue(eval("ENAME > 'KING' and ENAME <= 'SMITH'", row));
    assertFalse(eval("SAL = 1000", row));
    assertTrue(eval("ENAME like 'SM%' AND NOT (ENAME LIKE 'J%')", row));
    // 1500 * 2 - 1000 = 2000, and 1500 % 7 = 2 since 7 * 214 = 1498.
    assertTrue(eval("SAL * 2 - 1000 = 2000 AND -SAL < 0 AND SAL % 7 = 2", row));
    assertTrue(eval("SAL > ? AND SAL > :1", row));
  }
}
