package oracle.jbo.server.ejb.cmp;

import oracle.aurora.ejb.persistence.BeanIdentifier;
import oracle.jbo.server.ApplicationModuleImpl;

/**
 * Identifies the EJB bean associated with an Entity Object reference by its
 * owning application module, primary key, handle and view object id.
 */
public class BeanIdentifierImpl implements BeanIdentifier
{
  private ApplicationModuleImpl mOwningTxn;
  private Object mPk;
  private Object mHandle;
  private long mVoId;
  
  /**
   * All four values are stored as given and never changed afterwards; null is not checked here.
   */
  public BeanIdentifierImpl(ApplicationModuleImpl pOwningTxn, Object pPk, Object pHandle, long pVoId)
  {
      mOwningTxn =  pOwningTxn;
      mPk = pPk;
      mHandle = pHandle;
      mVoId = pVoId;
  }

  public Object getPrimaryKey()
  {
    return mPk;
  }

  public ApplicationModuleImpl getOwningTxn()
  {
    return mOwningTxn;
  }

  public Object getHandle()
  {
    return mHandle;
  }

  public long getViewObjectId() {
    return mVoId;
  }

  public String toString()
  {
      // Throws NullPointerException when the primary key is null; the view object id is printed as
      // a plain number.
      return new StringBuffer("[PK=").append(mPk.toString())
             .append(",ViewId=").append(mVoId)
      .append("]").toString();
  }
}
