package oracle.jbo.server.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.jbo.JboException;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.rules.JboValidatorContext;

/**
 * Calls a method of the row class by name: validateX() for a row rule, or validateX(value) taking
 * the attribute's Java type for an attribute rule. The rule fails when the method returns false;
 * an exception it throws fails the rule as well.
 */
public class JboMethodValidator extends JboBaseValidator implements JbiValidator
{
  String mMethodName;
  Class mRowClass;
  Class mAttrType;
  Method mMethod;

  public JboMethodValidator()
  {
    setDefaultDescription("27012");
  }

  /** attrType is null for a row rule. */
  public JboMethodValidator(String methodName, Class rowClass, Class attrType)
  {
    this();
    mMethodName = methodName;
    mRowClass = rowClass;
    mAttrType = attrType;
  }

  public String getMethodName()
  {
    return mMethodName;
  }

  public void setMethodName(String methodName)
  {
    mMethodName = methodName;
    mMethod = null;
  }

  /** Calls the method on the context's row. */
  public void validate(JboValidatorContext ctx)
  {
    // A row rule has no attribute definition, so its error names no attribute.
    if (!invoke(ctx.getSource(), ctx.getNewValue()))
      raiseException(ctx, ctx.getAttributeDef() == null ? null : ctx.getAttributeDef().getName(),
                     ctx.getNewValue());
  }

  /** For a row rule: value is the row to check. */
  public boolean validateValue(Object value)
  {
    return invoke(value, value);
  }

  boolean invoke(Object row, Object value)
  {
    boolean attr = mAttrType != null;
    try
    {
      // The method is looked up once and cached; setMethodName clears the cache so the next call
      // looks it up again.
      if (mMethod == null)
      {
        // Declared methods of the row class and its superclasses, of any access.
        mMethod = JboNameUtil.findMethod(mRowClass != null ? mRowClass : row.getClass(), mMethodName,
                                         attr ? new Class[] {mAttrType} : new Class[0], null);
        // A missing method shows up only when the rule first runs, not when the validator is
        // built.
        if (mMethod == null)
          throw new NoSuchMethodException(mMethodName);
      }
      // Only Boolean.FALSE fails the rule: true, any other value and the null a void method
      // returns all pass.
      return !Boolean.FALSE.equals(mMethod.invoke(row, attr ? new Object[] {value} : new Object[0]));
    }
    catch (InvocationTargetException e)
    {
      // The method's own JboException is rethrown unwrapped; anything else it throws is wrapped.
      Throwable t = e.getTargetException();
      throw t instanceof JboException ? (JboException)t : new JboException(t);
    }
    catch (Exception e)
    {
      // Reflection failures, a missing method included, also surface as JboException.
      throw new JboException(e);
    }
  }
}
