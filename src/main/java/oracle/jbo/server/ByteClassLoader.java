/*
 * Defines classes directly from byte arrays and passes other lookups to the given parent loader.
 */
package oracle.jbo.server;

import oracle.jbo.common.Diagnostic;

/**
 * ClassLoader that defines classes from byte arrays.
 */
class ByteClassLoader extends ClassLoader {
    ByteClassLoader (ClassLoader parent) {
        super(parent);

        if (Diagnostic.isOn())
            Diagnostic.println("Created new glue code gen loader. Parent=" +  parent);
    }

    Class loadFromBytes(String name, byte[] bytes) {
        // The whole array is taken as one class file.
        return defineClass(name, bytes, 0, bytes.length);
    }
}
