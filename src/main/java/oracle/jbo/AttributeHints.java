package oracle.jbo;

/**
 * Marks an attribute definition that carries UI hints (label, tooltip, format ...)
 * read through a LocaleContext.
 */
public interface AttributeHints
{
}
