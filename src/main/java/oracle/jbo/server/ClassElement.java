package oracle.jbo.server;

import java.io.IOException;

/**
 * A part of a generated class file that can write itself in class file format.
 */
abstract class ClassElement
{
  /**
   * Gives the element's bytes exactly as they appear in the class file.
   */
  abstract byte[] getBytes() throws IOException;
}
