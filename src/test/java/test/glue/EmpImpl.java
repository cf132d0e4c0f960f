package test.glue;

import oracle.jbo.server.EntityImpl;

/** Entity row class with typed accessors; no accessor for Sal, no setter for Empno, so the glue switches have holes. */
public class EmpImpl extends EntityImpl
{
  /**
   * Attribute indexes: 0 Empno, 1 Ename, 3 Deptno. Index 2, Sal, has no accessor here.
   */
  public Integer getEmpno() { return (Integer) getAttributeInternal(0); }

  public String getEname() { return (String) getAttributeInternal(1); }

  /**
   * Ename is stored upper-cased. null is stored as null.
   */
  public void setEname(String value) { setAttributeInternal(1, value == null ? null : value.toUpperCase()); }

  public Integer getDeptno() { return (Integer) getAttributeInternal(3); }

  public void setDeptno(Integer value) { setAttributeInternal(3, value); }
}
