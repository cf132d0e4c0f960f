package oracle.jbo.server;

import oracle.jbo.common.JBOClass;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * Definition of a plain component object (root tag ComponentObject): its name, component class,
 * interface and client proxy names and its properties.
 */
public class ComponentDefImpl extends DefObject
{
  public static ComponentDefImpl findDefObject(String defName)
  {
    return (ComponentDefImpl)MetaObjectManager.findMetaObject(defName, 171, ComponentDefImpl.class, true);
  }

  static ComponentDefImpl loadFromXML(DefElementImpl el)
  {
    ComponentDefImpl def = new ComponentDefImpl();
    def.setName(el.readString("Name"));
    String cls = el.readString("ComponentClass");
    // A missing or empty ComponentClass keeps the default component class.
    if (cls != null && cls.length() > 0)
      def.mComponentClass = JBOClass.findCustomClass(cls, def.getComponentClass());
    def.setComponentInterfaceName(el.readString("ComponentInterface"));
    def.setClientProxyClassName(el.readString("ClientProxyName"));
    def.loadProperties(el);
    return def;
  }

  void setDefForComponent(ComponentObjectImpl comp)
  {
    // References are resolved only if not yet resolved, so later components reuse them.
    if (!isObjectResolved())
      resolveReferences();
  }

  /** A dynamic definition leaves its package when its component is released. */
  void unsetDefForComponent(ComponentObjectImpl comp)
  {
    if (isDynamic())
      getPackageDef().removeChild(this, "ComponentObject");
  }
}
