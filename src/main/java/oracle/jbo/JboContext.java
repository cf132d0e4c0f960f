package oracle.jbo;

import javax.naming.Context;

/**
 * The JNDI context through which application module homes are looked up.
 */
public interface JboContext extends Context
{
  /** Value for Context.INITIAL_CONTEXT_FACTORY that selects this context. */
  String JBO_CONTEXT_FACTORY = "oracle.jbo.common.JboInitialContextFactory";
}
