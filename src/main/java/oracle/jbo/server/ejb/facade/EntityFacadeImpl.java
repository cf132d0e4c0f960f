package oracle.jbo.server.ejb.facade;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

import oracle.jbo.AttributeDef;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.TransactionEvent;

public abstract class EntityFacadeImpl extends EntityImpl
{

  protected EJBLocalObject mEJBLocalObject;

  static Class csMessageBundleClass;
  
  static Class loadClass(String className) 
  { 
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }  
  } 

  
  protected abstract void mergeBeanAttributes() throws Exception;  

  protected EJBLocalObject getEJBLocalObject()
  {
    return mEJBLocalObject;
  }
  
  protected void setEJBLocalObject(EJBLocalObject obj)
  {
    mEJBLocalObject = obj;
  }
  
  
  public boolean isAttributeUpdateable(int attrIndex)
  {
    AttributeDef attrDef = getEntityDef().getAttributeDef(attrIndex);  
    // Post states 1 and 2 are the states in which the primary key is locked by this method and by
    // setAttribute.
    byte fState = getPostState();
    // primary key attributes cannot be changed once the row is in post state 1 or 2
    if (fState == 1 || fState == 2)
    {
      if (attrDef.isPrimaryKey())
      {
        return false;
      }
    }
    return super.isAttributeUpdateable(attrIndex);
  }
    
  public void setAttribute(int attrIndex, Object value)
  {
    AttributeDef attrDef = getEntityDef().getAttributeDef(attrIndex);  
    byte fState = getPostState();
    if (fState == 1 || fState == 2)
    {
      if (attrDef.isPrimaryKey())
      {
         // Error 25308 comes from the resource bundle loaded on first use and carries the entity
         // definition name as its argument.
         throw new InvalidOperException(csMessageBundleClass == null ? 
                      csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : 
                      csMessageBundleClass, 
                      "25308",
                      new Object[]{getEntityDef().getName()});
      }
    }
    super.setAttribute(attrIndex, value);
  }
  
  protected void doSelect(boolean lockOnly)
  {
    EJBLocalObject ejb; 
    try
    {
      // find the bean if it hasn't been found yet
      if (getEJBLocalObject() == null) 
      {
        // Throws ClassCastException if the entity cache is not an EntityFacadeCollImpl.
        ejb = ((EntityFacadeCollImpl) getEntityCache()).findBeanByPrimaryKey(getPrimaryKey());
        // if no bean found throw RowNotFoundException
        if (ejb == null)
        {
          throw new RowNotFoundException(true, getEntityDef().getName(), getPrimaryKey());
        }
        setEJBLocalObject(ejb);
      }
      // If we are doing a select for update assume we have the bean already so just mark
      // this clients row as being locked but don't populate from the bean again
      if (lockOnly) 
      {
        // Assumes the bean is already loaded, so only the lock flag changes and row values are not
        // refreshed.
        setLocked(true);
      }
      else // if normal select merge bean state onto row
      {
        populateFromBean();
      }
    }
    catch (JboException e)
    {
      throw e;
    }
    catch (FinderException e)
    {
      // A FinderException is reported as a missing row, the same as a null result.
      throw new RowNotFoundException(true, getEntityDef().getName(), getPrimaryKey());
    }
    catch (Exception ex) 
    {
      throw new JboException(ex);
    }
  }
  
  protected abstract void populateFromBean() throws Exception;
  
  public abstract void updateBean(EJBLocalObject ejb) throws Exception;
  
  protected void doDML(int operation, TransactionEvent e)
  {
    // already posted: nothing to do
    if (isPostedToDB()) return;
    EJBLocalObject ejb;
    
    switch (operation)
    {
    case DML_INSERT:
      // createBean runs initEJBHome first, so the home is resolved from the entity definition if
      // it is not set yet.
      ejb = ((EntityFacadeCollImpl) getEntityCache()).createBean(this);
      // Need to set remote object on entity before we copy values over
      setEJBLocalObject(ejb);
      // don't post twice
      setPostedToDB(true);
      try
      {
        // copy row values onto bean attributes
        mergeBeanAttributes();
        // update the bean with the new values
        updateBean(ejb);
      }
     catch (JboException ex)
      {
          throw ex;
      }
      catch (Exception ex)
      {
          throw new JboException(ex);
      }
      break;
    case DML_UPDATE:
      try
      {
        // If the bean was never found by doSelect, the local object is null here and updateBean
        // receives null.
        updateBean(getEJBLocalObject());
        setPostedToDB(true);
      }
      catch (JboException ex)
      {
          throw ex;
      }
      catch (Exception ex) 
      {
          throw new JboException(ex);
      }
      break;
    case DML_DELETE:
      try
      {
        // Throws NullPointerException if no bean was ever attached to this row.
        getEJBLocalObject().remove();
        setPostedToDB(true);
      }
      catch (JboException ex)
      {
          throw ex;
      }
      catch (Exception ex) 
      {
          throw new JboException(ex);
      }
      break;
    default:
      break;
    }    
   }
   
  public Object getAttributeInternal(int attrIndex)
  {
    return super.getAttributeInternal(attrIndex);
  }
   
}
