package oracle.jbo.rules;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttrValException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * Loads validator beans from definition XML and runs an attribute's validators.
 */
public class RulesBeanUtils
{
  /**
   * Makes the bean whose class a ValidationBean element names in BeanClass, and sets its bean
   * properties from the element's properties: text goes through the property's editor when it
   * has one, then TypeFactory turns it into the property's type.
   */
  public static Object loadValidatorBean(DefElementImpl valDef)
  {
    try
    {
      // BeanClass must name a class with an accessible no-argument constructor.
      Object bean = valDef.readClassName("BeanClass").getDeclaredConstructor().newInstance();
      Map props = valDef.loadPropertiesMap();
      PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
      // With no properties map the bean keeps its defaults. Properties without a writable bean
      // property of the same name are ignored.
      for (int i = 0; props != null && i < pds.length; i++)
      {
        Object val = props.get(pds[i].getName());
        Method setter = pds[i].getWriteMethod();
        if (val == null || setter == null)
          continue;
        PropertyEditor ed = pds[i].createPropertyEditor(bean);
        // Only text goes through the editor; values that already have a type go straight to
        // TypeFactory.
        if (ed != null && val instanceof String)
        {
          ed.setAsText((String)val);
          val = ed.getValue();
        }
        // The setter's single parameter type decides what the value is converted to.
        setter.invoke(bean, new Object[] {TypeFactory.getInstance(setter.getParameterTypes()[0], val)});
      }
      return bean;
    }
    catch (JboException e)
    {
      // A JboException passes through unchanged; any other failure, such as reflection or
      // introspection, is wrapped.
      throw e;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }

  /**
   * Runs each validator on the context. With immediately the first failure is thrown; otherwise
   * the failures are gathered into one AttrValException for the row, returned (null if none).
   */
  public static AttrValException validate(Iterator validators, Row row, JboValidatorContext ctx,
                                          boolean immediately)
  {
    ArrayList excs = null;
    while (validators.hasNext())
    {
      try
      {
        ((JboValidatorInterface)validators.next()).validate(ctx);
      }
      catch (JboException e)
      {
        // Later validators do not run once one has failed in immediate mode.
        if (immediately)
          throw e;
        if (excs == null)
          excs = new ArrayList();
        excs.add(e);
      }
    }
    if (excs == null)
      return null;
    // All gathered failures become details of one exception that names the row definition, the
    // attribute and the new value.
    AttrValException ex = new AttrValException(CSMessageBundle.class, "27025", ctx.getSourceFullName(),
                                               ctx.getAttributeDef().getName(), ctx.getNewValue(), excs, true);
    // Ties the exception to the failing row's key and object type.
    ex.setRowKey(ctx.getType(), row.getKey());
    return ex;
  }
}
