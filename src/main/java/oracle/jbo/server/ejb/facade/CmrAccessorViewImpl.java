package oracle.jbo.server.ejb.facade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.ViewLinkImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;

/**
 * View object whose rows come from invoking a CMR accessor method on the master row's EJB local
 * object.
 */
public class CmrAccessorViewImpl extends FinderViewImpl
{
  private EJBLocalHome mEjbLocalHome;
  /**
   * Looked up from the class of the first bean seen and reused afterwards, so every later bean is
   * assumed to share that method.
   */
  private Method mCmrAccessorMethod;
  private String mCmrAccessorName;
  
  protected EJBLocalHome getEJBLocalHome()
  {
    return mEjbLocalHome;
  }

  protected void setEJBLocalHome(EJBLocalHome ejbLocalHome)
  {
    mEjbLocalHome = ejbLocalHome;
  }
    
  void setCmrAccessorName(String accessorName)
  {
    mCmrAccessorName = accessorName;
  }
  
  void initEJBAccessor(EJBLocalObject ejb)
  {
    if (mCmrAccessorMethod == null) 
    {
        // Look up the no-argument CMR accessor method on the ejb object once
        try
        {
            mCmrAccessorMethod = ejb.getClass().getMethod(mCmrAccessorName);
        }
        catch (NoSuchMethodException e)
        {
            throw new JboException(e);
        }
    }
  }
  
  /**
   * Returns null if the master row has no bean. For a view row, entity 0 must be an
   * EntityFacadeImpl or a ClassCastException is thrown.
   */
  protected Object invokeEJBAccessor(Row masterRow) 
  {
    EJBLocalObject ejb = null;
    if (masterRow instanceof EntityFacadeImpl) 
    {
      ejb = ((EntityFacadeImpl)masterRow).getEJBLocalObject();
    }
    else if (masterRow instanceof ViewRowImpl) 
    {
      ejb = ((EntityFacadeImpl)((ViewRowImpl)masterRow).getEntity(0)).getEJBLocalObject();
    }
    if (ejb == null) return null;
    initEJBAccessor(ejb);
    try
    {
        return mCmrAccessorMethod.invoke(ejb);
    }
    catch (InvocationTargetException e)
    {
        throw new JboException(e.getTargetException());
    }
    catch (Exception e)
    {
        throw new JboException(e);
    }
  }

  /**
   * see the parent's JavaDoc.<br>
   */
  protected Collection findFromEJBBean(Object qc, Object[] params, int mode)
  {
    VOForCmrAccessorUserData userData = (VOForCmrAccessorUserData) getFinderUserData(qc);
    
    // No accessor name yet: derive it from the association of a view link
    // whose destination is this VO
    if (mCmrAccessorName == null) 
    {
      AssociationDefImpl association = null;
      // When several view links have this view object as destination, the last one wins.
      for (int i = 0; i < mAssocRefs.size(); i++)
      {
        ViewLinkImpl vl = (ViewLinkImpl) mAssocRefs.get(i);
        // This VO is the destination of the association
        if (vl.getDestination() == this) 
        {
          association = (AssociationDefImpl) vl.getSourceAccessor();
          if (association == null)
          {
            final AssociationDefImpl[] accessors =
              vl.getViewLinkDef().getEntityAssociation().getAccessors();
            // Without a source accessor, the index picks the association end opposite this view
            // object.
            association = 
               (this == vl.getSource())? accessors[1] : accessors[0];
          }
        }
      }
      if (association != null)
      {
        setCmrAccessorName(((CmrAccessorDefImpl)association).getCmrAccessorName());
      }
    }
    // userData is null if initQueryCollection did not set it, which gives a NullPointerException
    // here.
    Object result = invokeEJBAccessor(userData.getMasterRow());
    
    // handle the case where the accessor returns a simple ejb bean instead
    // of a collection
    if (result != null && (!(result instanceof Collection))) {
      // A single-valued CMR result is wrapped so callers always get a Collection; a null result
      // stays null.
      ArrayList collectionOfOne = new ArrayList(1);
      collectionOfOne.add(result);
      result = collectionOfOne;
    }
    return (Collection) result;
  }

  /**
   * Called when there is a need to create a userData object. Subclasses should
   * override this method if they want to use their own subclass of UserData.
   */
  protected VOForEntityBeanUserData createFinderUserData() 
  {
    return new VOForCmrAccessorUserData();
  }
    
  public ViewRowSetImpl getDefaultRowSet()
  {
    if (mViewRowSet == null)
    {
      // Double-checked creation makes all threads get the same default row set.
      synchronized (getSyncLock())
      {
        if (mViewRowSet == null)
        {
          CmrAccessorViewRowSet rs = new CmrAccessorViewRowSet(this, null, true);
          rs.setRangeSize(-1);
          mViewRowSet = rs;
        }
      }
    }
    return mViewRowSet;
  }
}
