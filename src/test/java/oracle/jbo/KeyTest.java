/*
 * Builds keys from value arrays and checks that equality and hash code follow the values, that a
 * plain null equals a typed null value, and that the string form read back through attribute
 * definitions restores the values and, only when asked for, the row handle and signature.
 */
package oracle.jbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Types;
import oracle.jbo.domain.NullValue;
import org.junit.Test;

/** Key equality and the string form passivation writes and activation reads back. */
public class KeyTest
{
  /**
   * A proxy attribute definition that answers getJavaType with the given class and null for every
   * other method; reading a key string back relies on that type alone here.
   */
  private static AttributeDef def(Class type)
  {
    return (AttributeDef) Proxy.newProxyInstance(KeyTest.class.getClassLoader(),
        new Class[] { AttributeDef.class }, (p, m, a) -> m.getName().equals("getJavaType") ? type : null);
  }

  @Test
  public void equalityOverValues()
  {
    Key k = new Key(new Object[] { 10, "a" });
    assertEquals(k, new Key(new Object[] { 10, "a" }));
    assertEquals(k.hashCode(), new Key(new Object[] { 10, "a" }).hashCode());
    assertFalse(k.equals(new Key(new Object[] { 10, "b" })));
    // A plain null and a typed null value count as the same key value.
    assertEquals(new Key(new Object[] { null }), new Key(new Object[] { new NullValue(Types.INTEGER) }));
    // A key of only null values is null, of either kind; one holding real values is not.
    assertTrue(new Key(new Object[] { new NullValue(Types.INTEGER), null }).isNull());
    assertFalse(k.isNull());
  }

  @Test
  public void stringRoundTrip()
  {
    AttributeDef[] defs = { def(Integer.class), def(String.class), def(BigDecimal.class), def(String.class) };
    // The values carry a comma and quotes in text, a decimal with a trailing zero and a null,
    // which the string form must bring back; 42 and 99L come back as row handle and signature.
    Key k = new Key(new Object[] { 7, "x, \"y\"", new BigDecimal("2.50"), null }, 42, 99L);
    Key back = new Key(k.toStringFormat(false), defs);
    assertEquals(k, back);
    assertEquals(Integer.valueOf(7), back.getAttribute(0));
    assertNull(back.getAttribute(3));
    // Written without the flag, the string form leaves out the row handle, so it reads back as
    // null.
    assertNull(back.getRowHandle());
    back = new Key(k.toStringFormat(true), defs);
    assertEquals(k, back);
    assertEquals(42, back.getRowHandle());
    assertEquals(99L, back.getSignature());
  }
}
