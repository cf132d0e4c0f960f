/*
 * DB2 dialect for the JDBC persistent collection manager: it builds DB2 SQL text for a control
 * table, a chunked data table, a key index table and an id sequence. Each sqlXxx method that
 * returns text with ? placeholders has a matching bindXxx method that fills them in the same
 * order, so the two must change together. Entry content is stored as rows of at most 2048
 * characters, told apart by contentidx, and reads order the rows by that index. Errors are raised
 * through PCollException with the message bundle class, which is loaded the first time an error
 * needs it.
 */
package oracle.jbo.pcoll.pmgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.pcoll.JDBCPersistManager;

public class DB2PersistManager extends JDBCPersistManager
{
  /**
   * Message bundle class passed to PCollException.throwException; it starts null and is set by the
   * ternaries at each error site the first time one runs.
   */
  static Class csMessageBundleClass;

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the inline ternaries at
   * the error sites need no try block of their own.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // DB2 limits table names to 18 characters; leave room for the sequence suffix
  public int getMaxTabNameLength() {
    return 18 - "_SEQ".length();
  }

  /**
   * Same value that sqlTableExistsErrorCode returns.
   */
  private static final int DB2_ERROR_TABLE_ALREADY_EXISTS = -601;
  /**
   * Same value that sqlLockConflictErrorCode returns.
   */
  private static final int DB2_ERROR_LOCK_CONFLICT = -1;
  /**
   * Same width as the content varchar column and the contentChunkLength result.
   */
  private static final int DB2_CHUNK_LENGTH = 2048;

  /**
   * One row per managed table, keyed by tabname, with three timestamps; the column order must
   * match the positional insert in sqlInsertControlRow.
   */
  protected String sqlCreateControlTable(String controlTableName)
  {
    return new StringBuffer("create table ").append(controlTableName).append("(tabname varchar(128) not null, ").append("rowcreatedate timestamp, createdate timestamp, updatedate timestamp, ").append("constraint ").append(controlTableName).append("_pk primary key (tabname))").toString();
  }

  protected int sqlTableExistsErrorCode()
  {
    return -601;
  }

  /**
   * Drops the data table, then its key table, then the sequence if the manager is persistent, and
   * commits. Each drop's SQLException is only logged, so the later drops still run even when an
   * object is missing, and the commit runs even if every drop failed. The whole sequence holds
   * this object's monitor, so it cannot interleave with other synchronized code on the same
   * manager.
   */
  protected void dropTable(String tableName)
  {
    synchronized (this)
    {
      Statement statement = null;
      try {
        statement = getConnection().createStatement();
      } catch (SQLException createException) {
        if (Diagnostic.isOn()) {
          Diagnostic.println("**createStatement failed**");
          Diagnostic.printStackTrace(createException);
        }

        // The table name is passed as the message argument and the SQLException as the cause.
        PCollException.throwException(csMessageBundleClass == null ? DB2PersistManager.csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : DB2PersistManager.csMessageBundleClass, "28006", new Object[] { tableName }, createException);
      }
      try
      {
        statement.execute(new StringBuffer("drop table \"").append(tableName).append("\"").toString());
        if (Diagnostic.isOn()) {
          Diagnostic.println(new StringBuffer("**dropTable** drop table, tabname=").append(tableName).toString());
        }
      }
      catch (SQLException dropException) {
        if (Diagnostic.isOn()) {
          Diagnostic.println(new StringBuffer("**dropTable** drop table failed, tabname=").append(tableName).toString());
        }

      }

      // The key table name is the data table name plus "_ky", e.g. T1 gives T1_ky.
      String keyTableName = new StringBuffer(String.valueOf(tableName)).append("_ky").toString();
      try
      {
        statement.execute(new StringBuffer("drop table \"").append(keyTableName).append("\"").toString());
        if (Diagnostic.isOn()) {
          Diagnostic.println(new StringBuffer("**dropTable** drop table, tabname=").append(keyTableName).toString());
        }
      }
      catch (SQLException dropKeyException) {
        if (Diagnostic.isOn()) {
          Diagnostic.println(new StringBuffer("**dropTable** drop table failed, tabname=").append(keyTableName).toString());
        }

      }

      // Same isPersistent test that adds creation_date in sqlCreateTable; the sequence name is the
      // table name plus "_SEQ", whose four characters getMaxTabNameLength reserves (18 - 4 = 14).
      if (isPersistent()) {
        try {
          statement.execute(new StringBuffer("drop sequence ").append(tableName).append("_SEQ restrict").toString());
          if (Diagnostic.isOn()) {
            Diagnostic.println("**dropTable** dropped sequence");
          }
        }
        catch (SQLException dropSequenceException) {
          if (Diagnostic.isOn()) {
            Diagnostic.println("**dropTable** drop sequence failed");
          }

        }

      }

      commit();
    }
  }

