package oracle.jbo;

import java.util.Hashtable;

/**
 * A named store of definitions shared between sessions of one server.
 */
public interface SharedHandle
{
  /** Creates the store under name and returns the name it was registered with, or null. */
  String create(String name);

  /** The contents of the store registered under name. */
  Hashtable access(String name);
}
