package oracle.jbo.expr;

/**
 * Gives JIParserNode.evaluate the values of variables and fields, and may take over operators:
 * an operation answering null leaves the work to the node.
 */
public interface JIValueSupplier
{
  public Object getVariableVal(String variableName);

  public void setVariableVal(String variableName, Object value);

  public Object getFieldVal(Object base, String fieldName);

  public void setFieldVal(Object base, String fieldName, Object value);

  public Object getLiteralFieldVal(Object base, String fieldName);

  public void setLiteralFieldVal(Object base, String fieldName, Object value);

  /**
   * oper is the node type, 30 for minus or 62 for NOT. Return null to let the node compute the
   * result.
   */
  public Object unaryOperation(Object base, int oper);

  public Object binaryOperation(Object leftObj, Object rightObj, int op);

  /**
   * Called only with non-null operands; a null return lets compareObjects decide.
   */
  public Boolean compareValues(Object leftObj, Object rightObj, int op);

  public boolean isRegExpMatch(String target, String pattern);

  public void print(String str);

  public void println(String str);
}
