package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import java.util.Vector;

import oracle.jbo.AttrValException;
import oracle.jbo.AttributeDef;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.ValidationException;
import oracle.jbo.mom.DefinitionObject;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.rules.AbstractValidator;
import oracle.jbo.rules.JboCompareValidator;
import oracle.jbo.rules.JboListValidator;
import oracle.jbo.rules.JboRangeValidator;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.rules.JboValidatorInterface;
import oracle.jbo.rules.RulesBeanUtils;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * Builds validators from the validation-bean elements of definitions and raises validation errors.
 */
public class ValidationBeanLoader
{
  /**
   * The bean of a ValidationBean element (BeanClass and properties) as a listener called before a
   * change: a bean that is no such listener itself is wrapped. OnAttribute names the attribute a
   * rule bean checks.
   */
  public static Object loadValidatorBean(DefElementImpl valDef)
  {
    Object bean = RulesBeanUtils.loadValidatorBean(valDef);
    String attrName = valDef.readString("OnAttribute");
    // OnAttribute takes effect only on AbstractValidator beans; other bean types ignore it.
    if (attrName != null && bean instanceof AbstractValidator)
      ((AbstractValidator)bean).setValidatingAttributeName(attrName);
    // Checked before the wrapping below, so a bean already of the framework's listener type is
    // never wrapped.
    if (bean instanceof VetoableChangeListener)
      return bean;
    // Rule beans and JavaBeans vetoable listeners get the adapter, which turns a veto into a
    // validation error.
    if (bean instanceof JboValidatorInterface || bean instanceof java.beans.VetoableChangeListener)
      return new VetoAdapter(bean);
    // Any other bean type fails the load instead of being skipped.
    throw new JboException(new ClassCastException(bean.getClass().getName() + " is not a validator"));
  }

  /**
   * The validators of a Domain element's literal compare, range and list beans and its
   * ValidationBean beans, in document order.
   */
  public static Object loadFromXML(DefElementImpl el)
  {
    ArrayList vbs = el.getSimilarChildrenList("ValidationBean");
    ArrayList ret = new ArrayList(vbs.size());
    for (int i = 0; i < vbs.size(); i++)
    {
      DefElementImpl d = (DefElementImpl)vbs.get(i);
      String tag = d.getElementName();
      boolean inverse = d.readBoolean("Inverse");
      // Compare and list beans are built only for literal operands; the range bean is built either
      // way.
      boolean literal = "LITERAL".equals(d.readString("OperandType"));
      Vector list = d.readStringArray("List");
      Object bean = null;
      if (tag.equals("CompareValidationBean") && literal)
        bean = new JboCompareValidator(inverse, JboCompareValidator.convertOperType(d.readString("CompareType")),
                                       d.readString("CompareValue"));
      else if (tag.equals("RangeValidationBean"))
        bean = new JboRangeValidator(inverse, d.readString("MinValue"), d.readString("MaxValue"));
      else if (tag.equals("ListValidationBean") && literal && list != null)
        bean = new JboListValidator(inverse, list);
      else if (tag.equals("ValidationBean"))
        bean = RulesBeanUtils.loadValidatorBean(d);
      // Unknown tags, non-literal compare or list beans and list beans without a List give no
      // validator and are skipped without error.
      if (bean == null)
        continue;
      String resId = d.readString("ResId");
      if (resId != null && bean instanceof AbstractValidator)
        ((AbstractValidator)bean).setErrorMsgId(resId);
      ret.add(bean);
    }
    return ret;
  }

  /**
   * The context of a rule run by a change event: for an entity row its definition and the changed
   * attribute (none when the event is for the whole row).
   */
  public static JboValidatorContext createContext(PropertyChangeEvent evt)
  {
    Object src = evt.getSource();
    if (src instanceof EntityImpl)
    {
      EntityDefImpl def = ((EntityImpl)src).getEntityDef();
      // Type code 121 marks an entity row source, the same code raiseException uses.
      return new JboValidatorContext(121, src, def.getFullName(), def.lookupAttributeDef(evt.getPropertyName()),
                                     evt.getOldValue(), evt.getNewValue());
    }
    // Any other source gets type 0, its String form as name and no attribute.
    return new JboValidatorContext(0, src, String.valueOf(src), null, evt.getOldValue(), evt.getNewValue());
  }

  /**
   * Throws the error of a failed rule of source (an entity row or a definition) with the failure
   * ex as detail: an AttrValException for an attribute, else a ValidationException whose
   * parameters are the type code, the owner's name, the method that failed and the value.
   */
  public static void raiseException(Class resClass, String errorCode, Object source, AttributeDef attr,
                                    Object value, String methodName, Exception ex)
  {
    int type = 0;
    String owner = String.valueOf(source);
    if (source instanceof EntityImpl)
    {
      type = 121;
      owner = ((EntityImpl)source).getEntityDef().getFullName();
    }
    else if (source instanceof DefinitionObject)
      owner = ((DefinitionObject)source).getFullName();
    ValidationException ve;
    if (attr != null)
    {
      AttrValException ave = new AttrValException(type, resClass, errorCode, owner, attr.getName(), value);
      // Only an entity row has a key to attach to the error.
      if (type == 121)
        ave.setRowKey(type, ((EntityImpl)source).getKey());
      ve = ave;
    }
    else
      ve = new ValidationException(resClass, errorCode, new Object[] {new Integer(type), owner, methodName, value});
    // The original failure is kept as a detail of the error that is thrown.
    if (ex != null)
      ve.addToDetails(ex);
    throw ve;
  }

  /** Runs a rule bean, or a plain bean listener whose veto becomes a validation error. */
  static class VetoAdapter implements VetoableChangeListener
  {
    private Object mBean;

    VetoAdapter(Object bean)
    {
      mBean = bean;
    }

    public void vetoableChange(PropertyChangeEvent evt)
    {
      if (mBean instanceof JboValidatorInterface)
      {
        ((JboValidatorInterface)mBean).validate(createContext(evt));
        return;
      }
      try
      {
        ((java.beans.VetoableChangeListener)mBean).vetoableChange(evt);
      }
      catch (PropertyVetoException e)
      {
        JboValidatorContext ctx = createContext(evt);
        // The veto is reported against the changed attribute when the context finds one, with the
        // new value and the veto as detail.
        raiseException(CSMessageBundle.class, "27012", evt.getSource(), ctx.getAttributeDef(),
                       evt.getNewValue(), "vetoableChange", e);
      }
    }
  }
}
