package oracle.jbo.server;

import oracle.jbo.mom.DefinitionObject;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * Base for server definition objects. It exposes the component class and the interface and proxy
 * names, which can be inherited from a base definition.
 */
abstract class DefObject extends DefinitionObject
{

  static  Class componentObjectImplClass;

  /**
   * Resolves a class by name. A missing class becomes NoClassDefFoundError.
   */
  static  Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  /**
   * The parent is expected to be a PackageDefImpl. Any other parent makes this cast fail.
   */
  public PackageDefImpl getPackageDef()
  {
    return (PackageDefImpl)getParent();
  }

  public String getPackageName()
  {
    return getContainerName();
  }

  /**
   * Returns the class set for this definition. When none is set, it returns ComponentObjectImpl,
   * loaded once and cached in a static field.
   */
  Class getComponentClass()
  {
    Class localClass1;
    if (this.mComponentClass != null)
    {
      localClass1 = this.mComponentClass;
    }
    else
    {
      if (componentObjectImplClass == null) {
        localClass1 = loadClass("oracle.jbo.server.ComponentObjectImpl");

        componentObjectImplClass = localClass1;
      }
      else {
        localClass1 = componentObjectImplClass;
      }
    }
    return localClass1;
  }

  protected void setName(String paramString)
  {
    this.mObjName = paramString;
  }

  /**
   * Asks the MetaObjectManager singleton whether this definition is dynamic.
   */
  boolean isDynamic() {
    return isDynamicDefinitionObject(MetaObjectManager.getSingleton());
  }

  public DefinitionObject getBaseDefObject()
  {
    return this.mBaseDefObject;
  }

  public void setBaseDefObject(DefinitionObject paramDefinitionObject) {
    super.setBaseDefObject(paramDefinitionObject);
  }

  protected void resolveReferences() {
    super.resolveReferences();
  }

  protected void finishedLoading() {
    super.finishedLoading();
  }

  protected void setParent(oracle.jbo.common.NamedObjectImpl paramNamedObjectImpl) {
    this.mParent = paramNamedObjectImpl;
  }

  protected void loadProperties(DefElementImpl paramDefElementImpl) {
    super.loadProperties(paramDefElementImpl);
  }

  /**
   * Subclasses attach this definition to the component.
   */
  abstract void setDefForComponent(ComponentObjectImpl paramComponentObjectImpl);

  /**
   * Subclasses detach this definition from the component.
   */
  abstract void unsetDefForComponent(ComponentObjectImpl paramComponentObjectImpl);

  protected void setComponentInterfaceName(String paramString)
  {
    this.mComponentInterfaceName = paramString;
  }

  public String getComponentInterfaceName() {
    return this.mComponentInterfaceName;
  }

  public String getClientProxyClassName() {
    return this.mClientProxyClassName;
  }

  protected void setClientProxyClassName(String paramString)
  {
    this.mClientProxyClassName = paramString;
  }

  /**
   * Uses this definition's own proxy name if it has one. Otherwise it walks up the base definition
   * chain and returns null if no definition in the chain sets one.
   */
  protected String getEffectiveClientProxyClassName() {
    if (this.mClientProxyClassName != null)
      return this.mClientProxyClassName;
    DefObject localDefObject = (DefObject)getBaseDefObject();
    if (localDefObject != null) {
      return localDefObject.getEffectiveClientProxyClassName();
    }
    return null;
  }

  /**
   * Uses the same lookup through the base chain as getEffectiveClientProxyClassName, but for the
   * interface name.
   */
  protected String getEffectiveComponentInterfaceName() {
    if (this.mComponentInterfaceName != null)
      return this.mComponentInterfaceName;
    DefObject localDefObject = (DefObject)getBaseDefObject();
    if (localDefObject != null) {
      return localDefObject.getEffectiveComponentInterfaceName();
    }
    return null;
  }

  private String mComponentInterfaceName;
  private String mClientProxyClassName;
  protected Class mComponentClass;
}
