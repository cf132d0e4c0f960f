package test.glue;

import java.math.BigDecimal;

import oracle.jbo.server.ViewRowImpl;

/** View row class with a typed salary accessor; a salary written through it is doubled. */
public class EmpViewRowImpl extends ViewRowImpl
{
  public BigDecimal getSal() { return (BigDecimal) getAttributeInternal(2); }

  /**
   * Doubled: 450 is stored as 900. A null value throws NullPointerException.
   */
  public void setSal(BigDecimal value) { setAttributeInternal(2, value.add(value)); }
}