  /**
   * Returns null instead of an ALTER statement; keycontlen is already part of the table built by
   * sqlCreateTable.
   */
  protected String sqlAddKeyContColumn(String tableName) {
    return null;
  }

  protected String sqlDropKeyInfoTable(String keyTableName) {
    return new StringBuffer("drop table \"").append(keyTableName).append("\"").toString();
  }

  /**
   * Column order collid, keyid, keyhash, id is what the positional insert in sqlInsertKeyInfo and
   * bindInsertKeyInfo rely on.
   */
  protected String sqlCreateKeyInfoTable(String keyTableName) {
    return new StringBuffer("create table \"").append(keyTableName).append("\"").append("(collid decimal(10), keyid decimal(20), keyhash decimal(20), ").append("id decimal(20))").toString();
  }

  /**
   * Covers the collid, keyid, keyhash equality test in sqlRetrieveIdsWithKey.
   */
  protected String sqlCreateKeyInfoKeyIndex(String indexName, String keyTableName)
  {
    return new StringBuffer("create index \"").append(indexName).append("\" on \"").append(keyTableName).append("\" (collid, keyid, keyhash)").toString();
  }

  /**
   * Covers the collid and id filter of sqlDeleteKeyInfo.
   */
  protected String sqlCreateKeyInfoIdIndex(String indexName, String keyTableName) {
    return new StringBuffer("create index \"").append(indexName).append("\" on \"").append(keyTableName).append("\" (collid, id)").toString();
  }

  protected String sqlCreateTable(String tableName) {
    // Primary key (collid, id, contentidx) lets one entry span several rows, each holding at most
    // 2048 characters, so a 5000-byte payload would need three rows (2 × 2048 < 5000 ≤ 3 × 2048).
    // For persistent managers creation_date is filled by its DEFAULT, since sqlInsertDataRow never
    // names it.
    return new StringBuffer("create table \"").append(tableName).append("\"").append("(id decimal(20) not null, parentid decimal(20), collid decimal(8) not null, ").append("keycontlen decimal(20), contentlen decimal(20), ").append("contentidx decimal(8) not null, ").append("content varchar(").append(2048).append("), ").append("contentstatus decimal(1), ").append(isPersistent() ? "creation_date timestamp DEFAULT current timestamp, " : "").append("constraint ").append(tableName).append("_pk primary key (collid, id, contentidx))").toString();
  }

  protected String sqlCreateIndex(String tableName)
  {
    // The index on collid serves the per-collection filters such as sqlDeleteAllDataRows.
    return new StringBuffer("create index \"").append(tableName).append("_ci\" on \"").append(tableName).append("\" (collid)").toString();
  }

