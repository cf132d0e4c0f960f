/*
 * Exposes only the description and methodName bean properties of the method validator to
 * introspection, loading that class by name once when this class initializes.
 */
package oracle.jbo.server.rules;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class JboMethodValidatorBeanInfo extends SimpleBeanInfo 
{
  static Class jboMethodValidatorClass;
  static Class loadClass(String clsName)
  {
    try
    {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * The cache field is still null when this initializer runs, so the class is always loaded by
   * name here.
   */
  private static final Class myClass = (jboMethodValidatorClass == null)?(jboMethodValidatorClass = loadClass("oracle.jbo.server.rules.JboMethodValidator")):jboMethodValidatorClass;

  public PropertyDescriptor[] getPropertyDescriptors() { 
    try { 
      PropertyDescriptor _description = new PropertyDescriptor("description", myClass); 
      PropertyDescriptor _methodName = new PropertyDescriptor("methodName", myClass); 
 
      return new PropertyDescriptor[] { _description , _methodName };
    } catch(IntrospectionException ex) { 
      // Any introspection failure, such as a missing accessor for one of the names, becomes an
      // unchecked error.
      throw new Error(ex.toString());
    }
  }
}
