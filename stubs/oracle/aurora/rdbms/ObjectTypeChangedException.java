/* Stand-in for the in-database JVM's error: a schema object is no longer of the type its handle names. */
package oracle.aurora.rdbms;

public class ObjectTypeChangedException extends Exception
{
  public ObjectTypeChangedException(String name)
  {
    super(name);
  }
}