  /**
   * DB2's "values nextval for" yields a single-row result; an empty result is reported with key
   * 28009, and any exception in the try with key 28010 and the sequence name. The finally block
   * closes the result set and statement on every path.
   */
  protected long sqlNextSequenceVal(String sequenceName)
  {
    Statement statement = null;
    ResultSet resultSet = null;
    long value = -1L;
    try {
      statement = getConnection().createStatement();
      resultSet = statement.executeQuery(new StringBuffer("values nextval for ").append(sequenceName).toString());
      if (!resultSet.next())
      {
        PCollException.throwException(csMessageBundleClass == null ? DB2PersistManager.csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : DB2PersistManager.csMessageBundleClass, "28009", null, null);
      }
      value = resultSet.getLong(1);
    }
    catch (Exception e)
    {
      PCollException.throwException(csMessageBundleClass == null ? DB2PersistManager.csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : DB2PersistManager.csMessageBundleClass, "28010", new Object[] { sequenceName }, e);
    }
    finally
    {
      closeResultSet(resultSet);
      resultSet = null;
      closeStmt(statement);
      statement = null;
    }
    return value;
  }

  /**
   * Reads the database server's clock rather than the JVM's. The cast works because JDBC returns
   * java.sql.Timestamp for a timestamp column, and that class extends java.util.Date.
   */
  protected Date getCurrentTimeFromDb()
  {
    Statement statement = null;
    ResultSet resultSet = null;
    Date currentTime = null;
    try {
      statement = getConnection().createStatement();
      resultSet = statement.executeQuery("values current timestamp");
      if (!resultSet.next())
      {
        PCollException.throwException(csMessageBundleClass == null ? DB2PersistManager.csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : DB2PersistManager.csMessageBundleClass, "28009", null, null);
      }
      currentTime = (Date)resultSet.getObject(1);
    }
    catch (Exception e)
    {
      PCollException.throwException(csMessageBundleClass == null ? DB2PersistManager.csMessageBundleClass = loadClass("oracle.jbo.CSMessageBundle") : DB2PersistManager.csMessageBundleClass, "28009", null, e);
    }
    finally
    {
      closeResultSet(resultSet);
      resultSet = null;
      closeStmt(statement);
      statement = null;
    }
    return currentTime;
  }

  protected String sqlDeleteControlRow(String controlTableName, String tableName) {
    // The table name is spliced in as a quoted literal, not bound as a parameter.
    return new StringBuffer("delete from ").append(controlTableName).append(" where tabname='").append(tableName).append("'").toString();
  }

  protected String sqlUpdateControlRow(String controlTableName, String tableName, String columnName)
  {
    // Sets only the named column, e.g. columnName "updatedate" gives "update CTL set
    // updatedate=current timestamp where tabname='T1'".
    return new StringBuffer("update ").append(controlTableName).append(" set ").append(columnName).append("=current timestamp where tabname='").append(tableName).append("'").toString();
  }

  protected String sqlLockControlRow(String controlTableName, String tableName)
  {
    // FOR UPDATE makes DB2 hold the row lock until the transaction ends, so other sessions locking
    // the same control row wait or fail.
    return new StringBuffer("select tabname, updatedate from ").append(controlTableName).append(" where tabname='").append(tableName).append("' for update").toString();
  }

  protected String sqlInsertControlRow(String controlTableName, String tableName)
  {
    // Positional values fill tabname, then rowcreatedate, createdate and updatedate, all with the
    // same current timestamp.
    return new StringBuffer("insert into ").append(controlTableName).append(" values ('").append(tableName).append("', current timestamp, current timestamp, ").append("current timestamp)").toString();
  }

  protected int sqlLockConflictErrorCode()
  {
    return -1;
  }

  protected int contentChunkLength() {
    return 2048;
  }

  protected String sqlDeleteKeyInfo(String keyTableName, long id) {
    String sql = new StringBuffer("delete from \"").append(keyTableName).append("\" where ").append("collid=?").toString();

    // An id of 0 deletes every key row of the collection; bindDeleteKeyInfo tests the same
    // condition, so both sides agree on whether a second parameter exists.
    if (id != 0L) {
      sql = new StringBuffer(String.valueOf(sql)).append(" and id=?").toString();
    }

    return sql;
  }

  protected void bindDeleteKeyInfo(PreparedStatement statement, long id, int collId) throws SQLException
  {
    statement.setInt(1, collId);
    if (id != 0L)
      statement.setLong(2, id);
  }

