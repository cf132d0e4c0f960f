/*
 * Marshals application modules for the EJB remote layer by wrapping each one in a
 * NestedApplicationModuleImpl that is cached per module and registered as a marshalled object.
 * adjustMarshalApplicationModule turns a module result into a full-reference response that carries
 * the wrapper's index and the original response. unMarshal resolves one request operation back to
 * the wrapper by source id, and removeObject drops the object from the cache as well.
 */
package oracle.jbo.server.remote.ejb;

import com.sun.java.util.collections.HashMap;

import oracle.jbo.common.SvcMsgRequestParams;
import oracle.jbo.common.SvcMsgResponseFullRef;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.remote.ObjectMarshallerImpl;
import oracle.svcmsg.ResponseValues;

public class EJBObjectMarshallerImpl extends ObjectMarshallerImpl {
  /**
   * Maps each module to its wrapper and is created lazily by getMap, so marshalling the same
   * module again reuses its wrapper.
   */
  private HashMap mAppModules;
  protected  ResponseValues adjustMarshalApplicationModule(ApplicationModuleImpl pAppModuleImpl,
                                                           ResponseValues pInput) {
    ResponseValues returnValues= pInput;
    Object appModuleObject= null;
    // A null module leaves the input response unchanged.
    if(pAppModuleImpl != null) {
      NestedApplicationModuleImpl nestedApp= (NestedApplicationModuleImpl)getMap().get(pAppModuleImpl);
      if(nestedApp == null) {
        nestedApp= new NestedApplicationModuleImpl();
        nestedApp.setAdaptee(pAppModuleImpl);
        nestedApp.setMarshaller(this);
        nestedApp.setSvcMsgManager(getSvcMsgManager());
        getMap().put(pAppModuleImpl, nestedApp);
      }
      // The index from addObject becomes the response's only int value, and the original response
      // rides along as its only object value.
      int index= addObject(nestedApp);
      // return response as an object
      returnValues= 
        new SvcMsgResponseFullRef(4339, 
                                  getSvcMsgManager().getRequestName());
      returnValues.setIntValues(new int[] { index });
      Object[] objectValues= { pInput };
      returnValues.setObjectValues(objectValues);
    }
    return returnValues;
  }
  private HashMap getMap() {
    if(mAppModules == null){
      mAppModules= new HashMap();
    }
    return mAppModules;
  }
  
  /**
   * Retrieves the object corresponding
   * to the provided sourceId. If the object
   * needs custom deserialization to get that object
   * the deserialzation will be performed.
   */
  public Object unMarshal(Object data){      
    
    if(data instanceof SvcMsgRequestParams) {
      SvcMsgRequestParams params= (SvcMsgRequestParams)data;
      int operation= params.getOperation();
      switch (operation) {
        case 235 :
          return getObject(params.getSourceId(), 
                           NestedApplicationModuleImpl.class);
      }
    }
    return super.unMarshal(data);
  }
  public void removeObject(Object pObject) {
    super.removeObject(pObject);
    getMap().remove(pObject);
  }
}
