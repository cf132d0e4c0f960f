/*
 * Declares the database-specific steps the framework takes: registering the driver and setting up
 * statements, building, binding and running entity insert, update, delete and select statements,
 * savepoints, reading and converting column values, query helpers, and connection and data source
 * checks. Because one instance of a kind serves many transactions, state tied to a connection is
 * kept keyed by that connection; the SQL92 builder, for one, maps each connection to its
 * savepoints by name under a lock.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.HashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jbo.JboException;
import oracle.jbo.RowSet;
import oracle.jbo.Transaction;

/**
 * Builds and runs the SQL of entities and view objects for one kind of database. One shared
 * instance per kind is handed out by SQLBuilderFactory.
 */
public interface SQLBuilder
{
  /**
   * The SQL92 builder's getInterface prints this text to the diagnostic log when it creates its
   * shared instance, and only when diagnostics are on.
   */
  public String getVersion();

  /** The database kind, for example "SQL92". */
  public String getDbType();

  /** Class name(s) of the persist manager for spilled rows and passivation, or "None". */
  public String getPersistManagerClassName();

  /**
   * The SQL92 builder calls the base registration only when the jdbc.drivers system property names
   * a driver, taking the first name before a colon: "a.Driver:b.Driver" gives a.Driver. Otherwise
   * it registers nothing.
   */
  public void doRegisterDefaultDriver() throws SQLException;

  // statement set up
  public void doStatementSetBindingStyle(Statement statement, int bindingMode);

  public void doStatementSetBindingStyleDefault(Statement statement);

  /**
   * The SQL92 builder passes rows to Statement.setFetchSize and ignores a negative count, so -1
   * leaves the driver's fetch size as it is.
   */
  public void doStatementSetRowPrefetch(Statement statement, int rows) throws SQLException;

  public void doPreparedStatementDefines(PreparedStatement statement, AttributeDefImpl[] fields);

  public void doPreparedStatementDefineColumnType(PreparedStatement statement, int columnIndex, int type)
    throws SQLException;

  /**
   * The SQL92 builder runs the batch with plain JDBC executeBatch and does not look at the
   * returned update counts.
   */
  public void executeBatch(PreparedStatement stmt) throws SQLException;

  // entity DML, lock and refresh
  public void doEntityDML(EntityImpl thisEntity, int operation, TransactionEvent txe);

  /**
   * The SQL92 builder's lock trailer is FOR UPDATE.
   */
  public void doEntitySelect(EntityImpl thisEntity, boolean lock);

  public void doRefreshSQL(EntityImpl thisEntity, int operation, AttributeDefImpl[] updateRetrieveAttrs,
                           AttributeDefImpl[] updateRetrieve2Attrs);

  public StringBuffer buildInsertStatement(EntityImpl thisEntity, AttributeDefImpl[] insertableFields,
                                           AttributeDefImpl[] retrieveOnInsertAttrs,
                                           AttributeDefImpl[] toBeRetrievedKeys, boolean printNulls);

  public StringBuffer buildUpdateStatement(EntityImpl thisEntity, AttributeDefImpl[] updateAttrs,
                                           AttributeDefImpl[] retrieveOnUpdateAttrs,
                                           AttributeDefImpl[] toBeRetrievedKeys, boolean printNulls);

  public StringBuffer buildDeleteStatement(EntityImpl thisEntity);

  public void buildSelectString(DBTransactionImpl trans, StringBuffer buff, String table, String alias,
                                AttributeDefImpl[] fields, boolean lock, int index);

  public void buildWhereClause(EntityImpl entity, StringBuffer strbuf, AttributeDefImpl[] whereFields,
                               Object synthParm);

  public int bindInsertStatement(EntityImpl thisEntity, PreparedStatement stmt,
                                 AttributeDefImpl[] insertableFields, AttributeDefImpl[] retrieveOnInsertAttrs,
                                 AttributeDefImpl[] toBeRetrievedKeys, HashMap pMap, boolean batchable)
    throws SQLException;

  public int bindUpdateStatement(EntityImpl thisEntity, PreparedStatement stmt, AttributeDefImpl[] updateAttrs,
                                 AttributeDefImpl[] retrieveOnUpdateAttrs, AttributeDefImpl[] toBeRetrievedKeys,
                                 HashMap pMap, boolean batchable)
    throws SQLException;

  public int bindDeleteStatement(EntityImpl thisEntity, PreparedStatement stmt) throws SQLException;

  public int bindWhereClause(EntityImpl entity, PreparedStatement stmt, AttributeDefImpl[] attrs,
                             Object synthParm, int pos)
    throws SQLException;

  public boolean compareFetchedValue(EntityImpl currentEntity, AttributeDefImpl def, Object oldValue,
                                     Object newValue);

  public Object generatePKBasedRef(EntityImpl instance);

  public Object[] generateRefAndOID(EntityImpl instance);

  public Object generateRowID(EntityImpl instance);

  // savepoints
  public void setSavepoint(Connection con, String name) throws SQLException;

  /**
   * The name must first be set with setSavepoint. The SQL92 builder looks it up among the
   * savepoints it set on the same connection and throws SQLException when there is none. After
   * rolling back it keeps the savepoint registered, so the same name can be rolled back to again.
   */
  public void rollbackToSavepoint(Connection con, String name) throws SQLException;

  /**
   * The SQL92 builder removes the name from its map before releasing, so releasing an unknown or
   * already released name does nothing, and an SQLException from the driver is only logged.
   */
  public void releaseSavepoint(Connection con, String name) throws SQLException;

  // values
  public Object doLoadFromResultSet(Object factoryref, Object param2factoryref, Class type, byte columnType,
                                    ResultSet statement, int position, DBTransactionImpl trans);

  public Object doLoadFromStatement(Object factoryref, Object param2factoryref, Class type,
                                    PreparedStatement statement, int position, Transaction trans);

  public Object convertValueToStorageType(Object fromValue);

  // queries
  public String getQueryHitCountSQL(RowSet rs);

  public boolean supportsRowNumQuery();

  public ViewCriteriaAdapter getViewCriteriaAdapter();

  // connections
  public boolean isConnectionAlive(Connection con);

  public void jdbcClientSideSecurity(Properties info, Hashtable hints);

  /**
   * The SQL92 builder's database time query is SELECT CURRENT_TIMESTAMP.
   */
  public Timestamp getCurrentDbTime(Connection conn);

  public DataSource lookupDataSource(String context, String jndiDataSource, String dataSourceProtocol,
                                     String expectedExtraHubProtocol)
    throws JboException;

  public boolean isDataSourceJTABased(DataSource dataSource);
}
