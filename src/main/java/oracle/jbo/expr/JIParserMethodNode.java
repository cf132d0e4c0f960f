package oracle.jbo.expr;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Method call "name(args)" of the Java dialect, node type 25; also the constructor call after
 * "new". A cast "(cls) arg" fixes the parameter class the method is picked by.
 */
public class JIParserMethodNode extends JIParserNode
{
  private ArrayList mParms = new ArrayList();
  /**
   * Holds one entry per argument, in argument order, with null for an argument that has no cast;
   * call reads get(i) for every argument.
   */
  private ArrayList mParmClasses = new ArrayList();

  public JIParserMethodNode(JIExpr pExpr, String pName)
  {
    super(pExpr, 25, pName, null);
  }

  public void addParm(JIParserNode pParm)
  {
    mParms.add(pParm);
  }

  public void addParmClass(String pClassName)
  {
    mParmClasses.add(pClassName);
  }

  /**
   * Calls the method on pBase; a call at the head of a chain goes to the value supplier.
   */
  Object link(JIValueSupplier pSup, boolean pMember, Object pBase)
  {
    // At the head of a chain the method is looked up on the supplier object's own class.
    Object lTarget = pMember ? pBase : pSup;
    if (lTarget == null)
      throw new JIException("Method " + mName + " called on null");
    return call(pSup, lTarget, lTarget.getClass());
  }

  /**
   * Calls the first public method of pTarget, or constructor of pClass when pTarget is null,
   * whose parameters take the evaluated arguments (or the cast classes).
   */
  Object call(JIValueSupplier pSup, Object pTarget, Class pClass)
  {
    int lCnt = mParms.size();
    Object[] lArgs = new Object[lCnt];
    Class[] lCasts = new Class[lCnt];
    for (int i = 0; i < lCnt; i++)
    {
      lArgs[i] = ((JIParserNode)mParms.get(i)).evaluate(pSup);
      if (mParmClasses.get(i) != null)
        lCasts[i] = classFor((String)mParmClasses.get(i));
    }
    // A null target selects constructors; the name test below then does not apply to them.
    Executable[] lCands = pTarget == null ? (Executable[])pClass.getConstructors() : pClass.getMethods();
    for (int k = 0; k < lCands.length; k++)
    {
      Class[] lTypes = lCands[k].getParameterTypes();
      boolean lFits = lTypes.length == lCnt && (pTarget == null || lCands[k].getName().equals(mName));
      for (int i = 0; i < lCnt && lFits; i++)
      {
        // A cast matches by declared class. A null argument fits any non-primitive parameter.
        // Otherwise a primitive parameter is wrapped first, e.g. int to Integer, before the
        // instance test.
        lFits = lCasts[i] != null ? lTypes[i].isAssignableFrom(lCasts[i])
          : lArgs[i] == null ? !lTypes[i].isPrimitive()
          : MethodType.methodType(lTypes[i]).wrap().returnType().isInstance(lArgs[i]);
      }
      if (!lFits)
        continue;
      try
      {
        // The first fitting candidate is called. getMethods returns methods in no fixed order, so
        // among several fitting overloads any one may be picked.
        return pTarget == null ? ((Constructor)lCands[k]).newInstance(lArgs) : ((Method)lCands[k]).invoke(pTarget, lArgs);
      }
      catch (InvocationTargetException e)
      {
        // The exception the called code threw becomes the cause, not the reflection wrapper.
        throw new JIException(mName + " failed: " + e.getTargetException(), e.getTargetException());
      }
      catch (Exception e)
      {
        throw new JIException(mName + " failed: " + e, e);
      }
    }
    throw new JIException("No " + mName + " taking " + lCnt + " such arguments in " + pClass.getName());
  }

  void print(StringBuffer pBuf, String pIndent, String pMark)
  {
    super.print(pBuf, pIndent, pMark);
    for (int i = 0; i < mParms.size(); i++)
      ((JIParserNode)mParms.get(i)).print(pBuf, pIndent + "  ", "P: ");
  }
}
