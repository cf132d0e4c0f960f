/*
 * Base for server-side definition objects, adding to DefinitionObject the owning package, the
 * component class to instantiate, and the component interface and client proxy class names.
 * getComponentClass returns mComponentClass when it is set and otherwise falls back to
 * ComponentObjectImpl, which is loaded once and kept in a static field. The getEffective lookups
 * walk the chain of base definitions, so a definition that names no interface or proxy takes the
 * nearest base's value. Concrete subclasses supply setDefForComponent and unsetDefForComponent.
 */
package oracle.jbo.server;

import oracle.jbo.mom.DefinitionObject;
import oracle.jbo.mom.xml.DefElementImpl;

abstract class DefObject extends DefinitionObject
{

  static  Class componentObjectImplClass;

  static  Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Casts the parent, so a parent that is not a PackageDefImpl throws ClassCastException.
   */
  public PackageDefImpl getPackageDef()
  {
    return (PackageDefImpl)getParent();
  }

  public String getPackageName()
  {
    return getContainerName();
  }

  Class getComponentClass()
  {
    Class componentClass;
    if (this.mComponentClass != null)
    {
      componentClass = this.mComponentClass;
    }
    else
    {
      // The fallback class is loaded on first use and then shared by every definition that has no
      // component class of its own.
      if (componentObjectImplClass == null) {
        componentClass = loadClass("oracle.jbo.server.ComponentObjectImpl");

        componentObjectImplClass = componentClass;
      }
      else {
        componentClass = componentObjectImplClass;
      }
    }
    return componentClass;
  }

  protected void setName(String name)
  {
    this.mObjName = name;
  }

  boolean isDynamic() {
    return isDynamicDefinitionObject(MetaObjectManager.getSingleton());
  }

  public DefinitionObject getBaseDefObject()
  {
    return this.mBaseDefObject;
  }

  public void setBaseDefObject(DefinitionObject baseDef) {
    super.setBaseDefObject(baseDef);
  }

  protected void resolveReferences() {
    super.resolveReferences();
  }

  protected void finishedLoading() {
    super.finishedLoading();
  }

  /**
   * Writes mParent directly instead of calling the superclass setter.
   */
  protected void setParent(oracle.jbo.common.NamedObjectImpl parent) {
    this.mParent = parent;
  }

  protected void loadProperties(DefElementImpl elem) {
    super.loadProperties(elem);
  }

  abstract void setDefForComponent(ComponentObjectImpl component);

  abstract void unsetDefForComponent(ComponentObjectImpl component);

  protected void setComponentInterfaceName(String name)
  {
    this.mComponentInterfaceName = name;
  }

  public String getComponentInterfaceName() {
    return this.mComponentInterfaceName;
  }

  public String getClientProxyClassName() {
    return this.mClientProxyClassName;
  }

  protected void setClientProxyClassName(String name)
  {
    this.mClientProxyClassName = name;
  }

  /**
   * Example: if this definition and its base name no proxy but the base's base names X, the
   * recursion returns X; a chain with no name returns null. Each base in the chain must be a
   * DefObject, or the cast throws ClassCastException.
   */
  protected String getEffectiveClientProxyClassName() {
    if (this.mClientProxyClassName != null)
      return this.mClientProxyClassName;
    DefObject baseDef = (DefObject)getBaseDefObject();
    if (baseDef != null) {
      return baseDef.getEffectiveClientProxyClassName();
    }
    return null;
  }

  /**
   * Same recursive lookup as getEffectiveClientProxyClassName, applied to the interface name.
   */
  protected String getEffectiveComponentInterfaceName() {
    if (this.mComponentInterfaceName != null)
      return this.mComponentInterfaceName;
    DefObject baseDef = (DefObject)getBaseDefObject();
    if (baseDef != null) {
      return baseDef.getEffectiveComponentInterfaceName();
    }
    return null;
  }

  private String mComponentInterfaceName;
  private String mClientProxyClassName;
  /**
   * While this stays null, getComponentClass returns ComponentObjectImpl.
   */
  protected Class mComponentClass;
}
