/*
 * On the CORBA path, when an application module is marshalled, it is wrapped in a new exported
 * remote servant through the owner's home. That servant shares this marshaller and its piggyback
 * manager, and its IOR string is appended as one extra object value.
 */
package oracle.jbo.server.remote.corba;

import oracle.jbo.JboException;
import oracle.jbo.common.remote.corba.RemoteApplicationModule;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.svcmsg.ResponseValues;

public class CorbaObjectMarshallerImpl extends ObjectMarshallerImpl {
  private RemoteApplicationModuleImpl mOwner;

  public CorbaObjectMarshallerImpl(RemoteApplicationModuleImpl owner) {
    mOwner = owner;
  }
  
  protected ResponseValues adjustMarshalApplicationModule(ApplicationModuleImpl pAm, ResponseValues values) {
    try {
      RemoteApplicationModule remoteAM = mOwner.getHome().createRemoteApplicationModule(pAm, getSvcMsgManager(), this);
      
      Object[] oldObjectValues = values.getObjectValues();
      // The array grows by one, so three existing values become four, with the IOR at index 3.
      Object[] newObjectValues = new Object[oldObjectValues.length+1];
      System.arraycopy(oldObjectValues,0,newObjectValues,0,oldObjectValues.length);
      newObjectValues[oldObjectValues.length] = mOwner.getHome().createIOR(remoteAM);

      values.setObjectValues(newObjectValues);
      return values;
    } catch(Exception e) {
      // Any failure in creating, exporting or encoding the servant is wrapped in a JboException.
      throw new JboException(e);
    }    
  }

}
