/*
 * Persists PCollection nodes in database tables, with all dialect-specific SQL text and parameter
 * binding supplied by the abstract sql* and bind* hooks. Most data operations call createTable
 * first, which lazily builds the shared control table, the data table and, for a persistent table,
 * a sequence for collection ids; the key info table is built only when a node with keys is first
 * written. Writes report through commitIfNeeded, which counts pending operations and calls commit
 * at the threshold; for a non-persistent table commit stamps the control row, commits and then
 * spins in waitForTableName to re-take the row lock the commit released. retrieve reassembles a
 * node's chunks and splits them at the stored key length, while retrieveIdsWithKey narrows
 * candidates by key hash and confirms them with equals.
 */
package oracle.jbo.pcoll;

import com.sun.java.util.collections.ArrayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;

/**
 * JDBCPersistManager stores the nodes of a PCollection in database tables
 * through JDBC.  The database specific SQL is supplied by subclasses.
 * <p>
 * Writers are serialized through one row per table in the control table
 * PCOLL_CONTROL, which keeps the updatedate and the createdate of the table.
 * <p>
 * Each node is stored as one or more rows: the serialized key info and the
 * content are flattened and split into chunks of at most contentChunkLength()
 * bytes, numbered from 0.  The hash codes of the key values are also kept in
 * a separate key info table (tabname_ky).
 */
public abstract class JDBCPersistManager implements PersistManager {

  /**
   * Cache of the message bundle class passed to every PCollException.throwException call; each
   * throw site loads it through loadClass on first use and reuses it afterwards.
   */
  static Class csMessageBundleClass;

  /**
   * Resolves a class by name, turning a ClassNotFoundException into a NoClassDefFoundError so the
   * throw sites can call it inside an expression without checked-exception handling.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public abstract int getMaxTabNameLength();

  protected abstract String sqlCreateControlTable(String controlTabName);

  /**
   * Error code that handleControlTableExists compares with SQLException.getErrorCode to treat a
   * failed create as "the control table already exists".
   */
  protected abstract int sqlTableExistsErrorCode();

  /**
   * Called before a non-persistent table is created and again by close; the callers here do not
   * check its outcome.
   */
  protected abstract void dropTable(String tabName);

  /**
   * May return null, in which case createKeyInfoTable runs no statement for the keycont column.
   */
  protected abstract String sqlAddKeyContColumn(String tabName);

  protected abstract String sqlDropKeyInfoTable(String keyInfoTabName);

  protected abstract String sqlCreateKeyInfoTable(String keyInfoTabName);

  protected abstract String sqlCreateKeyInfoKeyIndex(String indexName, String keyInfoTabName);

  protected abstract String sqlCreateKeyInfoIdIndex(String indexName, String keyInfoTabName);

  protected abstract String sqlCreateTable(String tabName);

  protected abstract String sqlCreateIndex(String tabName);

  /**
   * Returns the next value of the named sequence; queryNextCollectionId uses it as a new
   * collection id, and createTable calls it once right after restarting the sequence.
   */
  protected abstract long sqlNextSequenceVal(String seqName);

  protected abstract Date getCurrentTimeFromDb();

  protected abstract String sqlDeleteControlRow(String controlTabName, String tabName);

  protected abstract String sqlUpdateControlRow(String controlTabName, String tabName, String dateCol);

  /**
   * holdTableName reads this query's result: any row means the lock is held, and when waiting for
   * an unlock column 2 must hold the row's createdate as a date value.
   */
  protected abstract String sqlLockControlRow(String controlTabName, String tabName);

  protected abstract String sqlInsertControlRow(String controlTabName, String tabName);

  /**
   * Error code that holdTableName, through handleControlRowLockConflict, treats as "row locked by
   * another session" instead of a failure.
   */
  protected abstract int sqlLockConflictErrorCode();

  /**
   * Largest number of bytes written into one data row; it must be positive, since update divides
   * by it to count chunks.
   */
  protected abstract int contentChunkLength();

  protected abstract String sqlDeleteKeyInfo(String keyInfoTabName, long id);

  protected abstract void bindDeleteKeyInfo(
          PreparedStatement stmt, long id, int collId)
          throws SQLException;

  protected abstract String sqlInsertKeyInfo(String keyInfoTabName);

  protected abstract void bindInsertKeyInfo(
          PreparedStatement stmt, long id, int collId, int keyId, int keyVal)
          throws SQLException;

  protected abstract String sqlInsertDataRow(String tabName, long id, long parId, int collId);

  /**
   * contentStat is 0 when a whole source array is bound as the only chunk, otherwise one of the
   * CONTSTAT_ values returned by FlatTwoByteArrs.copyInto; keyLen and contLen are the full lengths
   * of the node, repeated on every chunk row.
   */
  protected abstract void bindInsertDataRow(
          PreparedStatement stmt, long id, long parId, int collId, int keyLen, int contLen, int idx, byte[] contentPart, int contentStat)
          throws SQLException;

  protected abstract String sqlDeleteOldChunksDataRow(String tabName, long id, int collId, int startContIdx, int endContIdx);

  protected abstract void bindDeleteOldChunksDataRow(
          PreparedStatement stmt, long id, int collId, int startContIdx, int endContIdx)
          throws SQLException;

  protected abstract String sqlUpdateDataRow(String tabName, long id, long parId, int collId);

  protected abstract void bindUpdateDataRow(
          PreparedStatement stmt, long id, long parId, int collId, int keyLen, int contLen, int idx, byte[] contentPart, int contentStat)
          throws SQLException;

  protected abstract String sqlChangeParentDataRow(String tabName, long id, long parId, int collId);

  protected abstract void bindChangeParentDataRow(PreparedStatement stmt, long id, long parId, int collId)
          throws SQLException;

  protected abstract String sqlDeleteDataRow(String tabName, long id, int collId);

  protected abstract void bindDeleteDataRow(
          PreparedStatement stmt, long id, int collId)
          throws SQLException;

  protected abstract String sqlDeleteAllDataRows(String tabName, int collId);

  protected abstract void bindDeleteAllDataRows(
          PreparedStatement stmt, int collId)
          throws SQLException;

  protected abstract String sqlRetrieveDataRow(String tabName, long id, int collId, boolean contentLenOnly, boolean skipContent);

  protected abstract void bindRetrieveDataRow(
          PreparedStatement stmt, long id, int collId, boolean contentLenOnly)
          throws SQLException;

  /**
   * Returns the chunk bytes of the current row and stores the key length in lenArray[0] and the
   * content length in lenArray[1]; getContentLenDataRow passes null for both holders, so
   * implementations have to accept null there.
   */
  protected abstract byte[] getContentDataRow(
          ResultSet rs, long[] idHolder, long[] parentIdHolder, int[] lenArray, boolean contentLenOnly)
          throws SQLException;

  protected abstract String sqlRetrieveIdsWithKey(String tabName, String keyInfoTabName, int keyId, Object keyVal, int collId);

  /**
   * keyHash is keyVal.hashCode(), the same value updateKeyInfo stores, so the query can find
   * candidate nodes by hash before retrieveIdsWithKey checks equality.
   */
  protected abstract void bindRetrieveIdsWithKey(
          PreparedStatement stmt, int keyId, Object keyVal, int keyHash, int collId)
          throws SQLException;

  /**
   * Presents the serialized key bytes followed by the content bytes as one virtual array without
   * concatenating them; a null array counts as length 0.
   */
  class FlatTwoByteArrs {
    byte[] mArr1;
    int mLen1;
    byte[] mArr2;
    int mLen2;

    FlatTwoByteArrs(byte[] arr1, byte[] arr2) {
      mArr1 = arr1;
      mArr2 = arr2;
      mLen1 = mArr1 == null ? 0 : mArr1.length;
      mLen2 = mArr2 == null ? 0 : mArr2.length;
    }

