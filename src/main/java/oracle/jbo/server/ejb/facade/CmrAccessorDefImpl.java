package oracle.jbo.server.ejb.facade;

import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityAssociation;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityRowSetImpl;
import oracle.jbo.server.RowDef;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewLinkDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;

/**
 * Association accessor definition whose accessor row sets are filled by calling a named CMR
 * accessor method on the master row's EJB local object rather than by a SQL query.
 */
public class CmrAccessorDefImpl extends AssociationDefImpl 
{
  /**
   * Loaded lazily on first use and then shared by all instances; the unsynchronized check-and-set
   * may load the class more than once, which yields the same Class object.
   */
  static Class cmrAccessorViewImplClass;
  private String mCmrAccessorName;
  
  /**
   * Appended to the view object instance name to form the view definition name, so "Emp" looks up
   * or registers "Emp_CmrAccVO".
   */
  static final String CMR_VO_SUFFIX = "_CmrAccVO";
  
  /**
   * Turns a checked ClassNotFoundException into an Error so callers inside field initializer
   * expressions need no try block.
   */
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
  
  /**
   The factory method to create the association accessor VO to support querying the association.
   The view definition named after the instance name plus the CMR suffix is reused if it
   exists; otherwise it is created from the entity definition at the other association end.
   Usually you won't have to override this method. However, if a different implementation is 
   desired this method could be sub-classed.
    
   @param appModule the application module that creates the view object
   @param voName the view object instance name
   @param ea the entity association
  */
  protected ViewObjectImpl createAssociationAccessorVO(ApplicationModuleImpl appModule, 
                                                       String voName,
                                                       EntityAssociation ea) 
  {
    String defVOName = voName + CMR_VO_SUFFIX;
    // The default implementation creates a CmrViewImpl using an existing ViewDefImpl 
    // or creates a new ViewDefImpl
    ViewObjectImpl vo = null;
    ViewDefImpl defObj;
    try
    {
      // A missing definition is signalled by NoDefException, not by null, so the catch block is
      // the create path.
      defObj = ViewDefImpl.findDefObject(defVOName);
    }
    catch (oracle.jbo.NoDefException ex)
    {
      EntityDefImpl ds = (EntityDefImpl) getOtherAssociationEnd().getOwner();
      defObj = new ViewDefImpl(defVOName);
      defObj.setComponentClass(cmrAccessorViewImplClass == null ? 
                               cmrAccessorViewImplClass = loadClass("oracle.jbo.server.ejb.facade.CmrAccessorViewImpl") : 
                               cmrAccessorViewImplClass);
      defObj.addEntityUsage(ds.getName(), ds.getFullName(), false);
      defObj.addAllEntityAttributes(ds.getName());
      // The definition must be resolved before registration so later findDefObject calls get a
      // usable definition and skip this branch.
      defObj.resolveDefObject();
      defObj.registerDefObject();
    }
    // The cast holds only if an already registered definition uses CmrAccessorViewImpl as its
    // component class; otherwise a ClassCastException is thrown.
    final CmrAccessorViewImpl cmrVO = (CmrAccessorViewImpl) appModule.createViewObject(voName, defObj.getFullName());
    // Without this name the view object has to derive it from its view links when it first
    // fetches.
    cmrVO.setCmrAccessorName(mCmrAccessorName);
    return cmrVO;
  }

  /**
  The factory method to create an EntityRowSetImpl to support querying the association accessor VO.
   The default implementation creates a CmrAccessorEntRowSet.
   Usually you won't have to override this method. However, if a different implementation is 
   desired this method could be sub-classed.
    
   @param vo the ViewObjectImpl returned from the createAssociationAccessorVO method
   @param owner the object who owns the relationship such as an entity or an view object
   @param params the bind params values 
   @return an entity row set
  */
  protected EntityRowSetImpl createAssociationAccessorRS(ViewObjectImpl vo, Row owner, Object[] params)
  {
    return new CmrAccessorEntRowSet(vo, this, getParamValues(owner, params), owner);
  }

  /**
   * Initializes the Association Definition by reading XML information.
   */
  protected void initFromXML(DefElementImpl sAttrs,
                             RowDef owner, int accIdx)
  {
    super.initFromXML(sAttrs, owner, accIdx);
    // Null when the XML element has no CmrAccessor attribute.
    mCmrAccessorName = sAttrs.readString("CmrAccessor");
  }
  
  /**
   * Returns null when there is no view link, because no SQL clause applies: rows come from the EJB
   * accessor and the master row in the finder user data.
   */
  public String getAssociationClause(ViewLinkDefImpl vl, boolean forSubQuery)
  {
    if (vl != null)
      return super.getAssociationClause(vl, forSubQuery);
    else // The where clause of the VO is gotten from the user data on the collection
      return null;
  }
  
  /**
  The factory method to create a ViewRowSetImpl to support querying the view link accessor VO.
   The default implementation creates a CmrAccessorViewRowSet with an unlimited range size.
   Usually you won't have to override this method. However, if a different implementation is 
   desired this method could be sub-classed.
    
   @param vo the ViewObjectImpl returned from the createViewLinkAccessorVO method
   @param owner the object who owns the relationship such as an entity or an view object
   @param params the bind params values 
   @return an view row set or subclasses
  */
  protected ViewRowSetImpl createViewLinkAccessorRS(ViewObjectImpl vo, 
                                                    Row owner, Object[] params)
  {
    CmrAccessorViewRowSet rs = new CmrAccessorViewRowSet(vo, owner, false);
    // A range size of -1 means all fetched rows are in the range, so the whole CMR collection is
    // visible at once.
    rs.setRangeSize(-1);
    return rs;
  }

  /**
  The factory method to create the view link accessor VO to support querying the view link.
   The VO is created from the destination view definition with the CmrAccessorViewImpl
   component class; the definition's original component class is restored afterwards.
   Usually you won't have to override this method. However, if a different implementation is 
   desired this method could be sub-classed.
  @param appModule the application module that creates the view object
  @param name the view object instance name
  @param dest the destination view definition
  @param vl the ViewLinkDefImpl who owns the accessor 
  */
  protected ViewObjectImpl createViewLinkAccessorVO(ApplicationModuleImpl appModule, 
                                                    String name, ViewDefImpl dest,
                                                    ViewLinkDefImpl vl) 
  {
    // The destination definition is shared, so its component class is changed only for the
    // duration of this createViewObject call.
    Class saveCompClass = dest.getComponentClass();
    dest.setComponentClass(cmrAccessorViewImplClass == null ? 
                           (cmrAccessorViewImplClass = 
                            loadClass("oracle.jbo.server.ejb.facade.CmrAccessorViewImpl")) : 
                           cmrAccessorViewImplClass);
    final CmrAccessorViewImpl cmrVO = 
      (CmrAccessorViewImpl) appModule.createViewObject(name, dest.getFullName());
    cmrVO.setCmrAccessorName(mCmrAccessorName);
    // Not reached if createViewObject or the cast throws, so the definition would keep
    // CmrAccessorViewImpl as its component class.
    dest.setComponentClass(saveCompClass);
    return cmrVO;
  }
  
  String getCmrAccessorName()
  {
    return mCmrAccessorName;
  }
  
  protected String getAssociationVOName(ViewDefImpl dest)
  {
    return super.getAssociationVOName(dest);
  }
}
