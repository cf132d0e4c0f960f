package oracle.jbo.common;

/**
 * An object told when a marshaller gives it a client id and when a received reference is
 * resolved to it.
 */
public interface Marshallable
{
  void marshalled();

  void unMarshalled();
}