  protected String sqlInsertKeyInfo(String keyTableName)
  {
    return new StringBuffer("insert into \"").append(keyTableName).append("\" values (?, ?, ?, ?)").toString();
  }

  protected void bindInsertKeyInfo(PreparedStatement statement, long id, int collId, int keyId, int keyHash) throws SQLException {
    // Bound in table column order: collid, keyid, keyhash, id.
    statement.setInt(1, collId);
    statement.setInt(2, keyId);
    statement.setInt(3, keyHash);
    statement.setLong(4, id);
  }

  protected String sqlInsertDataRow(String tableName, long id, long parentId, int collId)
  {
    // Columns are listed explicitly, so creation_date, when present, takes its default.
    return new StringBuffer("insert into \"").append(tableName).append("\" (").append("id, parentid, collid, keycontlen, contentlen, contentidx, content, contentstatus) ").append("values (?, ?, ?, ?, ?, ?, ?, ?)").toString();
  }

  protected void bindInsertDataRow(PreparedStatement statement, long id, long parentId, int collId, int keyContLen, int contentLen, int contentIdx, byte[] content, int contentStatus)
    throws SQLException
  {
    statement.setLong(1, id);
    statement.setLong(2, parentId);
    statement.setInt(3, collId);
    statement.setInt(4, keyContLen);
    statement.setInt(5, contentLen);
    statement.setInt(6, contentIdx);
    // The content bytes go into the varchar content column through setBytes.
    statement.setBytes(7, content);
    statement.setInt(8, contentStatus);
  }

  protected String sqlDeleteOldChunksDataRow(String tableName, long id, int collId, int fromIdx, int toIdx)
  {
    // Both bounds are inclusive: fromIdx 3 and toIdx 5 remove chunks 3, 4 and 5.
    return new StringBuffer("delete from \"").append(tableName).append("\" ").append("where id=? and collid=? and contentidx >= ? and contentidx <= ?").toString();
  }

  protected void bindDeleteOldChunksDataRow(PreparedStatement statement, long id, int collId, int fromIdx, int toIdx) throws SQLException {
    statement.setLong(1, id);
    statement.setInt(2, collId);
    statement.setInt(3, fromIdx);
    statement.setInt(4, toIdx);
  }

  protected String sqlUpdateDataRow(String tableName, long id, long parentId, int collId)
  {
    // Updates a single chunk, matched by the full primary key.
    return new StringBuffer("update \"").append(tableName).append("\" set ").append("parentid=?, keycontlen=?, contentlen=?, content=?, contentstatus=? ").append("where id=? and collid=? and contentidx=?").toString();
  }

  protected void bindUpdateDataRow(PreparedStatement statement, long id, long parentId, int collId, int keyContLen, int contentLen, int contentIdx, byte[] content, int contentStatus)
    throws SQLException
  {
    // The SET values are bound first and the WHERE keys last, which is not the order of the
    // method's arguments.
    statement.setLong(1, parentId);
    statement.setInt(2, keyContLen);
    statement.setInt(3, contentLen);
    statement.setBytes(4, content);
    statement.setInt(5, contentStatus);
    statement.setLong(6, id);
    statement.setInt(7, collId);
    statement.setInt(8, contentIdx);
  }

  protected String sqlChangeParentDataRow(String tableName, long id, long parentId, int collId)
  {
    // Matches all chunks of the entry, since contentidx is not in the filter.
    return new StringBuffer("update \"").append(tableName).append("\" set ").append("parentid=? where id=? and collid=?").toString();
  }

  protected void bindChangeParentDataRow(PreparedStatement statement, long id, long parentId, int collId)
    throws SQLException
  {
    statement.setLong(1, parentId);
    statement.setLong(2, id);
    statement.setInt(3, collId);
  }

  protected String sqlDeleteDataRow(String tableName, long id, int collId)
  {
    // Removes every chunk of one entry.
    return new StringBuffer("delete from \"").append(tableName).append("\" where id=? and collid=?").toString();
  }

