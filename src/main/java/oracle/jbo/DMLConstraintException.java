package oracle.jbo;

/** A database constraint was violated; the parameters are operation, statement, constraint. */
public class DMLConstraintException extends DMLException
{
  public DMLConstraintException(Object[] params, Exception ex)
  {
    // params are {operation, statement, constraint}; ex becomes the only detail.
    super(CSMessageBundle.class, "26048", params, ex);
  }
}
