/*
 * Describes the description, inverse and list bean properties of the list validator to
 * introspection tools, and gives the list property a custom editor; both classes are looked up by
 * name and cached in static fields.
 */
package oracle.jbo.server.rules;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class JboListValidatorBeanInfo extends SimpleBeanInfo 
{
  static Class valueListEditorClass;
  static Class jboListValidatorClass;
  static Class loadClass(String clsName)
  {
    try
    {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e)
    {
      // Rethrows the checked lookup failure as an unchecked error so it can leave the static
      // initializer and the property method.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  private static final Class myClass = (jboListValidatorClass == null)?(jboListValidatorClass = loadClass("oracle.jbo.server.rules.JboListValidator")):jboListValidatorClass;

  public PropertyDescriptor[] getPropertyDescriptors() { 
    try { 
      PropertyDescriptor _description = new PropertyDescriptor("description", myClass); 
      PropertyDescriptor _inverse = new PropertyDescriptor("inverse", myClass); 
      PropertyDescriptor _list = new PropertyDescriptor("list", myClass); 
      // The editor class is loaded by name on the first call only and then reused from the static
      // field.
      _list.setPropertyEditorClass((valueListEditorClass == null)?(valueListEditorClass = loadClass("oracle.jbo.server.rules.ValueListEditor")):valueListEditorClass); 
 
      return new PropertyDescriptor[] { _description , _inverse , _list };
    } catch(IntrospectionException ex) { 
      throw new Error(ex.toString());
    }
  }
}
