package oracle.jbo;

/**
 * The JNDI home that creates root application modules.
 */
public interface ApplicationModuleHome
{
  /**
   * Failure is an ApplicationModuleCreateException, a runtime JboException, so callers need not
   * declare it.
   */
  ApplicationModule create() throws ApplicationModuleCreateException;
}
