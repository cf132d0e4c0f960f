package test.hr;

import oracle.jbo.AttributeList;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.SequenceImpl;

/** A department keyed from the database sequence DEPT_SEQ when it is created. */
public class SeqDeptImpl extends EntityImpl
{
  protected void create(AttributeList attrs)
  {
    super.create(attrs);
    // Set after super.create, so the sequence value replaces whatever create gave Deptno.
    setAttribute("Deptno", new SequenceImpl("DEPT_SEQ", getDBTransaction()).getSequenceNumber());
  }
}
