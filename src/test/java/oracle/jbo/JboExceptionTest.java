/*
 * Checks how framework exceptions build their text: a bundle message id becomes the error code and
 * a "JBO-id: " prefix before the text filled with the arguments, while a wrapped exception takes
 * the wrapped one's message and keeps it among its details or as its cause.
 */
package oracle.jbo;

import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JboExceptionTest
{
  @Test
  public void messageHasCodeAndFilledInText()
  {
    // The single argument fills the message's placeholder with the view object name.
    JboException e = new JboException(CSMessageBundle.class, "25052", new Object[] {"DeptView1"});
    assertEquals("25052", e.getErrorCode());
    assertEquals("JBO-25052: View object DeptView1 has no key attributes and cannot be activated",
                 e.getMessage());
    // the object type code is shown by name
    assertEquals("JBO-25002: Invalid view object name 1Dept",
                 new InvalidObjNameException(111, "1Dept").getMessage());
  }

  @Test
  public void wrappedAndDetailExceptions()
  {
    SQLException sqle = new SQLException("ORA-00942: table or view does not exist");
    JboException wrap = new JboException(sqle);
    assertEquals("ORA-00942: table or view does not exist", wrap.getMessage());
    assertSame(sqle, wrap.getDetails()[0]);

    // The statement text fills the message, and the SQL exception is kept as the cause.
    SQLStmtException st = new SQLStmtException(CSMessageBundle.class, "27122", "select * from emp", sqle);
    assertEquals("JBO-27122: Failed to prepare the statement: select * from emp", st.getMessage());
    assertSame(sqle, st.getCause());
  }
}
