/*
 * Lists the description, inverse, min and max bean properties of the range validator for
 * introspection tools, loading that class by name once when this class initializes.
 */
package oracle.jbo.server.rules;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class JboRangeValidatorBeanInfo extends SimpleBeanInfo 
{
  static Class jboRangeValidatorClass;
  static Class loadClass(String clsName)
  {
    try
    {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e)
    {
      // The new error keeps only the message of the failed lookup, not the original exception as
      // its cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  private static final Class myClass = (jboRangeValidatorClass == null)?(jboRangeValidatorClass = loadClass("oracle.jbo.server.rules.JboRangeValidator")):jboRangeValidatorClass;

  public PropertyDescriptor[] getPropertyDescriptors() { 
    try { 
      // Each descriptor needs a getX or isX method and a setX method for its name on the class, or
      // it throws IntrospectionException.
      PropertyDescriptor _description = new PropertyDescriptor("description", myClass); 
      PropertyDescriptor _inverse = new PropertyDescriptor("inverse", myClass); 
      PropertyDescriptor _min = new PropertyDescriptor("min", myClass); 
      PropertyDescriptor _max = new PropertyDescriptor("max", myClass); 
 
      return new PropertyDescriptor[] { _description , _inverse , _min , _max };
    } catch(IntrospectionException ex) { 
      throw new Error(ex.toString());
    }
  }
}