    int length() {
      return mLen1 + mLen2;
    }

    /**
     * Copies len bytes from virtual position startIdx and reports which source arrays supplied
     * them; startIdx + len must not exceed length(). Example with mLen1 = 300: startIdx 0 and len
     * 4000 straddle both arrays, so 300 bytes come from mArr1, 3700 from mArr2, and
     * CONTSTAT_FIRST_AND_SECOND_PART is returned.
     */
    int copyInto(int startIdx, byte[] arr, int startDst, int len) {
      if (startIdx + len <= mLen1) {
        System.arraycopy(mArr1, startIdx, arr, startDst, len);
        return CONTSTAT_FIRST_PART;
      } else if (startIdx >= mLen1) {
        System.arraycopy(mArr2, startIdx - mLen1, arr, startDst, len);
        return CONTSTAT_SECOND_PART;
      } else {
        int len1 = mLen1 - startIdx;
        System.arraycopy(mArr1, startIdx, arr, startDst, len1);
        System.arraycopy(mArr2, 0, arr, startDst + len1, len - len1);
        return CONTSTAT_FIRST_AND_SECOND_PART;
      }
    }
  }

  private PCollManager mPCollManager;
  /**
   * Set by createTable, init and setTableCreated; while it is false and the table is
   * non-persistent, the read and delete paths return early without touching the database.
   */
  private boolean mTableCreated;
  /**
   * Set once createKeyInfoTable has run to its end, or by init when it assumes the tables exist;
   * updateKeyInfo and retrieveIdsWithKey do nothing while it is false.
   */
  private boolean mKeyInfoTableCreated;
  /**
   * Writes since the last commit; incremented by commitIfNeeded and reset to 0 by commit.
   */
  private int mNumPendingOps;
  private String mTableName;
  private String mKeyInfoTableName;
  /**
   * Number of pending writes that triggers a commit; setCommitThreshhold keeps it at 1 or more.
   */
  private int mCommitThreshhold = 20;

  /**
   * Values of a chunk's contentStat: bytes from the key part only (1), from both key and content
   * (2), or from content only (3).
   */
  public final static int CONTSTAT_FIRST_PART = 1;
  public final static int CONTSTAT_FIRST_AND_SECOND_PART = 2;
  public final static int CONTSTAT_SECOND_PART = 3;

  /**
   * A persistent table survives close, gets a sequence for collection ids, and skips control-row
   * locking and updatedate stamping.
   */
  boolean mPersistent;
  private boolean mControlTabCreated;
  private static final String CONTROL_TAB_NAME = "PCOLL_CONTROL";
  /**
   * Age, measured by the createdate column against the database clock, that a locked control row
   * must exceed before holdTableName takes it over.
   */
  private static final long TIME_LIM_FOR_RETIRING_CNTL_ROW = 60000; // 60 secs
  /**
   * Upper bound in milliseconds on the polling loop in waitForTableName before it raises 28004.
   */
  private static final long TIME_LIM_FOR_LOCKING_CNTL_ROW = 10000; // 10 secs
  public static final boolean mDebugOn = true;

  public synchronized void close() {
    close(0);
  }

  /**
   * Rolls back first, so uncommitted writes are discarded rather than made durable by the commit
   * below. Then, only for a table this instance created that is not persistent and when bit 1 of
   * flags is clear, drops the table and its control row and commits. Exceptions raised inside the
   * try are only logged.
   */
  public synchronized void close(int flags) {
    Connection con = mPCollManager.getConnection();
    if (con != null) {
      try {
        con.rollback();

        if (mTableCreated && !mPersistent && (flags & 1) == 0) {
          dropTable(mTableName);
          deleteControlRow(CONTROL_TAB_NAME, mTableName);
          con.commit();
        }
      } catch (Exception e) {
        if (Diagnostic.isOn()) {
          Diagnostic.printStackTrace(e);
        }
      }
    }
  }

  public void setPCollManager(PCollManager pcollMgr) {
    mPCollManager = pcollMgr;
  }

  public synchronized Connection getConnection() {
    return mPCollManager.ensureConnection();
  }

  public void setTableName(String name) {
    mTableName = name;
  }

  public void setCommitThreshhold(int commThres) {
    // A threshold of 0 or below is raised to 1, which makes commitIfNeeded commit after every
    // write.
    if (commThres <= 1) {
      commThres = 1;
    }
    mCommitThreshhold = commThres;
  }

  public boolean isPersistent() {
    return mPersistent;
  }

  public void setPersistent(boolean persistent) {
    mPersistent = persistent;
  }

  public void setTableCreated(boolean created) {
    mTableCreated = created;
  }

  protected static void closeStmt(Statement stmt) {
    try {
      if (stmt != null) {
        stmt.close();
      }
    } catch (SQLException e) {
    }
  }

  protected static void closeResultSet(ResultSet rs) {
    try {
      if (rs != null) {
        rs.close();
      }
    } catch (SQLException e) {
    }
  }

