package oracle.jbo.domain;

/**
 * What a domain class's static getXMLDomainFactory(Class) returns: an XMLDomainFactory, an
 * XMLDomainReaderFactory or both.
 */
public interface XMLValueFactory
{
}
