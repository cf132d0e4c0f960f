/*
 * Wraps a failure to store or read a persistent collection, keeping the causing exception as a
 * detail of the message.
 */
package oracle.jbo;

/** A persistent collection could not be stored or read. */
public class PCollException extends JboException
{
  public PCollException(Class resClass, String errorCode, Object[] params, Exception ex)
  {
    super(resClass, errorCode, params);
    addToDetails(ex);
  }

  /**
   * Always throws; it never returns normally.
   */
  public static void throwException(Class resClass, String errorCode, Object[] params,
                                    Exception ex)
  {
    throw new PCollException(resClass, errorCode, params, ex);
  }
}