  /**
   * Used by the jdbc adapter to indicate a commit.
   */
  public synchronized void commit() {
    if (Diagnostic.isOn()) {
      Diagnostic.println("**commit** #pending ops=" + mNumPendingOps);
    }
    // Stamping updatedate before the commit puts the new table signature in the same transaction
    // as the data it describes.
    if (!mPersistent) {
      updateControlRow(mTableName, "updatedate");
    }
    try {
      getConnection().commit();
    } catch (SQLException sqle) {
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28007",
                                    new Object[] { mTableName }, sqle);
    }
    mNumPendingOps = 0;
    // The commit lets go of the control-row lock, so it is re-acquired here by polling for up to
    // TIME_LIM_FOR_LOCKING_CNTL_ROW; for a persistent table holdTableName returns true at once.
    waitForTableName(mTableName);

  }

  /**
   * Counts one write and commits once the count reaches mCommitThreshhold; with the default 20,
   * the 20th call commits and resets the count. Because insert and update call it once per chunk,
   * a commit can fall between the chunks of one node.
   */
  synchronized void commitIfNeeded() {
    //CONVENTION: Since a commit lets go of locks, all changes the txn has done to the database has to have been consistent.
    if (++mNumPendingOps >= mCommitThreshhold) {
      commit();
    }
  }

  /**
   * Only the dialect's "table exists" code counts as success and is logged; any other code is
   * raised as 28002 with the SQLException as cause.
   */
  protected void handleControlTableExists(SQLException sqle) {
    int errCode = sqle.getErrorCode();
    if (errCode != sqlTableExistsErrorCode()) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createControlTable failed with SQL code: " +
                           errCode);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28002",
                                    new Object[] { CONTROL_TAB_NAME },
                                    sqle);
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println("**createControlTable** tabname=" + CONTROL_TAB_NAME +
                         " already exists");
    }
  }

  /**
   * Hook run inside createControlTable just before the create statement; it does nothing in this
   * class.
   */
  protected void dropOutdatedControlTable() {

  }

  /**
   * Creates PCOLL_CONTROL at most once per instance, with an unsynchronized fast check and
   * re-checks under the lock. A "table exists" error still sets mControlTabCreated; any other
   * error escapes through handleControlTableExists and leaves the flag false, so the next call
   * tries again.
   */
  protected void createControlTable() {
    if (mControlTabCreated) {
      return;
    }
    synchronized (this) {
      if (mControlTabCreated) {
        return;
      }

      // The flag is tested again after resolveName, so a flag set while that call ran skips the
      // create statement.
      mPCollManager.resolveName();

      if (mControlTabCreated) {
        return;
      }

      Statement stmt = null;

      dropOutdatedControlTable();

      try {
        stmt = getConnection().createStatement();
        stmt.execute(sqlCreateControlTable(CONTROL_TAB_NAME));

        if (Diagnostic.isOn()) {
          Diagnostic.println("**createControlTable** tabname=" + CONTROL_TAB_NAME +
                             " created");
        }
      } catch (SQLException sqle) {
        handleControlTableExists(sqle);
      } finally {
        closeStmt(stmt);
        stmt = null;
      }
      mControlTabCreated = true;
    }
  }

  /**
   * Prepares key storage for the data table: adds the keycont column when the dialect needs one,
   * drops and recreates the tabname_ky table, then builds indexes tabname_ki and tabname_kj.
   * Add-column and create-table failures commit, close the statement and throw; an index failure
   * throws after the finally block commits and closes. mKeyInfoTableCreated is set only when every
   * step got through. Not synchronized itself; insert and update call it while holding the
   * instance lock.
   */
  void createKeyInfoTable() {
    String sqlStmt;
    if (mKeyInfoTableCreated) {
      return;
    }
    Statement createTabStmt = null;
    try {
      createTabStmt = getConnection().createStatement();
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createStatement failed**");
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28006",
                                    new Object[] { mTableName }, sqle);
    }
    sqlStmt = null;

    try {
      sqlStmt = sqlAddKeyContColumn(mTableName);
      if (sqlStmt != null) {
        createTabStmt.execute(sqlStmt);
        if (Diagnostic.isOn()) {
          Diagnostic.println("**createKeyInfoTable** added keycont col");
        }
      }
    } catch (SQLException sqle) {
      // Commits whatever the transaction holds before raising 28012; for a non-persistent table
      // this also stamps and re-locks the control row.
      commit();

      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** add keycont failed, sqlStmt=" +
                           sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }

      closeStmt(createTabStmt);

      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28012",
                                    new Object[] { "keycont", mTableName }, sqle);
    }

    // The key info table name is derived from the data table name; init applies the same rule when
    // it assumes the tables exist.
    mKeyInfoTableName = mTableName + "_ky";

    // A failure here is logged and ignored, which covers the case where no earlier key info table
    // exists.
    try {
      sqlStmt = sqlDropKeyInfoTable(mKeyInfoTableName);
      createTabStmt.execute(sqlStmt);

      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** dropped key info table: " +
                           mKeyInfoTableName);
      }

    } catch (SQLException sqle) {
      // table doesn't exist
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** drop table failed, tabname=" +
                           mKeyInfoTableName);
      }
    }

    try {
      sqlStmt = sqlCreateKeyInfoTable(mKeyInfoTableName);

      createTabStmt.execute(sqlStmt);
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** created key info table: " +
                           mKeyInfoTableName);
      }
    } catch (SQLException sqle) {
      commit();
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** create table failed, sqlStmt=" +
                           sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }

      closeStmt(createTabStmt);

      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28013",
                                    new Object[] { mKeyInfoTableName }, sqle);
    }

    // iname tracks which of the two indexes was being built so the 28008 message names it.
    String iname = null;
    try {
      String indexName = mTableName + "_ki";
      iname = indexName;
      sqlStmt = sqlCreateKeyInfoKeyIndex(indexName, mKeyInfoTableName);

      createTabStmt.execute(sqlStmt);

      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** created index, indexname=" +
                           indexName);
      }

      indexName = mTableName + "_kj";
      iname = indexName;
      sqlStmt = sqlCreateKeyInfoIdIndex(indexName, mKeyInfoTableName);

      createTabStmt.execute(sqlStmt);

      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** created index, indexname=" +
                           indexName);
      }
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** create index failed, sqlStmt=" +
                           sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28008",
                                    new Object[] { iname, mTableName }, sqle);
    } finally {
      // Runs on success as well, making the DDL and any pending writes durable before the flag is
      // set.
      commit();
      closeStmt(createTabStmt);
      createTabStmt = null;
    }
    mKeyInfoTableCreated = true;
  }

  /**
   * Creates the data table at most once, after making sure the control table exists. A
   * non-persistent table is dropped and rebuilt empty; a persistent one keeps its rows and also
   * gets a tabname_SEQ sequence. The finally block always commits, so for a non-persistent table
   * the control row is stamped and locked before this returns.
   */
  protected void createTable() {
    if (mTableCreated) {
      return;
    }
    synchronized (this) {
      if (mTableCreated) {
        return;
      }

      // Create CONTROL_TABLE
      createControlTable();

      Statement createTabStmt = null;

      ResultSet maxRs = null; // result of max select query

      try {
        createTabStmt = getConnection().createStatement();
      } catch (SQLException sqle) {
        if (Diagnostic.isOn()) {
          Diagnostic.println("**createStatement failed**");
          Diagnostic.printStackTrace(sqle);
        }
        PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                          loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                      "28006",
                                      new Object[] { mTableName }, sqle);
      }
      String sqlStmt = null;

      // a non-persistent table is dropped initially
      if (!mPersistent) {
        // The outcome of dropTable is not checked here, so a table that does not exist yet is not
        // an error.
        dropTable(mTableName);
      }

      try {
        if (mPersistent) {
          try {
            // Every SQLException in this inner block, such as the sequence already existing, is
            // ignored and leaves the sequence as it was.
            String seqName = mTableName + "_SEQ";
            sqlStmt = "create sequence " + seqName;
            createTabStmt.execute(sqlStmt);
            if (Diagnostic.isOn()) {
              Diagnostic.println("**createTable** created sequence, seqName=" +
                                 seqName);
            }

            // the sequence has to be set so its values do not collide with
            // existing collection ids for the table
            sqlStmt = "select max(collid) from " + mTableName;
            // A fresh sequence could hand out collection ids already used by rows kept in a
            // persistent table, so it is restarted past the highest stored collid.
            maxRs = createTabStmt.executeQuery(sqlStmt);

            if (maxRs.next()) {
              // set the sequence to be max+1
              long nextVal = maxRs.getLong(1);
              // Example: max(collid) of 7 restarts the sequence at 8 and then draws one value
              // through sqlNextSequenceVal. A maximum of 0 or 1 leaves the sequence unchanged;
              // getLong returns 0 when the table is empty and max is NULL.
              if (nextVal > 1) {
                ++nextVal;
                sqlStmt = "alter sequence " + seqName + " restart with " + nextVal;
                createTabStmt.executeQuery(sqlStmt);
                sqlNextSequenceVal(seqName);
                if (Diagnostic.isOn()) {
                  Diagnostic.println("**createTable** updated sequence start with " +
                                     nextVal);
                }
              }
            }
          } catch (SQLException sqle) {
            // ignored, e.g. the sequence already exists
          } finally {
            closeResultSet(maxRs);
            maxRs = null;
          }
        }

        // For a persistent table these create statements may fail because the table already
        // exists, and that failure is swallowed below; for a non-persistent table it is raised as
        // 28006.
        sqlStmt = sqlCreateTable(mTableName);
        createTabStmt.execute(sqlStmt);

        if (Diagnostic.isOn()) {
          Diagnostic.println("**createTable** created table, tabname=" + mTableName);
        }

        sqlStmt = sqlCreateIndex(mTableName);
        createTabStmt.execute(sqlStmt);

        if (Diagnostic.isOn()) {
          Diagnostic.println("**createTable** created index");
        }
      } catch (SQLException sqle) {
        if (!mPersistent) {
          if (Diagnostic.isOn()) {
            Diagnostic.println("**createTable** created table/index error");
            Diagnostic.println("Executing: " + sqlStmt);
            Diagnostic.printStackTrace(sqle);
          }
          PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                            loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                        "28006",
                                        new Object[] { mTableName }, sqle);
        }
      } finally {
        // always remember to commit
        commit();
        closeStmt(createTabStmt);
        createTabStmt = null;
      }
      // Reached only if no exception escaped, so a failed non-persistent create leaves
      // mTableCreated false and the next call tries again.
      mTableCreated = true;
    }
  }

  /////////////// Control table routines ////////////////////////
  protected void deleteControlRow(String controlTabName,
                                  String tableName) {
    // Removes the control row for tableName; on failure the SQLException is logged and 28003 is
    // raised without it as cause.
    createControlTable();
    Statement stmt = null;
    try {
      stmt = getConnection().createStatement();
      String sqlStmt = sqlDeleteControlRow(controlTabName, tableName);
      stmt.executeUpdate(sqlStmt);
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**deleteControlRow** tabName=" + tableName +
                           " delete error");
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28003",
                                    new Object[] { tableName }, null);
    } finally {
      closeStmt(stmt);
      stmt = null;
    }
  }

  /**
   * Sets dateColumn of the table's control row through sqlUpdateControlRow: commit stamps
   * updatedate, which getTableSignature reads back, and holdTableName refreshes createdate when it
   * takes over an old row. Errors raise 28005.
   */
  protected synchronized void updateControlRow(String tableName,
                                               String dateColumn) {
    createControlTable();
    Statement stmt = null;
    try {
      stmt = getConnection().createStatement();
      String sqlStmt = sqlUpdateControlRow(CONTROL_TAB_NAME, tableName,
                                           dateColumn);
      stmt.executeUpdate(sqlStmt);
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**updateControlRow** tabName=" + tableName + ", " +
                           dateColumn + " update error");
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28005",
                                    new Object[] { tableName }, null);
    } finally {
      closeStmt(stmt);
      stmt = null;
    }
  }

  /**
   * Returns false only for a lock conflict while the caller is willing to wait, so the caller can
   * try again; every other error is raised as 28004.
   */
  protected boolean handleControlRowLockConflict(SQLException sqle,
                                                 boolean waitForUnlock,
                                                 String tableName) {
    int errCode = sqle.getErrorCode();
    if (errCode == sqlLockConflictErrorCode() && waitForUnlock) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**holdTableName** tabName=" + tableName +
                           " locked by someone else");
      }
      return false;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println("**holdTableName** tabName=" + tableName +
                         " select error");
      Diagnostic.printStackTrace(sqle);
    }
    PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                      loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                  "28004",
                                  new Object[] { tableName }, null);
    return true;
  }

  // return -1 if table does not exist in PCOLL_CONTROL
  synchronized long queryControlRow(String tableName, String columnName) {
    // Returns the chosen date column as epoch milliseconds; the value is cast to java.util.Date,
    // which the JDBC date and timestamp types extend. A failed query is only logged and also
    // yields -1.
    createControlTable();
    Statement stmt = null;
    ResultSet rs = null;
    String sqlStmt = null;
    long ret = -1;
    try {
      sqlStmt = "select " + columnName + " from " + CONTROL_TAB_NAME +
                " where tabname=?";
      PreparedStatement pstmt = getConnection().prepareStatement(sqlStmt);
      stmt = pstmt;
      pstmt.setString(1, tableName);
      rs = pstmt.executeQuery();

      // return the time of the queried date column
      if (rs.next()) {
        ret = ((Date)rs.getObject(1)).getTime();
      }

    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**queryControlRow** tabName=" + tableName + ", " +
                           columnName + " update error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
    } finally {
      closeResultSet(rs);
      rs = null;
      closeStmt(stmt);
      stmt = null;
    }
    return ret;
  }

  ////////////////////////////////////////////////////////////////
  public long getTableSignature(String tableName) {
    createControlTable();
    // Persistent tables get no control-row stamp, so their signature is always -1; otherwise it is
    // the updatedate of the table's control row in milliseconds, or -1 when there is none.
    if (mPersistent) {
      return -1;
    }
    return queryControlRow(tableName, "updatedate");
  }

  public void init(int flags) {
    // Bit 1 set means the tables are taken as already present: the flags are marked without
    // running any DDL, and the key info table name is derived the same way createKeyInfoTable
    // does. Otherwise createTable builds the control and data tables, and the key info table still
    // waits for the first write with keys.
    if ((flags & 1) > 0) {
      // only make sure the CONTROL_TABLE is created
      createControlTable();
      mTableCreated = true;
      mKeyInfoTableName = mTableName + "_ky";
      mKeyInfoTableCreated = true;
    } else {
      createTable();
    }
  }

  /**
   * Use a spin-lock to hold the tableName
   */
  public boolean waitForTableName(String tabName) {
    boolean locked;

    // Polls holdTableName without pausing between tries, so it can keep the thread busy for up to
    // TIME_LIM_FOR_LOCKING_CNTL_ROW milliseconds. Passing false means a missing control row counts
    // as a failed try instead of being inserted.
    long startTime = System.currentTimeMillis();

    do {
      locked = holdTableName(tabName, false);
      if (locked) {
        return true;
      }
    } while ((System.currentTimeMillis() - startTime) <=
             TIME_LIM_FOR_LOCKING_CNTL_ROW);

    // Reached only after the time limit has passed; the message names mTableName.
    PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                      loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                  "28004",
                                  new Object[] { mTableName }, null);
    return false;
  }

  /**
   * Tries once to lock the control row for tabName and reports whether it is held. With
   * waitForUnlock false a missing row returns false. With waitForUnlock true a missing row is
   * inserted and committed, and a found row younger than TIME_LIM_FOR_RETIRING_CNTL_ROW is
   * released with false returned, while an older one gets a fresh createdate and stays locked.
   * Errors go through handleControlRowLockConflict.
   */
  public boolean holdTableName(String tabName, boolean waitForUnlock) {
    createControlTable();

    if (mPersistent) {
      return true; // don't need to really hold the lock.
    }

    Statement stmt = null;
    ResultSet rs = null; // result of update lock

    try {
      stmt = getConnection().createStatement();
      int numRetries = 0;
      String sqlStmt = sqlLockControlRow(CONTROL_TAB_NAME, tabName);

      // A row in the result means this transaction now holds the lock on it.
      rs = stmt.executeQuery(sqlStmt);
      // this transaction has a lock on the controlrow
      if (rs.next()) {
        if (numRetries == 0 && waitForUnlock) {
          // when locked, check if the controlrow timedout
          // if so, update the createdate column and try to proceed
          Date createDate = (Date)rs.getObject(2);
          // Both times come from the database, so the age check does not depend on the client
          // clock.
          Date dbCurTime = getCurrentTimeFromDb();

          long createTime = createDate.getTime();
          long dbCurTimeInMills = dbCurTime.getTime();
          // Example: createTime 1,000,000 and database time 1,045,000 give an age of 45,000 ms,
          // not above 60,000, so false is returned; at 1,065,000 the age is 65,000 and the row is
          // taken over. A database time earlier than createTime also returns false.
          if (dbCurTimeInMills < createTime ||
              dbCurTimeInMills - createTime <= TIME_LIM_FOR_RETIRING_CNTL_ROW) {
            // not time yet, return false, can try again later
            getConnection().commit(); // let go of lock
            return false;
          }
          // Refreshing createdate marks the row as newly claimed, and the lock taken by the query
          // is kept.
          updateControlRow(tabName, "createdate");
        }

        if (Diagnostic.isOn()) {
          Diagnostic.println("**holdTableName** tabName=" + tabName +
                             " locked in controltab");
        }
      } else if (!waitForUnlock) {
        if (Diagnostic.isOn()) {
          Diagnostic.println("**holdTableName** tabName=" + tabName +
                             " could not be located after commit");
        }
        // Returning false lets waitForTableName keep polling until the row appears or its time
        // limit passes.
        return false;
      } else {
        // need to insert if none found
        if (Diagnostic.isOn()) {
          Diagnostic.println("**holdTableName** tabName=" + tabName +
                             " not found in controltab");
        }

        // The new row is committed at once; an insert failure is logged and returns false so the
        // caller can try again.
        try {
          sqlStmt = sqlInsertControlRow(CONTROL_TAB_NAME, tabName);
          stmt.execute(sqlStmt);
          getConnection().commit();
          if (Diagnostic.isOn()) {
            Diagnostic.println("**holdTableName** tabName=" + tabName +
                               " inserted into controltab");
          }
        } catch (SQLException sqle) {
          if (Diagnostic.isOn()) {
            Diagnostic.println("**holdTableName** tabName=" + tabName +
                               " insertion failed");
            Diagnostic.printStackTrace(sqle);
          }
          return false;
        }
      }

    } catch (SQLException sqle) {
      // With waitForUnlock set a lock conflict becomes false; other errors are raised by the
      // handler.
      return handleControlRowLockConflict(sqle, waitForUnlock, tabName);
    } finally {
      closeResultSet(rs);
      rs = null;
      closeStmt(stmt);
      stmt = null;
    }
    return true;
  }

  /**
   * Makes sure the table, and for a persistent table its sequence, exists before drawing the next
   * tabname_SEQ value.
   */
  public long queryNextCollectionId() {
    createTable();
    return sqlNextSequenceVal(mTableName + "_SEQ");
  }

  /**
   * Object ids grow upward from 1 and node ids downward from -1, each within one collection;
   * queryNextId holds the arithmetic.
   */
  public long queryNextObjId(int collNo) {
    return queryNextId("id", true, " where collid =?", collNo);
  }

  public long queryNextNodeId(int collNo) {
    return queryNextId("id", false, " where collid=?", collNo);
  }

  /**
   * Builds "select max(col)" or "select min(col)" on the data table with cond appended and binds
   * collId to its one placeholder. A collId of -1 runs the text as a plain Statement with nothing
   * bound.
   */
  long queryNextId(String columnName, boolean getMax, String cond,
                   int collId) {
    createTable();
    Statement stmt = null;
    ResultSet rs = null;
    String sqlStmt = null;
    long ret = 1; // default starting id for obj and node

    try {
      sqlStmt =
          "select " + (getMax ? "max(" : "min(") + columnName + ") from " +
          mTableName + cond;

      if (collId == -1) {
        stmt = getConnection().createStatement();
        rs = stmt.executeQuery(sqlStmt);
      } else {
        stmt = getConnection().prepareStatement(sqlStmt);
        PreparedStatement pstmt = (PreparedStatement)stmt;
        pstmt.setInt(1, collId);
        rs = pstmt.executeQuery();
      }

      if (rs.next()) {
        ret = rs.getLong(1);
        // Example for max: a stored 5 gives 6, and an empty collection reads as 0 through getLong
        // and gives 1. For min: a stored -3 gives -4, and 0 or any positive value gives -1.
        if (getMax) {
          ret = ret <= 0 ? 1 : ret + 1;
        } else {
          ret = ret >= 0 ? -1 : ret - 1;
        }
      }
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**queryNextId** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28011",
                                    new Object[] { mTableName, columnName,
                                    new Integer(collId) }, sqle);
    } finally {
      closeResultSet(rs);
      rs = null;
      closeStmt(stmt);
      stmt = null;
    }
    return ret;
  }

  /**
   * Debug check that a stored node matches the bytes just written: reads it back through retrieve,
   * compares every byte and the stream end, then the parent id and the content length from
   * getContentLenDataRow. Mismatches go to Diagnostic.ASSERT; any exception is only printed.
   */
  private void compareContent(long id, long parentId, int collId, byte[] contBytes) {
    try {
      long[] parIdHolder = new long[1];
      InputStream ins = (InputStream)retrieve(id, collId, false, parIdHolder)[1];

      int b;
      for (int i = 0; i < contBytes.length; i++) {
        b = ins.read();
        if (b < 0) {
          Diagnostic.ASSERT(false, "EOS on index: " + i);
        }
        if (contBytes[i] != (byte)b) {
          Diagnostic.ASSERT(false, "Content diff: " + i);
        }
      }
      if (ins.read() >= 0) {
        Diagnostic.ASSERT(false, "Extra stuff");
      }

      if (parentId != parIdHolder[0]) {
        Diagnostic.ASSERT(false, "Parent id mismatch");
      }

      if (getContentLenDataRow(mTableName, id, collId, false) !=
          contBytes.length) {
        Diagnostic.ASSERT(false, "Content len mismatch");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the layout written by serializeKeyArr: an int count, then that many PCollKeyInfo
   * objects.
   */
  private PCollKeyInfo[] deserializeKeyArr(ObjectInputStream ins) throws Exception {
    int len = ins.readInt();
    PCollKeyInfo[] arr = new PCollKeyInfo[len];
    for (int i = 0; i < len; i++) {
      arr[i] = (PCollKeyInfo)ins.readObject();
    }
    return arr;
  }

  /**
   * Produces the key bytes stored ahead of the content; retrieve and retrieveIdsWithKey read them
   * back with deserializeKeyArr from the first keyLen bytes of the flattened node.
   */
  private byte[] serializeKeyArr(PCollKeyInfo[] arr) throws Exception {
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    ObjectOutputStream keyOs = new ObjectOutputStream(bytesOut);
    try {
      // note: the layout must match deserializeKeyArr
      keyOs.writeInt(arr.length);
      for (int i = 0; i < arr.length; i++) {
        keyOs.writeObject(arr[i]);
      }
      bytesOut.flush();
      return bytesOut.toByteArray();
    } finally {
      PCollNode.closeOutputStream(keyOs);
      keyOs = null;
      PCollNode.closeOutputStream(bytesOut);
      bytesOut = null;
    }
  }

  /**
   * Replaces the hash rows of a node: the delete from sqlDeleteKeyInfo runs first, then one insert
   * per key whose value is non-null, storing keyVal.hashCode() rather than the value. Null keys
   * only delete, which delete and deleteAll rely on. Nothing happens until the key info table
   * exists.
   */
  public void updateKeyInfo(long id, int collId, PCollKeyInfo[] keys) throws SQLException {
    if (!mKeyInfoTableCreated) {
      return;
    }
    PreparedStatement pstmt = null;
    try {
      String sqlStmt = sqlDeleteKeyInfo(mKeyInfoTableName, id);
      pstmt = getConnection().prepareStatement(sqlStmt);
      bindDeleteKeyInfo(pstmt, id, collId);

      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt.execute();
      closeStmt(pstmt);
      pstmt = null;

      sqlStmt = sqlInsertKeyInfo(mKeyInfoTableName);
      pstmt = getConnection().prepareStatement(sqlStmt);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      if (keys != null) {
        for (int i = 0; i < keys.length; i++) {
          int keyId = keys[i].mKeyId;
          Object keyVal = keys[i].mKey;
          if (keyVal != null) {
            bindInsertKeyInfo(pstmt, id, collId, keyId, keyVal.hashCode());
            pstmt.execute();
          }
        }
      }
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }

  }

  // Flattens the serialized key info and the content into one byte sequence and
  // stores it in chunks of at most contentChunkLength() bytes, numbered from 0
  public synchronized void insert(long id, long parId, int collId,
                                  PCollKeyInfo[] keys, byte[] contentBytes) {
    // contentBytes must not be null, as its length is read here and in the chunk loop; keys may be
    // null.
    if (Diagnostic.isOn()) {
      Diagnostic.println("**insert** id=" + id + ", parid=" + parId +
                         ", collid=" + collId +
                         ", keyArr.len=" + (keys == null ? -1 : keys.length) +
                         ", cont.len=" + contentBytes.length);
    }

    int numKeys = keys == null ? 0 : keys.length;
    byte[] keysArr = null;

    PreparedStatement pstmt = null;
    String sqlStmt = null;
    createTable();
    try {
      // The key info table and serialized keys exist only for nodes with at least one key;
      // otherwise keysArr stays null and FlatTwoByteArrs counts it as 0 bytes.
      if (numKeys > 0) {
        createKeyInfoTable();
        keysArr = serializeKeyArr(keys);
      }
      FlatTwoByteArrs flattened = new FlatTwoByteArrs(keysArr, contentBytes);

      int keysLen = keysArr != null ? keysArr.length : 0;
      int totalLen = flattened.length();
      int startPos = 0;

      byte[] contBuf = null;
      int nodeIdx = 0;
      int contentStat = 0;
      int chunkLen;
      // Fixed for the whole node; every chunk but the last is exactly this long.
      int maxLen = contentChunkLength();
      contBuf = null;

      sqlStmt = sqlInsertDataRow(mTableName, id, parId, collId);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);

      // A node with no keys and empty content writes no rows at all, since totalLen is 0.
      while (startPos < totalLen) {
        // The first two branches bind one source array unchanged when the node fits in one chunk
        // and the other part is empty, leaving contentStat at 0; the third copies a slice of the
        // flattened bytes.
        if (numKeys == 0 && totalLen <= maxLen) {
          contBuf = contentBytes;
          chunkLen = totalLen;
        } else if (contentBytes.length == 0 && totalLen <= maxLen) {
          contBuf = keysArr;
          chunkLen = totalLen;
        } else {
          // Example with maxLen 4000, 300 key bytes and 9000 content bytes: totalLen 9300 gives
          // chunks of 4000, 4000 and 1300 at indexes 0, 1 and 2, with contentStat 2, 3 and 3.
          if (totalLen - startPos < maxLen) {
            chunkLen = totalLen - startPos;
          } else {
            chunkLen = maxLen;
          }

          // The whole buffer is bound as the chunk, so its length must equal chunkLen; it is
          // reused while lengths match and reallocated for a shorter last chunk.
          if (contBuf == null || contBuf.length != chunkLen) {
            contBuf = new byte[chunkLen];
          }
          contentStat = flattened.copyInto(startPos, contBuf, 0, chunkLen);
        }
        
        // Every row carries the full key length and content length, which retrieve reads from the
        // first row to size its buffer and split key from content.
        bindInsertDataRow(pstmt, id, parId, collId, keysLen, contentBytes.length, nodeIdx, contBuf, contentStat);
        pstmt.execute();
        commitIfNeeded();

        startPos += chunkLen;
        nodeIdx++;
      }

      sqlStmt = null;
      // Hash rows are written after all chunks, from the keys array itself rather than the
      // serialized bytes.
      updateKeyInfo(id, collId, keys);

      commitIfNeeded();
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**insert** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // Any failure, including a serialization failure, is turned into a PCollException.
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28030",
                                    new Object[] { mTableName, new Integer(collId),
                                    new Long(id) }, e);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }
  }

  /**
   * Removes chunks of one node in the index range startContIdx to endContIdx as the dialect's SQL
   * reads it; update calls it when the new value needs fewer chunks.
   */
  protected void deleteOldChunksDataRow(String tabName, long id, int collId, int startContIdx, int endContIdx) {
    if (Diagnostic.isOn()) {
      Diagnostic.println("**deleteOldChunksDataRow** id=" + id +
                         ", collid=" + collId + ", beg=" + startContIdx + ", end=" + endContIdx);
    }
    createTable();
    PreparedStatement pstmt = null;
    String sqlStmt = null;

    try {
      sqlStmt = sqlDeleteOldChunksDataRow(tabName, id, collId, startContIdx, endContIdx);

      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);
      bindDeleteOldChunksDataRow(pstmt, id, collId, startContIdx, endContIdx);

      pstmt.execute();
      commitIfNeeded();
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**deleteOldChunksDataRow** error, sqlStmt=" +
                           sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28032",
                                    new Object[] { tabName, new Integer(collId), new Long(id) }, sqle);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }
  }

  // Replaces the stored key info and content of a node.  If more chunks are
  // needed than before, the node is deleted and inserted again; otherwise the
  // existing rows are updated and surplus chunks are deleted.
  public synchronized void update(long id, long parId, int collId,
                                  PCollKeyInfo[] keys, byte[] contentBytes) {
    if (Diagnostic.isOn()) {
      Diagnostic.println("**update** id=" + id + ", parid=" + parId +
                         ", collid=" + collId +
                         ", keyArr.len=" + (keys == null ? -1 : keys.length) +
                         ", cont.len=" + contentBytes.length);
    }

    int numKeys = keys == null ? 0 : keys.length;
    byte[] keysArr = null;

    PreparedStatement pstmt = null;
    String sqlStmt = null;
    createTable();
    try {
      if (numKeys > 0) {
        createKeyInfoTable();
        keysArr = serializeKeyArr(keys);
      }
      FlatTwoByteArrs flattened = new FlatTwoByteArrs(keysArr, contentBytes);

      int keysLen = keysArr != null ? keysArr.length : 0;
      int totalLen = flattened.length();
      int startPos = 0;

      byte[] contBuf = null;
      int nodeIdx = 0;
      int contentStat = 0;
      int chunkLen;
      int maxLen = contentChunkLength();

      // oldLen counts key and content bytes, the same basis as totalLen, so both chunk counts
      // compare; it is 0 when the node has no row.
      int oldLen = getContentLenDataRow(mTableName, id, collId, true);
      // Ceiling division. Example with maxLen 4000: 9300 old bytes give 3 chunks and 5000 new
      // bytes give 2, so the call below gets start 3 and end 3.
      int oldNumChunks = (oldLen + (maxLen - 1)) / maxLen;
      int newNumChunks = (totalLen + (maxLen - 1)) / maxLen;

      contBuf = null;

      // Fewer chunks: the surplus rows are removed and the rest updated in place. More chunks
      // while a row existed: the node is deleted and inserted again, since update statements only
      // change rows that exist. Equal counts, or no old row, fall through to the in-place update.
      if (oldNumChunks > newNumChunks) {
        deleteOldChunksDataRow(mTableName, id, collId, newNumChunks + 1, oldNumChunks);
      } else if ((oldNumChunks != 0) && (oldNumChunks < newNumChunks)) {
        // more chunks are needed: replace the node
        delete(id, collId);
        // Both methods are synchronized on this instance, which the current thread already holds,
        // so the nested calls proceed.
        insert(id, parId, collId, keys, contentBytes);
        return;
      }

      sqlStmt = sqlUpdateDataRow(mTableName, id, parId, collId);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);
      while (startPos < totalLen) {
        // The key-only branch after this test uses < where insert uses <=, so a key-only node of
        // exactly maxLen bytes is copied through the buffer and gets contentStat 1 instead of 0.
        if (numKeys == 0 && totalLen <= maxLen) {
          contBuf = contentBytes;
          chunkLen = totalLen;
        } else if (contentBytes.length == 0 && totalLen < maxLen) {
          contBuf = keysArr;
          chunkLen = totalLen;
        } else {
          if (totalLen - startPos < maxLen) {
            chunkLen = totalLen - startPos;
          } else {
            chunkLen = maxLen;
          }

          if (contBuf == null || contBuf.length != chunkLen) {
            contBuf = new byte[chunkLen];
          }
          contentStat = flattened.copyInto(startPos, contBuf, 0, chunkLen);
        }
        
        bindUpdateDataRow(pstmt, id, parId, collId, keysLen, contentBytes.length, nodeIdx, contBuf, contentStat);
        pstmt.execute();
        commitIfNeeded();

        startPos += chunkLen;
        nodeIdx++;
      }

      sqlStmt = null;
      // Hash rows are rebuilt for the new keys; with null or empty keys the old rows are only
      // deleted, provided the key info table exists.
      updateKeyInfo(id, collId, keys);

      commitIfNeeded();
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**update** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28031",
                                    new Object[] { mTableName, new Integer(collId),
                                    new Long(id) }, e);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }
  }

  /**
   * Moves a node under a new parent without rewriting its content; failures are raised with code
   * 28031, the same as update.
   */
  public synchronized void changeParent(long id, long parId, int collId) {
    if (Diagnostic.isOn()) {
      Diagnostic.println("**changeParent** id=" + id + ", parid=" + parId +
                         ", collid=" + collId);
    }
    createTable();
    PreparedStatement pstmt = null;
    String sqlStmt = null;
    try {
      sqlStmt = sqlChangeParentDataRow(mTableName, id, parId, collId);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);
      bindChangeParentDataRow(pstmt, id, parId, collId);

      pstmt.execute();
      commitIfNeeded();
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**changeParent** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28031",
                                    new Object[] { mTableName, new Integer(collId), new Long(id) }, sqle);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }
  }

  /**
   * Removes every chunk row of the node through one statement and then its hash rows, counting as
   * a single write for commitIfNeeded.
   */
  public synchronized void delete(long id, int collId) {
    if (Diagnostic.isOn()) {
      Diagnostic.println("**delete** id=" + id);
    }
    createTable();
    PreparedStatement pstmt = null;
    String sqlStmt = null;

    try {
      sqlStmt = sqlDeleteDataRow(mTableName, id, collId);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);
      bindDeleteDataRow(pstmt, id, collId);

      pstmt.execute();
      sqlStmt = null;
      updateKeyInfo(id, collId, null);
      commitIfNeeded();
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**delete** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28032",
                                    new Object[] { mTableName, new Integer(collId), new Long(id) }, sqle);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }
  }

  public synchronized void deleteAll(int collId) {
    // A table that was never created and is not persistent has no rows, so nothing is run.
    if (!mTableCreated && !mPersistent) {
      return;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println("**deleteAll** collid=" + collId);
    }
    createTable();
    PreparedStatement pstmt = null;
    String sqlStmt = null;

    try {
      sqlStmt = sqlDeleteAllDataRows(mTableName, collId);

      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt = getConnection().prepareStatement(sqlStmt);
      bindDeleteAllDataRows(pstmt, collId);
      pstmt.execute();
      sqlStmt = null;
      // Passes id 0 and no keys, so only the dialect's delete statement runs, bound with id 0 and
      // collId.
      updateKeyInfo(0, collId, null);
      commitIfNeeded();
    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**deleteAll** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28038",
                                    new Object[] { mTableName, new Integer(collId) }, sqle);
    } finally {
      closeStmt(pstmt);
      pstmt = null;
    }

  }

  /**
   * Reads the lengths stored on the node's first chunk row in length-only mode: the content
   * length, plus the key length when withKeyLen is set. Returns 0 when a non-persistent table does
   * not exist yet or the node has no rows.
   */
  protected int getContentLenDataRow(String tabName, long id, int collId, boolean withKeyLen) {
    if (!mTableCreated && !mPersistent) {
      return 0;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print("**getContentLenDataRow** id=" + id + ", collid=" +
                       collId);
    }
    createTable();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    String sqlStmt = null;
    int retLen = 0;
    int[] lenArray = new int[2];

    try {
      sqlStmt = sqlRetrieveDataRow(mTableName, id, collId, true, false);

      pstmt = getConnection().prepareStatement(sqlStmt);
      bindRetrieveDataRow(pstmt, id, collId, true);
      rs = pstmt.executeQuery();

      if (rs.next()) {
        // Null holders are passed because only lenArray is needed here.
        getContentDataRow(rs, null, null, lenArray, true);
        retLen = lenArray[1];
        if (withKeyLen) {
          retLen += lenArray[0];
        }
      }

    } catch (SQLException sqle) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**getContentLenDataRow** error, sqlStmt=" +
                           sqlStmt);
        Diagnostic.printStackTrace(sqle);
      }
      PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                        loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                    "28033",
                                    new Object[] { mTableName, new Integer(collId),
                                    new Long(id) }, sqle);
    } finally {
      closeResultSet(rs);
      rs = null;
      closeStmt(pstmt);
      pstmt = null;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println(", ret=" + retLen);
      Diagnostic.println("   stmt: " + sqlStmt);
    }
    return retLen;
  }

  // Fetches the key info and the content of a node; the stored bytes hold the
  // serialized key info first, followed by the content
  public synchronized Object[] retrieve(long id, int collId,
                                        boolean contentLenOnly,
                                        long[] parIdHolder) {
    // Returns null when a non-persistent table was never created or the node has no rows.
    // Otherwise element 0 is the deserialized key array, null for a node without keys, and element
    // 1 is a ByteArrayInputStream over the content, null when contentLenOnly is set.
    if (!mTableCreated && !mPersistent) {
      return null;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print("**retrieve** id=" + id + ", collid=" + collId);
    }

    createTable();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PCollKeyInfo[] kvArr = null;

    ByteArrayInputStream keyBIS = null;
    ObjectInputStream keyOIS = null;
    ByteArrayInputStream contBIS = null;

    String sqlStmt = null;

    int totalLen = 0;
    int[] lenArray = new int[2];
    int startPos = 0;
    int numIter = 0;
    byte[] flatContBytes = null;
    byte[] newChunkBytes = null;

    try {
      sqlStmt = sqlRetrieveDataRow(mTableName, id, collId, false, contentLenOnly);

      pstmt = getConnection().prepareStatement(sqlStmt);
      bindRetrieveDataRow(pstmt, id, collId, false);

      rs = pstmt.executeQuery();

      // Chunks are appended in the order the result set returns them, so the dialect's query must
      // deliver rows by chunk index.
      for (;;) {
        if (rs.next()) {
          newChunkBytes =
              getContentDataRow(rs, null, parIdHolder, lenArray, false);
        } else {
          if (numIter != 0) {
            if (Diagnostic.isOn()) {
              Diagnostic.println("**retrieve** error, sqlStmt=" + sqlStmt);
              Diagnostic.println(
                  "Expecting more rows, but exhausted result set");
            }
            PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                              loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                          "28033",
                                          new Object[] { mTableName, new Integer(collId),
                                          new Long(id) }, null);
          } else {
            // nothing to retrieve for this id
            return null;
          }
        }
        // Lengths are taken from the first row only; 300 key bytes and 9000 content bytes give
        // totalLen 9300.
        if (numIter == 0) {
          totalLen = lenArray[0] + lenArray[1];
        }

        // When the first chunk already holds the whole node, its array is used directly with no
        // copy.
        if (totalLen <= newChunkBytes.length) {
          // only one chunk
          flatContBytes = newChunkBytes;
        } else {
          if (flatContBytes == null) {
            flatContBytes = new byte[totalLen];
          }
          System.arraycopy(newChunkBytes, 0, flatContBytes, startPos,
                           newChunkBytes.length);
        }
        startPos += newChunkBytes.length;
        // Stops as soon as enough bytes are gathered; rows left in the result set are not read.
        if (startPos >= totalLen) {
          break; // exit here
        }
        // numIter is non-zero after the first row, so running out of rows later raises 28033,
        // while no row at all means the node is absent.
        numIter++; // so we can check we never encounter a premature exhausted result set
      }

      if (flatContBytes != null) {
        // Key bytes are the first lenArray[0] bytes; content follows from that offset for
        // lenArray[1] bytes.
        if (lenArray[0] != 0) {
          keyBIS = new ByteArrayInputStream(flatContBytes, 0, lenArray[0]);
          keyOIS = new ObjectInputStream(keyBIS);
          kvArr = deserializeKeyArr(keyOIS);
        }

        if (!contentLenOnly) {
          contBIS = new ByteArrayInputStream(flatContBytes, lenArray[0],
                                             lenArray[1]);
        }
      }
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**retrieve** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // Only SQL failures are raised; deserialization and other errors are logged, and the method
      // returns whatever was built before the failure.
      if (e instanceof SQLException) {
        PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                          loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                      "28033",
                                      new Object[] { mTableName, new Integer(collId),
                                      new Long(id) }, e);
      }
    } finally {
      PCollNode.closeInputStream(keyOIS);
      keyOIS = null;
      PCollNode.closeInputStream(keyBIS);
      keyBIS = null;
      closeResultSet(rs);
      rs = null;
      closeStmt(pstmt);
      pstmt = null;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print(", parid=" + parIdHolder[0]);
      if (contBIS == null) {
        Diagnostic.println(", null");
      } else {
        Diagnostic.println(", ret=" + contBIS.getClass().getName());
      }
      Diagnostic.println("   stmt: " + sqlStmt);
    }

    // contBIS wraps flatContBytes directly, so the caller reads the content without another copy.
    return new Object[] { kvArr, contBIS };
  }

  /**
   * Finds ids of nodes whose key keyId equals keyVal. The dialect's query picks candidate rows by
   * keyHash; the loop expects rows grouped per node id in chunk order, gathers only each node's
   * first keyLen bytes, deserializes them and checks equals, which filters out hash collisions.
   * keyVal must not be null. Returns an empty array when nothing matches, the tables are absent,
   * or a non-SQL error occurs.
   */
  public synchronized long[] retrieveIdsWithKey(int keyId, Object keyVal,
                                                int collId) {
    if ((!mTableCreated || !mKeyInfoTableCreated) && !mPersistent) {
      return new long[0];
    }

    // Must match updateKeyInfo, which stores keyVal.hashCode() for each key.
    int keyHash = keyVal.hashCode();
    if (Diagnostic.isOn()) {
      Diagnostic.println("**retrieveIdsWithKey** keyId=" + keyId +
                         ", keyval.hash=" + keyHash + ", collid=" + collId);
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PCollKeyInfo[] kvArr;

    ByteArrayInputStream keyBIS = null;
    ObjectInputStream keyOIS = null;

    long[] retArr = null;

    String sqlStmt = null;

    int totalLen = 0;
    long[] idHolder = new long[1];
    long[] parIdHolder = new long[1];

    int[] lenArray = new int[2];
    int startPos = 0;
    int contentIdx = 0;
    byte[] flatContBytes = null;
    byte[] newChunkBytes = null;
    boolean moreRows = true;
    boolean firstIter = true;
    try {
      sqlStmt =
          sqlRetrieveIdsWithKey(mTableName, mKeyInfoTableName, keyId, keyVal, collId);

      pstmt = getConnection().prepareStatement(sqlStmt);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      ArrayList idList = new ArrayList();

      long prevId = 0;
      bindRetrieveIdsWithKey(pstmt, keyId, keyVal, keyHash, collId);

      rs = pstmt.executeQuery();

      // Each pass reads at most one row; once the result set is exhausted moreRows turns false and
      // one final pass evaluates the last node before the loop breaks.
      while (true) {
        if (moreRows) {
          if (rs.next()) {
            newChunkBytes =
                getContentDataRow(rs, idHolder, parIdHolder, lenArray, false);
          } else {
            newChunkBytes = null;
            moreRows = false;
          }
        }

        // Entered on the very first row, on the first row after a node's key bytes are complete,
        // and once after the last row, to evaluate the node just gathered and start the next one.
        if (!moreRows || firstIter) {
          if (moreRows) {
            // a new sequence must not start with the id just completed
            if (prevId == idHolder[0]) {
              // The row after a completed node is taken as the first row of a new node, so a row
              // still carrying the same id is flagged through Diagnostic.ASSERT.
              Diagnostic.ASSERT(false, "Found extra data row for id=" + prevId +
                                ", contentIdx=" + contentIdx + ", keyLen=" +
                                lenArray[0]);
            }
          }
          // beginning of sequence or table exhausted
          firstIter = false;
          // flatContBytes is null on the first pass, so nothing is evaluated until one node has
          // been gathered.
          if (flatContBytes != null && flatContBytes.length > 0) {
            PCollNode.closeInputStream(keyOIS);
            keyOIS = null;
            PCollNode.closeInputStream(keyBIS);
            keyBIS = null;
            // The stream is bounded by totalLen, the key length, so content bytes sharing the last
            // chunk are ignored.
            keyBIS = new ByteArrayInputStream(flatContBytes, 0, totalLen);
            keyOIS = new ObjectInputStream(keyBIS);
            kvArr = deserializeKeyArr(keyOIS);
            if (kvArr != null) {
              // iterate over entries to see if this key/val is there
              for (int i = 0; i < kvArr.length; i++) {
                int key = kvArr[i].mKeyId;
                // A hash match alone is not enough: the id is added only if the deserialized key
                // with the same keyId equals keyVal, and the break adds each node at most once.
                if (keyId == key && keyVal.equals(kvArr[i].mKey)) {
                  idList.add(new Long(prevId));
                  break;
                }
              }
            }

          }
          if (!moreRows) {
            break; //exit loop
          }
          // prevId and totalLen now describe the node whose first row was just read, and the
          // gathering state is reset for it.
          prevId = idHolder[0];
          totalLen = lenArray[0];
          flatContBytes = null;
          startPos = contentIdx = 0;
        }

        // Copies only key bytes. Example with 5000 key bytes and 4000-byte chunks: the first row
        // contributes 4000 bytes, and the second contributes 1000 and completes the node.
        int copyLen = totalLen - startPos < newChunkBytes.length ? totalLen -
            startPos : newChunkBytes.length;
        // When the first chunk already covers the key bytes its array is used as is; the stream
        // built later is bounded by totalLen.
        if (totalLen <= newChunkBytes.length) {
          // only one chunk
          flatContBytes = newChunkBytes;
        } else {
          if (flatContBytes == null) {
            flatContBytes = new byte[totalLen];
          }
          System.arraycopy(newChunkBytes, 0, flatContBytes, startPos, copyLen);
        }
        startPos += copyLen;
        // Key bytes are complete, so the next row is treated as the start of another node.
        if (startPos >= totalLen) {
          firstIter = true;
        }
        ++contentIdx;
      } //end while

      if (idList.size() == 0) {
        retArr = new long[0];
      } else {
        retArr = new long[idList.size()];
        for (int i = 0; i < retArr.length; i++) {
          retArr[i] = ((Long)idList.get(i)).longValue();
        }
      }
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**retrieve** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // SQL failures raise 28040 without the cause; other exceptions leave retArr null, which
      // becomes an empty array below.
      if (e instanceof SQLException) {
        PCollException.throwException(JDBCPersistManager.csMessageBundleClass == null ? (JDBCPersistManager.csMessageBundleClass =
                                                                                          loadClass("oracle.jbo.CSMessageBundle")) : JDBCPersistManager.csMessageBundleClass,
                                      "28040",
                                      new Object[] { mTableName, new Integer(keyId),
                                      new Integer(keyHash) }, null);
      }
    } finally {
      PCollNode.closeInputStream(keyOIS);
      keyOIS = null;
      PCollNode.closeInputStream(keyBIS);
      keyBIS = null;
      closeResultSet(rs);
      rs = null;
      closeStmt(pstmt);
      pstmt = null;
    }

    if (retArr == null) {
      retArr = new long[0];
    }

    if (Diagnostic.isOn()) {
      Diagnostic.print("   ret=");
      for (int i = 0; i < retArr.length; i++) {
        Diagnostic.print("[" + i + "]" + retArr[i]);
        if (i + 1 < retArr.length) {
          Diagnostic.print(",");
        }
      }
      Diagnostic.println("");
    }
    return retArr;
  }

  /**
   * Receives the PCollEvents notified for a PCollection and prints them
   * when event tracing is on.
   */
  public void notifyPCollEvent(int eventKind, Object data, Object source) {
    if (PCollection.mEventTrace) {
      PCollection.printPCollEvent(eventKind, data, source);
    }
  }

}
