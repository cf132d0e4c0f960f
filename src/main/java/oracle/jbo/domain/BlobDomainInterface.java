package oracle.jbo.domain;

import java.sql.Connection;

import oracle.jbo.Transaction;

/**
 * A LOB value that writes its content after the row's DML has fetched its locator.
 */
public interface BlobDomainInterface extends DomainInterface
{
  /** Called before the row's INSERT or UPDATE is run. */
  void prepareForDML(Connection conn);

  /** Writes the content through the locator read back from the database. */
  void saveToDatabase(Transaction trans, Object locator);
}
