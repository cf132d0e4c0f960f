package oracle.jbo;

/**
 * Marks an object that lives in an application module and is found there by name.
 */
public interface ComponentObject
{
}