  protected void bindDeleteDataRow(PreparedStatement statement, long id, int collId)
    throws SQLException
  {
    statement.setLong(1, id);
    statement.setInt(2, collId);
  }

  protected String sqlDeleteAllDataRows(String tableName, int collId)
  {
    // Removes every row of one collection, matched only on collid.
    return new StringBuffer("delete from \"").append(tableName).append("\" ").append("where collid=?").toString();
  }

  protected void bindDeleteAllDataRows(PreparedStatement statement, int collId) throws SQLException {
    statement.setInt(1, collId);
  }

  protected String sqlRetrieveDataRow(String tableName, long id, int collId, boolean lengthsOnly, boolean activeOnly) {
    // contentstatus values above 2 are excluded when activeOnly is set.
    String statusFilter = " and contentstatus <= 2";
    String sql;
    if (lengthsOnly)
      sql = new StringBuffer("select keycontlen, contentlen from \"").append(tableName).append("\" where ").append("id=? and collid=?").toString();
    else {
      sql = new StringBuffer("select parentid, keycontlen, contentlen, content from \"").append(tableName).append("\" where ").append("id=? and collid=?").toString();
    }
    if (activeOnly)
      sql = new StringBuffer(String.valueOf(sql)).append(statusFilter).toString();
    // Ordering by contentidx returns an entry's chunks in sequence, e.g. full and active gives
    // "select parentid, keycontlen, contentlen, content from "T" where id=? and collid=? and
    // contentstatus <= 2 order by collid, id, contentidx".
    return new StringBuffer(String.valueOf(sql)).append(" order by collid, id, contentidx").toString();
  }

  protected void bindRetrieveDataRow(PreparedStatement statement, long id, int collId, boolean lengthsOnly) throws SQLException
  {
    // The same two parameters are bound whatever lengthsOnly is, since both select shapes share
    // the same WHERE clause.
    statement.setLong(1, id);
    statement.setInt(2, collId);
  }

  protected byte[] getContentDataRow(ResultSet resultSet, long[] parentIdOut, long[] extraOut, int[] lengthsOut, boolean lengthsOnly) throws SQLException
  {
    // Columns are read by position, and each non-null out array consumes one column, so the arrays
    // passed must match the select list. With both arrays given, columns 1 and 2 are read as
    // longs, the lengths come from 3 and 4 and the content from 5; with both null the lengths come
    // from 1 and 2.
    int column = 1;
    if (lengthsOnly) {
      lengthsOut[0] = resultSet.getInt(column++);
      lengthsOut[1] = resultSet.getInt(column++);
      return null;
    }
    if (parentIdOut != null) {
      parentIdOut[0] = resultSet.getLong(column++);
    }
    if (extraOut != null)
      extraOut[0] = resultSet.getLong(column++);
    lengthsOut[0] = resultSet.getInt(column++);
    lengthsOut[1] = resultSet.getInt(column++);
    return resultSet.getBytes(column++);
  }

  protected String sqlRetrieveIdsWithKey(String tableName, String keyTableName, int keyId, Object key, int keyHash)
  {
    // Matches key rows by keyId and keyHash only; the key object does not appear in the SQL, so
    // entries whose keys share a hash all come back. Only chunks with contentstatus <= 2 are
    // joined, ordered by contentidx within each id.
    return new StringBuffer("select k.id, t.parentid, t.keycontlen, t.contentlen, ").append("t.content from \"").append(keyTableName).append("\" k, \"").append(tableName).append("\" t where k.collid=? ").append("and k.keyid=? and k.keyhash=? and k.collid=t.collid and k.id=t.id and ").append("contentstatus <= 2 order by t.collid, t.id, t.contentidx").toString();
  }

  protected void bindRetrieveIdsWithKey(PreparedStatement statement, int keyId, Object key, int keyHash, int collId)
    throws SQLException
  {
    // Bound in the WHERE order: k.collid, k.keyid, k.keyhash.
    statement.setInt(1, collId);
    statement.setInt(2, keyId);
    statement.setInt(3, keyHash);
  }
}
