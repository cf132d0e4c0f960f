package oracle.jbo.common;

/**
 * Tells apart the applications sharing one server JVM: each runs with its own context class
 * loader, which serves as the key of its "current context".
 */
public class ContextUtil
{
  /**
   * One shared instance; it holds no state of its own.
   */
  private static final ContextUtil csInstance = new ContextUtil();

  public static ContextUtil getInstance()
  {
    return csInstance;
  }

  /** The context of the calling thread (its context class loader, else the system one). */
  public Object findCurrentContext()
  {
    ClassLoader ldr = Thread.currentThread().getContextClassLoader();
    // Threads with no context class loader all share the system loader as their context.
    return (ldr != null) ? ldr : ClassLoader.getSystemClassLoader();
  }
}
