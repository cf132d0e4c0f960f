package oracle.jbo.domain;

/**
 * The row that holds domain values.
 */
public interface DomainOwnerInterface
{
  /** Called by a domain value before it changes in place. */
  void domainToBeModified(DomainInterface domvalue);
}
