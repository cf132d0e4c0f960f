/*
 * Loads classes by looking them up through a database resolver that init sets up, so init must run
 * before loadClassForName. Resources are read through this class's own loader instead.
 */
package oracle.jbo.server;

import java.io.InputStream;

import oracle.aurora.rdbms.ClassHandle;
import oracle.aurora.rdbms.Handle;
import oracle.aurora.rdbms.ObjectTypeChangedException;
import oracle.aurora.rdbms.Resolver;
import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClassLoader;
import oracle.jbo.common.MOMProperties;

/**
 * Class loader for use in Aurora. Classes are looked up through the Aurora
 * resolver, optionally extended with the configured schema.
 **/
public final class AuroraClassLoader implements JBOClassLoader {
    private Resolver mResolver;

    public void init() {
        try {
            mResolver = Resolver.defaultResolver();
            // When the oracle.jbo.schema property is set, a resolver spec naming the trimmed
            // schema is appended to the default resolver.
            String oraSchema = MOMProperties.getProperty("oracle.jbo.schema") ;
            if (oraSchema != null)
                mResolver.concatenate(new Resolver("((* " + oraSchema.trim() + " " + "))"));

            if (Diagnostic.isOn())
                Diagnostic.println("Using resolver: " + mResolver.toString());
        }
        catch (Exception e) {
            // Any setup failure is rethrown unchecked as JboException.
            throw new JboException (e);
        }
    }

    public Class loadClassForName(String name) throws ClassNotFoundException {
        // A lookup with no match becomes ClassNotFoundException, while a type-change failure
        // during loading is wrapped in JboException.
        ClassHandle clsHandle = Handle.lookupClass(name, mResolver);
        if (clsHandle == null)
            throw new ClassNotFoundException(name);
        try {
            return clsHandle.loadClass();
        }
        catch (ObjectTypeChangedException e) {
            throw new JboException(e);
        }
    }

    public InputStream loadResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public ClassLoader getCurrentClassLoader() {
        throw new IllegalArgumentException("Unimplemented");
    }
}
