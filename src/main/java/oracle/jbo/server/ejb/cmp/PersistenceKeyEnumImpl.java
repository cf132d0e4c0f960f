/*
 * Walks a view object's rows and returns each row's persistence key, running the query on first
 * use. hasMoreElements reads one row ahead into mNext, and nextElement uses that cached row or
 * fetches a new one, so interleaved calls skip no rows.
 */
package oracle.jbo.server.ejb.cmp;

import java.util.Enumeration;

import oracle.jbo.Row;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.EJBEntityImpl;
import oracle.jbo.server.ViewObjectImpl;

/**
 * Enumeration over the rows of a view object, returning the persistence key
 * of each row.
 */
public class PersistenceKeyEnumImpl implements Enumeration
{
  ViewObjectImpl mVo;
  ApplicationModuleImpl mAm;
  /**
   * One-row lookahead; null means no row is cached.
   */
  Row mNext;

  public PersistenceKeyEnumImpl(ViewObjectImpl pVo, ApplicationModuleImpl pAm) 
  {
    mVo = pVo;
    mAm = pAm;
  }
  
  public boolean hasMoreElements()
  {
    ensureExecuted();
    if (mNext == null)
      peek();
    return mNext != null;
  }

  public Object nextElement()
  {
    ensureExecuted();
    return getNext().getPersistenceKey();
  }
  
  private void peek()
  {
    mNext = mVo.next();
  }
  
  private EJBEntityImpl getNext()
  {
    Row next;
    if (mNext != null)
      next = mNext;
    else
      next = mVo.next();
    
    // Cleared so the next call reads a fresh row instead of returning this one again.
    mNext = null;
    // A null row past the end also fails this instanceof check.
    Diagnostic.ASSERT(next instanceof EJBEntityImpl, "Invalid type");
    return (EJBEntityImpl)next;
  }
  
  private void ensureExecuted()
  {
    if (!mVo.getDefaultRowSet().isExecuted())
      mVo.executeQuery();
  }
  
}
