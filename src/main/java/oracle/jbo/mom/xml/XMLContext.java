package oracle.jbo.mom.xml;

import javax.naming.Context;

/**
 * Locates definition files: lookup of a dotted definition name gives the file's InputStream, or
 * null when there is none.
 */
public interface XMLContext extends Context
{
}
