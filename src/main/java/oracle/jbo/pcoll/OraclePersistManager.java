/*
 * Stores the serialized nodes of persistent collections in Oracle tables and hands out the ids for
 * them. Each node is one row of the data table, keyed by (collid, id), with parentid linking it to
 * its parent and a BLOB holding its content. An optional "_ky" side table holds key hashes so that
 * nodes can be found by key. Tables and the sequence are created lazily by createTable and
 * createKeyInfoTable before any read or write. In non-persistent mode, a shared control table
 * records each table name; its row is locked with "for update nowait" so one session holds the
 * name, and each commit stamps updatedate and locks the row again. Writes are committed in batches
 * through commitIfNeeded.
 */
package oracle.jbo.pcoll;

import com.sun.java.util.collections.ArrayList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

import oracle.jbo.PCollException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.PropertyMetadata;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;

public class OraclePersistManager implements PersistManager
{
  /**
   * Name of the data table and the prefix for derived names: "_seq" for the sequence, "_ky" for
   * the key table, "_ki" and "_kj" for its indexes, and "_pk" for the primary key constraint.
   */
  private String mTableName;
  /**
   * When set, this name replaces mTableName + "_seq" in createTable, dropTable and
   * persistentObjectsExist; queryNextCollectionId uses it only in persistent mode.
   */
  private String mTxnSeqName;
  /**
   * Fixed at construction, so every instance in a process that sees the same property shares one
   * control table.
   */
  private final String mControlTableName;
  /**
   * Stays null until createKeyInfoTable or init(1) assigns mTableName + "_ky"; updateKeyInfo
   * returns before using it while mKeyInfoTableCreated is false.
   */
  private String mKeyInfoTableName;

  /**
   * Lazy-creation guards. Each create method tests its flag once without the lock and again inside
   * synchronized (this), and sets it in a finally block, so a failed creation is not retried.
   */
  private boolean mTableCreated, mKeyInfoTableCreated, mControlTabCreated;
  /**
   * In persistent mode the table and sequence survive close and the control table is never used;
   * otherwise the table is dropped on close and its name is guarded by a control row.
   */
  boolean mPersistent;
  /**
   * Number of write operations between commits; setCommitThreshhold never lets it fall below 1.
   */
  private int mCommitThreshhold = 10;
  /**
   * Counts writes since the last successful commit; commit resets it to 0.
   */
  private int mNumPendingOps;
  private PCollManager mPCollManager;

  /**
   * 60,000 ms. With reuse set, holdTableName may take over a control row whose updatedate is more
   * than this far behind the database clock.
   */
  private static final long TIME_LIM_FOR_RETIRING_CNTL_ROW = 1000*60;
  /**
   * 10,000 ms, the span during which waitForTableName keeps retrying the row lock before it
   * reports 28004.
   */
  private static final long TIME_LIM_FOR_LOCKING_CNTL_ROW =1000*10;

  /**
   * Vendor error codes, compared against SQLException.getErrorCode() to tell expected failures
   * apart from real ones.
   */
  private static final int SQL_ERROR_LOCK_CONFLICT = 54;

  private static final int SQL_ERROR_TABLE_ALREADY_EXISTS = 955;

  private static final int SQL_ERROR_TABLE_DOES_NOT_EXIST = 942;

  private static final int SQL_ERROR_INVALID_LOB_LOCATOR = 22275;

  /**
   * Loaded on the first error path that needs it and then reused; it is passed to
   * PCollException.throwException so that message ids such as "28007" can be resolved.
   */
  static Class csMessageBundleClass;
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so that the lookup can sit
   * inside the conditional expressions used at every error site.
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public OraclePersistManager()
  {
    // An unset or empty property falls back to the metadata default, so the name is never empty.
    String newCtrlTableName =
      PropertyMetadata.ENV_CONTROL_TABLE_NAME.getProperty();
    mControlTableName =
      (newCtrlTableName != null && newCtrlTableName.length() > 0) ?
      newCtrlTableName :
      PropertyMetadata.ENV_CONTROL_TABLE_NAME.pDefault;
  }
  /**
   * Same as close(0), which drops the table in non-persistent mode.
   */
  public synchronized void close()
  {
    close(0);
  }
  /**
   * Bit 0 of flags keeps the table; for example, close(1) only rolls back. The manager's
   * getConnection may return null, and in that case nothing is done. All exceptions here are only
   * traced, so close never fails.
   */
  public synchronized void close(int flags)
  {
    Connection conn = mPCollManager.getConnection();
    if (conn != null) {
      try {
        // Rolls back writes that commitIfNeeded has not yet committed, before any drop is
        // attempted.
        conn.rollback();
        if (mTableCreated) {
          if (!mPersistent && (flags&1) == 0) {
            // dropTable commits through commit(); deleteControlRow then frees the name, and the
            // final commit makes that deletion durable.
            dropTable();
            deleteControlRow(mTableName);
            conn.commit();
          }
        }
      }
      catch (Exception e) {
        if (Diagnostic.isOn())
          Diagnostic.printStackTrace(e);
      }
    }
  }
  /**
   * Leaves room for the "_seq" suffix within a 30 character identifier.
   */
  public int getMaxTabNameLength()
  {
    // 30 - 4 gives 26 characters.
    return 30 - "_seq".length();
  }
  public void setPCollManager(PCollManager pcollManager)
  {
    mPCollManager = pcollManager;
  }
  /**
   * Every SQL call in this class goes through here, so setPCollManager must run before any other
   * method.
   */
  public synchronized Connection getConnection()
  {
    return mPCollManager.ensureConnection();
  }
  public void setTableName(String tableName)
  {
    mTableName = tableName;
  }
  /**
   * Zero or negative values become 1, which commits after every write.
   */
  public void setCommitThreshhold(int commitThreshhold)
  {
    if (commitThreshhold <= 1)
      commitThreshhold = 1;
    mCommitThreshhold = commitThreshhold;
  }
  public void setPersistent(boolean persistent)
  {
    mPersistent = persistent;
  }
  /**
   * Setting true lets later calls skip createTable entirely, so the table must already exist.
   */
  public void setTableCreated(boolean tableCreated)
  {
    synchronized (this) {
      mTableCreated = tableCreated;
    }
  }

  /**
   * Null-tolerant and swallows SQLException, so a close inside a finally block cannot hide the
   * original error.
   */
  static void closeStmt(Statement stmt)
  {
    try {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e) {
    }
  }
  /**
   * Same contract as closeStmt, for result sets.
   */
  static void closeResultSet(ResultSet rset)
  {
    try {
      if (rset != null)
        rset.close();
    }
    catch (SQLException e) {
    }
  }
  /**
   * Makes pending writes durable. In non-persistent mode it also stamps updatedate, which other
   * sessions compare against TIME_LIM_FOR_RETIRING_CNTL_ROW.
   */
  public synchronized void commit()
  {
    if (Diagnostic.isOn())
      Diagnostic.println("**commit** #pending ops=" + mNumPendingOps);
    if (!mPersistent) {
      // This runs in the same transaction as the pending writes, so the timestamp and the data
      // become visible together.
      updateControlRow(mTableName, "updatedate");
    }
    try {
      getConnection().commit();
    } catch (SQLException e) {
      // A failed commit is reported as 28007 with the table name; mNumPendingOps is not reset on
      // that path.
      PCollException.throwException(csMessageBundleClass ==
        null ? csMessageBundleClass = loadClass(
          "oracle.jbo.CSMessageBundle") : csMessageBundleClass,
          "28007", new Object[] {
        mTableName }, e);
    }
    mNumPendingOps = 0;
    // The commit released the control-row lock taken by "for update", so it is taken again here,
    // retrying for up to 10 s. In persistent mode holdTableName returns true at once.
    waitForTableName(mTableName);
  }
  synchronized void commitIfNeeded()
  {
    // With the default threshold of 10, the tenth call commits and the count starts again from 0.
    mNumPendingOps++;
    if (mNumPendingOps >= mCommitThreshhold) {
      commit();
    }
  }
  void setTxnSeqName(String txnSeqName)
  {
    mTxnSeqName = txnSeqName;
  }
  /**
   * Creates the control table unless it already exists. An existing control
   * table whose second column is numeric is dropped and created again.
   */
  void createControlTable()
  {
    // Unlocked fast path; the flag is tested again under the monitor below.
    if (mControlTabCreated)
      return;
    // Persistent mode never uses the control table, and the flag is left unset, so every call
    // returns here.
    if (mPersistent)
      return;
    synchronized (this) {
      if (mControlTabCreated)
        return;

      // The flag is tested once more after resolveName returns, so that a creation made during
      // that call is not repeated.
      mPCollManager.resolveName();
      
      if (mControlTabCreated)
        return;

      Statement stmt = null;
      ResultSet rs = null;
      try {
        stmt = getConnection().createStatement();
        // "where 1 = 2" returns no rows and is used only for the column metadata. A missing table
        // raises an SQLException, which the catch below ignores, so control falls through to
        // create.
        String queryStmt = "select * from " + mControlTableName +
          " where 1 = 2";
        rs = stmt.executeQuery(queryStmt);
        ResultSetMetaData rsMD = rs.getMetaData();
        // In the layout created below, column 2 is rowcreatedate, a date column; any non-NUMERIC
        // type is taken to mean the expected layout and the table is reused as is.
        int colType = rsMD.getColumnType(2);
        if (colType != Types.NUMERIC) {
          mControlTabCreated = true;
          return;
        }
        closeResultSet(rs); rs=null;
        queryStmt = "drop table " + mControlTableName +
          " cascade constraints";
        // Reached only for a numeric second column; the drop is committed before the new table is
        // created.
        stmt.executeUpdate(queryStmt);
        getConnection().commit();
      }
      catch (SQLException sqlexc) {
        // ignore...
      } finally {
        closeResultSet(rs); rs=null;
        closeStmt(stmt); stmt=null;
      }

      /* Either controltable does not exist or drop above succeded. */

      try {
        stmt = getConnection().createStatement();
        // tabname is the primary key, so each table name has at most one control row. Unlike the
        // data tables, this name is not quoted.
        String createStmt = "create table " + mControlTableName +
          "(tabname varchar2(128), rowcreatedate date, createdate date, updatedate date, " +
          "constraint " + mControlTableName
          + "_pk primary key (tabname))";
        stmt.execute(createStmt);
        if (Diagnostic.isOn())
          Diagnostic.println("**createControlTable** tabname=" +
            mControlTableName + " created");
      }
      catch (SQLException sqlexc) {
        // Another session may have created the table in the meantime; that case is only traced,
        // and any other error is reported as 28002.
        if (sqlexc.getErrorCode() !=
            SQL_ERROR_TABLE_ALREADY_EXISTS) {
          if (Diagnostic.isOn()) {
            Diagnostic.println("**createControlTable** unexpected table " +
              "creation error");
            Diagnostic.printStackTrace(sqlexc);
          }
          PCollException.throwException(
                  csMessageBundleClass == null ?
                   csMessageBundleClass =
                    loadClass(
                     "oracle.jbo.CSMessageBundle") :
                     csMessageBundleClass,
                  "28002",
                  new Object[] { mControlTableName }, sqlexc);
        } else {
          if (Diagnostic.isOn())
            Diagnostic.println("**createControlTable** tabname=" +
              mControlTableName + " already exists");
        }
      } finally {
        closeStmt(stmt); stmt=null;
        // Set in finally, so even after a reported failure later calls do not try to create the
        // table again.
        mControlTabCreated = true;
      }
    }
  }
  /**
   * Removes the data table, the "_ky" key table and, in persistent mode, the sequence. Each drop
   * is tried on its own, and a failure is only traced, so missing objects are not an error. Ends
   * with commit(), which in non-persistent mode also stamps and locks the control row again.
   */
  void dropTable()
  {
    Statement stmt = null;
    try {
      stmt = getConnection().createStatement();
    }
    catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createStatement failed**");
        Diagnostic.printStackTrace(e);
      }
      // Only a failure to get a statement is reported, as 28006.
      PCollException.throwException(csMessageBundleClass ==
        null ? csMessageBundleClass = loadClass(
          "oracle.jbo.CSMessageBundle") : csMessageBundleClass,
          "28006", new Object[] { mTableName
        }, e);
    }
    try {
      // Quoted, so the name keeps its exact case; createTable and the other data statements quote
      // it the same way.
      String dropStmt = "drop table \"" + mTableName + "\"" +
        " cascade constraints";
      stmt.execute(dropStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**dropTable** drop table, tabname=" +
          mTableName);
    }
    catch (SQLException sqlexc) {
      if (Diagnostic.isOn())
        Diagnostic.println("**dropTable** drop table failed, tabname=" +
          mTableName);
    }
    String keyInfoTabName = mTableName + "_ky";
    try {
      String dropStmt = "drop table \"" + keyInfoTabName + "\"" +
        " cascade constraints";
      stmt.execute(dropStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**dropTable** drop table, tabname=" +
          keyInfoTabName);
    }
    catch (SQLException sqlexc) {
      if (Diagnostic.isOn())
        Diagnostic.println("**dropTable** drop table failed, tabname=" +
          keyInfoTabName);
    }
    // createTable creates a sequence only in persistent mode, so only that mode drops one.
    if (mPersistent) {
      try {
        String dropSeqStmt = null;
        if (mTxnSeqName != null) {
          dropSeqStmt = "drop sequence " + mTxnSeqName;
        } else {
          dropSeqStmt = "drop sequence " + mTableName + "_seq";
        }
        stmt.execute(dropSeqStmt);
        if (Diagnostic.isOn())
          Diagnostic.println("**dropTable** dropped sequence");
      }
      catch (SQLException sqlexc) {
        if (Diagnostic.isOn())
          Diagnostic.println("**dropTable** drop sequence failed");
      }
    }
    // The statement is closed before commit(), because commit can run further SQL through
    // waitForTableName.
    closeStmt(stmt); stmt=null;
    commit();
  }
  /**
   * Adds a keycont BLOB column to the data table, then rebuilds the "_ky" table with two indexes:
   * "_ki" on (collid, keyid, keyhash) serves retrieveIdsWithKey, and "_kj" on (collid, id) serves
   * the deletes in updateKeyInfo. Unlike createTable, it takes no lock of its own.
   */
  void createKeyInfoTable()
  {
    if (mKeyInfoTableCreated)
      return;
    Statement stmt = null;
    try {
      stmt = getConnection().createStatement();
    }
    catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createStatement failed**");
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28006",
                      new Object[] {
                      mTableName}, e);
    }
    String sqlStmt = null;
    try {
      // This column holds the serialized PCollKeyInfo array of each row; the key table holds only
      // hashes.
      sqlStmt =
          "alter table \"" + mTableName + "\"" +
          " add (keycont blob)";
      stmt.execute(sqlStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** added keycont col");
    }
    catch (SQLException e) {
      // commit() before reporting; in non-persistent mode this also stamps and locks the control
      // row again.
      commit();
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** add keycont failed, " +
          "sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      closeStmt(stmt); stmt=null;
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28012",
                      new Object[] {
                      "keycont", mTableName}, e);
    }
    // Assigned only after the keycont column has been added, so updateKeyInfo never targets a key
    // table whose data table lacks keycont.
    mKeyInfoTableName = mTableName + "_ky";
    // The drop clears key rows left from an earlier table of the same name; when no such table
    // exists, it fails and is only traced.
    try {
      sqlStmt =
          "drop table \"" + mKeyInfoTableName + "\"" +
          " cascade constraints";
      stmt.execute(sqlStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** " +
          "dropped key info table: " +
          mKeyInfoTableName);
    }
    catch (SQLException sqlexc) {
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** " +
          "drop table failed, tabname=" +
          mKeyInfoTableName);
    }
    try {
      sqlStmt =
          "create table \"" + mKeyInfoTableName + "\"" +
          "(collid number(10), keyid number(20), keyhash number(20), id number(20))";
      stmt.execute(sqlStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** " +
          "created key info table: " +
          mKeyInfoTableName);
    } catch (SQLException e) {
      commit();
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** create table failed, " +
          "sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      closeStmt(stmt); stmt=null;
      PCollException.throwException(
                  csMessageBundleClass ==
                  null ? csMessageBundleClass =
                  loadClass(
                   "oracle.jbo.CSMessageBundle") :
                   csMessageBundleClass,
                  "28013",
                  new Object[] { mKeyInfoTableName } , e);
    }
    // Tracks the index being built, so that a 28008 report names the one that failed.
    String indexName = null;
    sqlStmt = null;
    try {
      indexName = mTableName + "_ki";
      sqlStmt =
          "create index \"" + indexName + "\" on \"" +
          mKeyInfoTableName + "\" " +
          "(collid, keyid, keyhash)";
      stmt.execute(sqlStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** created index, indexname=" +
          indexName);
      indexName = mTableName + "_kj";
      sqlStmt =
          "create index \"" + indexName + "\" on \"" +
          mKeyInfoTableName + "\" " +
          "(collid, id)";
      stmt.execute(sqlStmt);
      if (Diagnostic.isOn())
        Diagnostic.println("**createKeyInfoTable** created index, indexname=" +
          indexName);
    }
    catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**createKeyInfoTable** create index failed, " +
          "sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28008",
                      new Object[] {
                      indexName, mTableName}, e);
    } finally {
      // The flag is set in finally, so a failed index build is not retried.
      commit();
      closeStmt(stmt); stmt=null;
      mKeyInfoTableCreated = true;
    }
  }
  /**
   * Returns true only if both the sequence and the data table answer a query. Any exception,
   * whatever its cause, yields false.
   */
  private boolean persistentObjectsExist()
  {
    boolean doExist = false;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = getConnection().createStatement();
      rs = null;
      String sqlqry = null;
      if(this.mTxnSeqName != null)
        sqlqry = mTxnSeqName; 
      else
        sqlqry = mTableName+"_seq";
      // nextval consumes one sequence value as a side effect of this check.
      stmt.execute("select "+sqlqry+".nextval from dual");
      // "where 0=1" fetches nothing; the statement fails only if the table is missing.
      stmt.execute("select 0 from "+mTableName+" where 0=1");
      doExist = true;
    }
    catch (Exception obj) {
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception obj) {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception obj) {
        }
      }
    }
    return doExist;
  }
  /**
   * Creates the control table, then the data table and, in persistent mode, its sequence.
   * Persistent objects that already exist are reused without DDL. In non-persistent mode,
   * leftovers with the same name are dropped first.
   */
  void createTable()
  {
    if (mTableCreated) {
      return;
    }
    synchronized (this) {
      if (mTableCreated) {
        return;
      }
      // Runs before the persistence check; in persistent mode it returns at once.
      createControlTable();
      if (mPersistent) {
        if (persistentObjectsExist()) {
          mTableCreated = true;
          return;
        }
      }
      Statement stmt = null;
      ResultSet rs = null;
      try {
        stmt = getConnection().createStatement();
      }
      catch (SQLException e) {
        if (Diagnostic.isOn()) {
          Diagnostic.println("**createStatement failed**");
          Diagnostic.printStackTrace(e);
        }
        PCollException.throwException(csMessageBundleClass ==
                        null ?
                        csMessageBundleClass =
                        loadClass("oracle.jbo.CSMessageBundle") :
                        csMessageBundleClass,
                        "28006",
                        new Object[] {
                        mTableName}, e);
      }
      if (!mPersistent) {
        // Non-persistent tables always start empty, so stale data from an earlier session under
        // the same name is removed.
        dropTable();
      }
      String sqlStmt = null;
      if (mPersistent) {
        String seqName = null;
        try {
          if (mTxnSeqName != null) {
            seqName = mTxnSeqName;
          } else {
            seqName = mTableName + "_seq";
          }
          StringBuffer seqCreateBuf =
            new StringBuffer("create sequence " + seqName);
          // mSequenceIncrementSize starts at -1, so the default increment applies unless
          // setSequenceIncrementSize set a value above 1 before this point.
          if (mSequenceIncrementSize > 1) {
             seqCreateBuf.append("").append(" increment by ").append(
                 mSequenceIncrementSize).toString();
          }

          sqlStmt = seqCreateBuf.toString();
          
          stmt.execute(sqlStmt);
          if (Diagnostic.isOn())
            Diagnostic.println(
                             "**createTable** created sequence, seqName=" +
                             seqName);
          try {
            // An existing data table with no sequence may already hold collection ids; the
            // sequence is moved past max(collid) so that new ids do not collide with them.
            sqlStmt =
                "select max(collid) from " + mTableName;
            
            rs = stmt.executeQuery(sqlStmt);
            if (rs.next()) {
              long seqUpdate = rs.getLong(1);
              if (seqUpdate > 1) {
                // The increment is raised to the current maximum and one value is drawn to move
                // the sequence forward by that amount. The increment is then restored to
                // mSequenceIncrementSize, or to 1.
                sqlStmt =
                    "alter sequence " + seqName + " increment by " +
                    seqUpdate + "";
                stmt.executeQuery(sqlStmt);
                sqlStmt = "select " + seqName + ".nextval from dual";
                stmt.executeQuery(sqlStmt);
                seqCreateBuf =
                  new StringBuffer("alter sequence " + seqName);
                if (mSequenceIncrementSize > 1) {
                   seqCreateBuf.append(" increment by ").append(
                       mSequenceIncrementSize);
                } else {
                   seqCreateBuf.append(" increment by 1");
                }
                sqlStmt = seqCreateBuf.toString();
                stmt.executeQuery(sqlStmt);
                if (Diagnostic.isOn())
                  Diagnostic.println(
                                   "**createTable** updated sequence " +
                                   "start with " + seqUpdate);
              }
            }
          }
          catch (SQLException e) {
            // A missing data table means there are no earlier ids, so the alignment is skipped
            // silently; other errors are reported as 28006.
            if (SQL_ERROR_TABLE_DOES_NOT_EXIST !=
                e.getErrorCode()) {
              if (Diagnostic.isOn()) {
                Diagnostic.println(
                    "**createTable** update sequence error, sqlStmt=" +
                    sqlStmt);
                Diagnostic.printStackTrace(e);
              }
              PCollException.throwException(csMessageBundleClass ==
                              null ?
                              csMessageBundleClass =
                              loadClass("oracle.jbo.CSMessageBundle") :
                              csMessageBundleClass,
                              "28006",
                              new Object[] { seqName }, e);
            }
          }
        }
        catch (SQLException e) {
          // An existing sequence is tolerated. The exception jumps past the alignment step, so an
          // existing sequence is left untouched.
          if (SQL_ERROR_TABLE_ALREADY_EXISTS !=
              e.getErrorCode()) {
            if (Diagnostic.isOn()) {
              Diagnostic.println(
                            "**createTable** created sequence error, sqlStmt=" +
                            sqlStmt);
              Diagnostic.printStackTrace(e);
            }
            PCollException.throwException(csMessageBundleClass ==
                            null ?
                            csMessageBundleClass =
                            loadClass("oracle.jbo.CSMessageBundle") :
                            csMessageBundleClass,
                            "28006",
                            new Object[] { seqName }, e);
          }
        } finally {
          closeResultSet(rs); rs=null;
        }
      }
      try {
        // Column order matters: insert binds values by position, as id, parentid, collid, content,
        // then creation_date in persistent mode, then keycont once createKeyInfoTable adds it. The
        // primary key (collid, id) makes ids unique per collection.
        sqlStmt = "create table \"" + mTableName + "\"" +
          "(id number(20)" +
          ", parentid number(20)" + ", collid number(10), " +
          "content blob, " +
          (mPersistent ? "creation_date date DEFAULT sysdate, " :
           "") + "constraint " + mTableName + "_pk primary key " +
          "(collid, id)) storage (maxextents unlimited)" +
             "lob (content) store as (enable storage in row " +
             "chunk 4096 cache)";
        if (Diagnostic.isOn())
          Diagnostic.println("**createTable** create table stmt: " +
            sqlStmt);
        stmt.execute(sqlStmt);
        if (Diagnostic.isOn())
          Diagnostic.println("**createTable** created table, " +
            "tabname=" + mTableName);
      }
      catch (SQLException e) {
        // A table that already exists, for example one created by another session, is kept; any
        // other error is reported as 28006.
        if (SQL_ERROR_TABLE_ALREADY_EXISTS != e.getErrorCode()) {
          if (Diagnostic.isOn()) {
            Diagnostic.println(
                              "**createTable** created table error, sqlStmt=" +
                              sqlStmt);
            Diagnostic.printStackTrace(e);
          }
          PCollException.throwException(csMessageBundleClass ==
                          null ?
                          csMessageBundleClass =
                          loadClass("oracle.jbo.CSMessageBundle") :
                          csMessageBundleClass,
                          "28006",
                          new Object[] { mTableName }, e);
        }
      } finally {
        // Commits, closes and marks the table as created even after an error, so the DDL is not
        // retried.
        commit();
        closeStmt(stmt); stmt=null;
        mTableCreated = true;
      }
    }
  }
  /**
   * Uses the database clock, so it compares directly with control-row timestamps written by
   * sysdate, whatever the client clock says.
   */
  Date getCurrentTimeFromDb()
  {
    Statement stmt = null;
    ResultSet rs = null;
    Date rsDate = null;
    String sqlStmt =
      "select sysdate from dual";
    try {
      stmt = getConnection().createStatement();
      rs = stmt.executeQuery(sqlStmt);
      if (!rs.next()) {
        // "select sysdate from dual" yields one row; an empty result is reported as 28009.
        PCollException.throwException(csMessageBundleClass ==
                        null ?
                        csMessageBundleClass =
                        loadClass("oracle.jbo.CSMessageBundle") :
                        csMessageBundleClass,
                        "28009",
                        null, null);
      }
      // The cast requires the driver to return a java.util.Date or one of its subclasses for a
      // DATE column.
      rsDate = (Date)rs.getObject(1);
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**getCurrentTimeFromDb** failed, sqlStmt=" +
                      sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28009",
                      null, e);
    } finally {
      closeResultSet(rs); rs=null;
      closeStmt(stmt); stmt=null;
    }
    return rsDate;
  }

  /**
   * Frees a table name by removing its control row. There is no commit here, so close commits
   * afterwards.
   */
  void deleteControlRow(String tabName)
  {
    createControlTable();
    Statement stmt = null;
    String sqlStmt = null;
    try {
      stmt = getConnection().createStatement();
      // tabName is concatenated into the SQL literal. Zero matching rows is not an error.
      sqlStmt = "delete " + mControlTableName + " where tabname='" +
                tabName + "'";
      stmt.executeUpdate(sqlStmt);
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**deleteControlRow** tabName=" + tabName +
                      " delete error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28003",
                      new Object[] {
                      tabName }, null);
    } finally {
      closeStmt(stmt); stmt=null;
    }
  }
  /**
   * Sets one date column, "updatedate" or "createdate" in this file, to sysdate. A missing row
   * updates nothing and raises no error.
   */
  synchronized void updateControlRow(String tabName, String colName)
  {
    createControlTable();
    Statement stmt = null;
    String sqlStmt = null;
    try {
      stmt = getConnection().createStatement();
      sqlStmt =
          "update " + mControlTableName + " set " + colName +
          "=sysdate where tabname='" + tabName + "'";
      stmt.executeUpdate(sqlStmt);
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**updateControlRow** tabName=" + tabName +
                      ", " + colName + " update error, sqlStmt=" +
                      sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28005",
                      new Object[] {
                      tabName }, null);
    } finally {
      closeStmt(stmt); stmt=null;
    }
  }
  /**
   * Returns the column's value in milliseconds, or -1 when no row exists. SQL errors are only
   * traced, so they also give -1.
   */
  synchronized long queryControlRow(String tabName, String colName)
  {
    createControlTable();
    Statement stmt = null;
    String sqlStmt = null;
    ResultSet rs = null;
    long timeval = -1;
    try {
      stmt = getConnection().createStatement();
      sqlStmt =
          "select " + colName + " from " + mControlTableName +
          " where tabname='" + tabName + "'";
      rs = stmt.executeQuery(sqlStmt);
      if (rs.next()) {
        Date sqldate = (Date)rs.getObject(1);
        timeval = sqldate.getTime();
      }
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**queryControlRow** tabName=" + tabName +
                      ", " + colName + " update error, sqlStmt=" +
                      sqlStmt);
        Diagnostic.printStackTrace(e);
      }
    } finally {
      closeResultSet(rs); rs=null;
      closeStmt(stmt); stmt=null;
    }
    return timeval;
  }

  /**
   * In non-persistent mode the value changes with each commit, since commit stamps updatedate; two
   * different readings show that a commit happened in between. Persistent mode always returns -1.
   */
  public long getTableSignature(String tabName)
  {
    createControlTable();
    if (mPersistent) {
      return -1;
    } else {
      return queryControlRow(tabName, "updatedate");
    }
  }
  /**
   * Option bit 0 attaches to tables that already exist: it marks both tables as created without
   * running DDL. Without that bit, createTable runs now.
   */
  public void init(int options)
  {
    if ((options&1) > 0) {
      createControlTable();
      mTableCreated = true;
      mKeyInfoTableName = mTableName + "_ky";
      mKeyInfoTableCreated = true;
    } else {
      createTable();
    }
  }
  /**
   * Retries holdTableName without reuse and without sleeping, each attempt a nowait lock, for up
   * to 10 s. After that it reports 28004. A missing row also returns false on every attempt, so
   * that case waits for the full limit as well.
   */
  public boolean waitForTableName(String tabName)
  {
    long initTime = System.currentTimeMillis();
    long currTime = initTime;
    long delta = 0;
    do {
      if (holdTableName(tabName, false)) {
        /**
         * We already have lock on the row. This implies that the table
         * is not in use.
         */
        return true;
      }
      currTime = System.currentTimeMillis();
      delta = currTime - initTime;
    } while (delta <= TIME_LIM_FOR_LOCKING_CNTL_ROW);
    PCollException.throwException(csMessageBundleClass ==
                    null ?
                    csMessageBundleClass =
                    loadClass("oracle.jbo.CSMessageBundle") :
                    csMessageBundleClass,
                    "28004",
                    new Object[] {
                    mTableName }, null);
    return false;
  }
  /**
   * Tries to lock this name's control row. With reuse set, a missing row is inserted and then
   * locked, and a row whose updatedate lags the database clock by more than 60 s is taken over. A
   * row that is present but recent counts as held by another session. Returns true only while the
   * lock is held, which lasts until the next commit or rollback on the connection.
   */
  public boolean holdTableName(String tabName, boolean reuse)
  {
    createControlTable();
    // Persistent tables are never shared through the control table, so there is nothing to lock.
    if (mPersistent) {
      return true;
    }

    Statement stmt = null;
    String sqlStmt = null;
    ResultSet rs = null;
    boolean insertOrDelete = false;

    try {
      stmt = getConnection().createStatement();
      /**
       * Once a row is inserted, we come to this point again. This
       * ensures the row will be locked.
       */
      while (true) {
        // "nowait" makes a row locked by another session fail at once with SQL_ERROR_LOCK_CONFLICT
        // instead of blocking.
        sqlStmt = "select tabname, updatedate from " +
          mControlTableName + " where tabname='" + tabName + "' " +
          "for update nowait";
        rs = stmt.executeQuery(sqlStmt);
        if (rs.next()) {
          // A row this call has just inserted is skipped, since its updatedate equals the current
          // time and would never pass the age test.
          if (!insertOrDelete && reuse) {
            Date sqldate = (Date)rs.getObject(2);
            java.util.Date currdate = getCurrentTimeFromDb();
            long currTimeVal = 0;
            long sqlTimeVal = 0;
            currTimeVal = currdate.getTime();
            sqlTimeVal = sqldate.getTime();
            // For example, a database time 90,000 ms after updatedate exceeds 60,000, so the name
            // is retired and reused; at 30,000 ms the row still counts as in use.
            if (currTimeVal > sqlTimeVal &&
                ((currTimeVal - sqlTimeVal) >
                 TIME_LIM_FOR_RETIRING_CNTL_ROW)) {
              /**
               * We retire and start using the table name again.
               */
              updateControlRow(tabName, "createdate");
            } else {
              // Releases the lock just taken before reporting that the name is busy.
              getConnection().commit();
              return false;
            }
          }
          if (Diagnostic.isOn()) {
            Diagnostic.println(
                          "**holdTableName** tabName=" + tabName +
                          " locked in controltab");
          }
          break;
        } else if (!reuse) {
          if (Diagnostic.isOn()) {
            Diagnostic.println(
                          "**holdTableName** tabName=" + tabName +
                          " could not be located after commit");
          }
          return false;
        } else {
          if (Diagnostic.isOn()) {
            Diagnostic.println(
                          "**holdTableName** tabName=" + tabName +
                          " not found in controltab");
          }
          try {
            // Values go to tabname, rowcreatedate, createdate and updatedate in that order. The
            // commit makes the row visible, and the loop then goes back to lock it.
            stmt.execute("insert into " + mControlTableName +
              " values (" + "'" + tabName + "', " + "sysdate, " +
              "sysdate, " + "sysdate" + ")");
            getConnection().commit();
            insertOrDelete = true;
            if (Diagnostic.isOn()) {
              Diagnostic.println(
                            "**holdTableName** tabName=" + tabName +
                            " inserted into controltab");
            }
          }
          catch (SQLException e) {
            if (Diagnostic.isOn()) {
              Diagnostic.println(
                            "**holdTableName** tabName=" + tabName +
                            " insertion failed");
              Diagnostic.printStackTrace(e);
            }
            // The insert can fail, for example on the tabname primary key when another session
            // inserted first; the caller just gets false.
            return false;
          }
        }
      }
      return true;
    }
    catch (SQLException e) {
      // A lock held elsewhere gives false; other SQL errors are reported as 28004.
      if (e.getErrorCode() == SQL_ERROR_LOCK_CONFLICT) {
        if (reuse) {
          if (Diagnostic.isOn()) {
            Diagnostic.println(
                          "**holdTableName** tabName=" + tabName +
                          " locked by someone else");
          }
        }
        return false;
      }
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**holdTableName** tabName=" + tabName +
                      " select error");
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28004",
                      new Object[] {
                      tabName }, e);
      return true;
    } finally {
      closeResultSet(rs); rs=null;
      closeStmt(stmt); stmt=null;
    }
  }

  /**
   * Returns a new collection id from the sequence. When mSequenceIncrementSize exceeds 1, the
   * sequence was created with that increment, so one nextval reserves a whole block. Ids from that
   * block are then handed out from memory without further queries.
   */
  public long queryNextCollectionId()
  {
    createTable();
    Statement stmt = null;
    ResultSet rs = null;
    String sqlStmt = null;
    long seqVal = 1;
    // In non-persistent mode the name is always mTableName + "_seq", even if mTxnSeqName is set.
    String seqName =
      (mPersistent && mTxnSeqName != null) ? mTxnSeqName :
      (mTableName + "_seq");
    try {
      sqlStmt = "select " + seqName + ".nextval from dual";

      if (mSequenceIncrementSize > 1) {
        /* 
         * This block queries the sequence value (mSequenceBase), on 
         * which will be derived the next sequence value using 
         * the mSequenceIncrementCount. The sequence is queried again
         * only once mSequenceIncrementSize values have been handed out.
         */

        synchronized (mStaticLock) {
          /* Initialize mSequenceResetStartVal and reset mSequenceIncrementCount */

          boolean currentSequenceIsExhausted =
            (mSequenceIncrementCount >= mSequenceIncrementSize ||
             mSequenceIncrementCount == -1);

          // Holds the nextval result that starts the new block.
          long mSequenceResetStartVal = -1;
          if (currentSequenceIsExhausted) {
            stmt = getConnection().createStatement();
            rs = stmt.executeQuery(sqlStmt);
            if (rs.next()) {
              mSequenceResetStartVal = rs.getLong(1);
            }
          }
          if (currentSequenceIsExhausted) {
            mSequenceBase = mSequenceResetStartVal;
            mSequenceIncrementCount = 0;
          }
          // The id is the block base plus the number already handed out; the count then moves
          // forward.
          seqVal = mSequenceBase + mSequenceIncrementCount;
          mSequenceIncrementCount++;
        }
      } else {
        // Without blocks, each call consumes exactly one sequence value. If no row came back, the
        // id would stay at its initial 1.
        stmt = getConnection().createStatement();
        rs = stmt.executeQuery(sqlStmt);
        if (rs.next()) {
          seqVal = rs.getLong(1);
        }
      }
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**queryNextCollectionId** error, sqlStmt=" +
                      sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // Any SQL failure is reported as 28010 with the sequence name.
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28010",
                      new Object[] {
                      seqName }, e);
    } finally {
      closeResultSet(rs); rs=null;
      closeStmt(stmt); stmt=null;
    }
    return seqVal;
  }
  /**
   * Per instance, so each manager caches its own block of collection ids; it is guarded by
   * mStaticLock, not by the instance monitor.
   */
  private long mSequenceBase = -1;
  /**
   * -1 means no block has been taken yet, which forces a fetch on the first call.
   */
  private long mSequenceIncrementCount = -1;
  /**
   * -1, or any value up to 1, turns block mode off in both queryNextCollectionId and createTable.
   */
  private long mSequenceIncrementSize = -1;
  /**
   * Static, so block handout is serialized across every instance even though the block state is
   * kept per instance.
   */
  private static final Object mStaticLock = new Object();
  public static final boolean mDebugOn = true;

  /**
   * Object ids grow upward from max(id). Example: ids 3 and 7 in the collection give 8, and an
   * empty collection gives 1.
   */
  public long queryNextObjId(int collId)
  {
    return queryNextId("id", true, " where collid=:1", collId);
  }
  /**
   * Node ids grow downward from min(id). Example: ids -3 and 7 give -4, and a collection with no
   * negative ids gives -1.
   */
  public long queryNextNodeId(int collId)
  {
    return queryNextId("id", false, " where collid=:1", collId);
  }
  /**
   * -1 means no bind value, so whereClause must hold no placeholder.
   */
  long queryNextId(String colName, boolean isMax, String whereClause)
  {
    return queryNextId(colName, isMax, whereClause, -1);
  }
  /**
   * Derives the next free id from the min or max of colName. An empty set makes the aggregate
   * NULL, which getLong reads as 0, so the result is then 1 or -1. This keeps object ids positive
   * and node ids negative.
   */
  long queryNextId(String colName, boolean isMax, String whereClause, int id)
  {
    createTable();
    Statement stmt = null;
    ResultSet rs = null;
    String sqlStmt = null;
    long keyId = 1;
    try {
      sqlStmt = "select " + (isMax ? "max(" : "min(") + colName +
        ") from " +
        mTableName + whereClause;
      if (id == -1) {
        stmt = getConnection().createStatement();
        rs = stmt.executeQuery(sqlStmt);
      } else {
        // The where clause uses the ":1" placeholder, bound through the Oracle statement; escape
        // processing is turned off so the SQL text is sent unchanged.
        stmt = getConnection().prepareStatement(sqlStmt);
        ((OraclePreparedStatement)stmt).setEscapeProcessing(false);
        ((OraclePreparedStatement)stmt).setInt(1, id);
        rs = ((OraclePreparedStatement)stmt).executeQuery();
      }
      if (rs.next()) {
        keyId = rs.getLong(1);
        if (isMax) {
          // For the max, any value of 0 or below restarts at 1; for example, a max of 0 gives 1,
          // not 1 more than 0.
          if (keyId <= 0) {
            keyId = 1;
          } else {
            keyId++;
          }
        } else {
          // For the min, any value of 0 or above restarts at -1; for example, a min of 5 gives -1,
          // and -4 gives -5.
          if (keyId >= 0) {
            keyId = -1;
          } else {
            keyId--;
          }
        }
      }
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**queryNextId** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // Reported as 28011 with the table, the column and the bound id.
      PCollException.throwException(csMessageBundleClass ==
                      null ?
                      csMessageBundleClass =
                      loadClass("oracle.jbo.CSMessageBundle") :
                      csMessageBundleClass,
                      "28011",
                      new Object[] {
                      mTableName, colName, new Integer(id) }, e);
    } finally {
      closeResultSet(rs); rs=null;
      closeStmt(stmt); stmt=null;
    }
    return keyId;
  }
  /**
   * Reads the layout that serializeKeyArr writes: an int count followed by that many PCollKeyInfo
   * objects. The caller owns and closes the stream.
   */
  private PCollKeyInfo[] deserializeKeyArr(ObjectInputStream os) throws Exception {
    int keysCount = os.readInt();
    PCollKeyInfo[] keyArr = new PCollKeyInfo[keysCount];
    for (int i = 0; i < keyArr.length; i++) {
      keyArr[i] = (PCollKeyInfo)os.readObject();
    }
    return keyArr;
  }
  /**
   * Writes the count and then each element in order, the layout that deserializeKeyArr reads back.
   * Both streams are closed in finally, even when a write fails.
   */
  private byte[] serializeKeyArr(PCollKeyInfo[] keyArr) throws Exception {
    byte[] cacheKeyArr = null;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(b);
    try {
      os.writeInt(keyArr.length);
      for (int i = 0; i < keyArr.length; i++) {
        os.writeObject(keyArr[i]);
      }
      b.flush();
      cacheKeyArr = b.toByteArray();
    }
    finally {
      PCollNode.closeOutputStream(os); 
      PCollNode.closeOutputStream(b);
    }
    return cacheKeyArr;
  }
  /**
   * Fills the BLOBs that insert or update left empty, through the locators their PL/SQL blocks
   * return. The content locator is at startParamIndex and keycont follows it only when keys are
   * present, matching the order in which the callers register out parameters. The callers commit
   * only afterwards, while the locators still belong to the open transaction.
   */
  void updateBlobs(long id, int keyId, PCollKeyInfo[] keyArr, byte[] cacheCont,
                   int startParamIndex, OracleCallableStatement clblstmt) throws
    Exception {
    OutputStream cbos = null;
    int keysCount = (keyArr == null ? 0 : keyArr.length);
    try {
      int i = startParamIndex;
      BLOB cacheContBlob = (BLOB)clblstmt.getObject(i++);
      cbos = cacheContBlob.getBinaryOutputStream();
      // The content bytes are written as given; an empty array leaves the BLOB empty.
      cbos.write(cacheCont);
      cbos.close(); cbos=null;
      // To store keyInfo see updateKeyInfo below.
      if (keysCount > 0) {
        BLOB keyArrBlob = (BLOB)clblstmt.getObject(i++);
        cbos = keyArrBlob.getBinaryOutputStream();
        byte[] b = serializeKeyArr(keyArr);
        cbos.write(b);
        cbos.close(); cbos=null;
      }
    } finally {
      PCollNode.closeOutputStream(cbos); 
    }
  }
  /**
   * Rewrites the key-table rows for one node, or for the whole collection when id is 0, as
   * deleteAll passes. Old rows are deleted first, then one row is inserted per non-null key. It
   * does not commit; callers do that through commitIfNeeded.
   */
  public void updateKeyInfo(long id, int collid, 
                            PCollKeyInfo[] keyArr) throws SQLException {
    if (!mKeyInfoTableCreated)
      return;
    OraclePreparedStatement pstmt = null;
    try {
      String sqlStmt = "delete \"" + mKeyInfoTableName +
        "\" where collid=:1";
      if (id != 0) {
        // An id of 0 leaves out this filter, so every key row of the collection is deleted.
        sqlStmt = sqlStmt + " and id=:2";
      }
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      pstmt.setInt(1, collid);
      if (id != 0)
        pstmt.setLong(2, id);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      pstmt.execute();
      closeStmt(pstmt); pstmt=null;
      sqlStmt = "insert into \"" + mKeyInfoTableName +
        "\" values " + "(:1, :2, :3, :4)";
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      if (Diagnostic.isOn()) {
        Diagnostic.println("   stmt: " + sqlStmt);
      }
      // A null keyArr, as delete and deleteAll pass, only deletes.
      if (keyArr != null)
        for (int k = 0; k < keyArr.length; k++) {
          int keyid = keyArr[k].mKeyId;
          Object keyval = keyArr[k].mKey;
          if (keyval == null) {
            continue;
          }

          // Only the hash is stored, so matching rows are candidates; retrieveIdsWithKey confirms
          // each one against the keycont BLOB with equals.
          int keyhash = keyval.hashCode();
          pstmt.setInt(1, collid);
          pstmt.setInt(2, keyid);
          pstmt.setInt(3, keyhash);
          pstmt.setLong(4, id);
          pstmt.execute();
        }
      } finally {
        closeStmt(pstmt); pstmt=null;
      }
    }

    /**
     * Inserts one node row with empty BLOBs in a PL/SQL block that returns their locators.
     * updateBlobs then writes the content and keys through them, and updateKeyInfo indexes the
     * keys. Any failure is reported as 28030.
     */
    public synchronized void insert(long id, long parid, int collid,
                                    PCollKeyInfo[] keyArr, byte[] cacheCont) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**insert** id=" + id + ", parid=" + parid +
                      ", collid=" + collid + ", keyArr.len=" +
                      (keyArr == null ? -1 : keyArr.length) +
                      ", cont.len=" + cacheCont.length);
      }
      int keysCount = (keyArr == null ? 0 : keyArr.length);
      createTable();
      if (keysCount > 0) {
        // Ensures the keycont column exists before the statement below refers to it.
        createKeyInfoTable();
      }
      Statement st = null;
      OracleCallableStatement clblstmt = null;
      String sqlStmt = null;
      try {
        int i = 1;
        // Built by position, for example in persistent mode with two keys: "begin insert into "T"
        // values (:1, :2, :3, empty_blob(), sysdate, empty_blob()) returning content, keycont into
        // :4, :5; end;".
        sqlStmt = "begin " + "insert into " + "\"" + mTableName +
          "\"" + " " + "values " + "(:1, " + ":2, " + ":3, " +
          "empty_blob()";
        sqlStmt = sqlStmt + (mPersistent ? ", sysdate" : "");
        // Once the key table exists the data table has a keycont column, so a value is always
        // needed: an empty BLOB when there are keys, NULL otherwise.
        if (mKeyInfoTableCreated) {
          sqlStmt =
              sqlStmt + (keysCount > 0 ? ", empty_blob()" : ", null");
        }
        sqlStmt =
            sqlStmt + ")" +
            " returning ";
        sqlStmt =
            sqlStmt + (keysCount > 0 ? "content, keycont" : "content") +
            " into :4" + (keysCount > 0 ? ", :5" : "") + "; end;";
        if (Diagnostic.isOn())
          Diagnostic.println("   stmt: " + sqlStmt);
        clblstmt =
            (OracleCallableStatement)getConnection().prepareCall(sqlStmt);
        clblstmt.setEscapeProcessing(false);
        clblstmt.setLong(i++, id);
        clblstmt.setLong(i++, parid);
        clblstmt.setInt(i++, collid);
        // Here this is 4: :1 to :3 are inputs and the BLOB locators follow.
        int startParamIndex = i;
        // Registers :5 for keycont when there are keys, then :4 for content; positions matter
        // here, not the order of calls.
        if (keysCount > 0)
          clblstmt.registerOutParameter(i++,
                                        java.sql.Types.BLOB);
        clblstmt.registerOutParameter(i++,
                                      java.sql.Types.BLOB);
        clblstmt.execute();
        // Cleared so that an error trace after this point does not show the statement, which has
        // already succeeded.
        sqlStmt = null;
        updateBlobs(id, collid, keyArr, cacheCont, startParamIndex,
                    clblstmt);
        updateKeyInfo(id, collid, keyArr);
        // The write counts toward the commit threshold, and may itself trigger the commit.
        commitIfNeeded();
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println("**insert** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                      null ?
                                      csMessageBundleClass =
                                      loadClass("oracle.jbo.CSMessageBundle") :
                                      csMessageBundleClass,
                                      "28030",
                                      new Object[] {
                                      mTableName, new Integer(collid),
                                      new Long(id) }, e);
      } finally {
        closeStmt(clblstmt); clblstmt=null;
        closeStmt(st); st=null;
      }
    }
  /**
   * Replaces a node's content and parent in place, through BLOB locators as insert does. Without
   * keys, keycont is left unchanged in the row, but updateKeyInfo still clears the node's key
   * rows. Failures are reported as 28031.
   */
  public synchronized void update(long id, long parid, int collid,
                                  PCollKeyInfo[] keyArr, byte[] cacheCont) {
    if (Diagnostic.isOn()) {
      Diagnostic.println(
                    "**update** id=" + id + ", parid=" + parid +
                    ", collid=" + collid + ", keyArr.len=" +
                    (keyArr == null ? -1 : keyArr.length) +
                    ", cont.len=" + cacheCont.length);
    }
    int keysCount = (keyArr == null ? 0 : keyArr.length);
    createTable();
    if (keysCount > 0) {
      createKeyInfoTable();
    }
    OracleCallableStatement clblstmt = null;
    String sqlStmt = null;
    try {
      int i = 1;
      sqlStmt =
          "begin update " + "\"" + mTableName + "\"" + " set " +
          "content=empty_blob(), parentid=:1";
      // Keys present means empty_blob() for keycont as well, with both locators returned;
      // otherwise only content is reset.
      if (keysCount > 0) {
        sqlStmt =
            sqlStmt + ", keycont=empty_blob()" + " where collid=:2" +
            " and id=:3" +
            " returning content, keycont into :4, :5; end;";
      } else {
        sqlStmt =
            sqlStmt + " where collid=:2" + " and id=:3" + " returning " +
            "content into :4" + "; end;";
      }
      if (Diagnostic.isOn())
        Diagnostic.println("   stmt: " + sqlStmt);
      clblstmt =
          (OracleCallableStatement)getConnection().prepareCall(sqlStmt);
      clblstmt.setEscapeProcessing(false);
      clblstmt.setLong(i++, parid);
      clblstmt.setInt(i++, collid);
      clblstmt.setLong(i++, id);
      int startParamIndex = i;
      if (keysCount > 0) {
        clblstmt.registerOutParameter(i++,
                                      java.sql.Types.BLOB);
        clblstmt.registerOutParameter(i++,
                                      java.sql.Types.BLOB);
      } else {
        clblstmt.registerOutParameter(i++,
                                      java.sql.Types.BLOB);
      }
      int rowAffected = clblstmt.executeUpdate();
      // Any count other than 1 is reported as 28041 with the table, collid and id.
      if (rowAffected != 1) {
        PCollException.throwException(csMessageBundleClass ==
                                      null ?
                                      csMessageBundleClass =
                                      loadClass("oracle.jbo.CSMessageBundle") :
                                      csMessageBundleClass,
                                      "28041",
                                      new Object[] {
                                      mTableName, new Integer(collid),
                                      new Long(id) }, null);
      }
      sqlStmt = null;
      try {
        updateBlobs(id, collid, keyArr, cacheCont, startParamIndex,
                    clblstmt);
      } catch (SQLException se) {
        // An invalid locator is reported with the same 28041 message as a missing row; other SQL
        // errors are rethrown to the outer catch.
        if (se.getErrorCode() == SQL_ERROR_INVALID_LOB_LOCATOR) {
          PCollException.throwException(csMessageBundleClass ==
                                        null ?
                                        csMessageBundleClass =
                                        loadClass("oracle.jbo.CSMessageBundle") :
                                        csMessageBundleClass,
                                        "28041",
                                        new Object[] {
                                        mTableName, new Integer(collid),
                                        new Long(id) }, se);
        } else
          throw se;
      }
      updateKeyInfo(id, collid, keyArr);
      commitIfNeeded();
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**update** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28031",
                                    new Object[] {
                                    mTableName, new Integer(collid),
                                    new Long(id) }, e);
    } finally {
      closeStmt(clblstmt); clblstmt=null;
    }
  }
  /**
   * Changes only parentid; content and key rows are not touched. A missing row updates nothing and
   * raises no error.
   */
  public synchronized void changeParent(long curid, long newparid,
                                        int collid) {
    if (Diagnostic.isOn()) {
      Diagnostic.println(
                    "**changeParent** id=" + curid + ", parid=" +
                    newparid + ", collid=" + collid);
    }
    createTable();
    PreparedStatement pstmt = null;
    String sqlStmt = null;
    try {
      sqlStmt =
          "update " + "\"" + mTableName + "\"" + " set " +
          "parentid=:1 where id=:2 and collid=:3";
      if (Diagnostic.isOn())
        Diagnostic.println("   stmt: " + sqlStmt);
      pstmt = getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      int i = 1;
      pstmt.setLong(i++, newparid);
      pstmt.setLong(i++, curid);
      pstmt.setInt(i++, collid);
      pstmt.execute();
      commitIfNeeded();
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**changeParent** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      // Shares message 28031 with update.
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28031",
                                    new Object[] {
                                    mTableName, new Integer(collid),
                                    new Long(curid) }, e);
    } finally {
      closeStmt(pstmt); pstmt=null;
    }
  }
  /**
   * Deletes the node row and then its key rows. A missing row deletes nothing and raises no error.
   */
  public synchronized void delete(long objid, int collid) {
    if (Diagnostic.isOn()) {
      Diagnostic.println(
                    "**delete** id=" + objid + ", collid=" + collid);
    }
    createTable();
    OraclePreparedStatement pstmt = null;
    String sqlStmt = null;
    try {
      sqlStmt =
          "delete " + "\"" + mTableName + "\"" + " where " +
          "collid=:1 and " + "id=:2";
      if (Diagnostic.isOn())
        Diagnostic.println("   stmt: " + sqlStmt);
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      int i = 1;
      pstmt.setInt(i++, collid);
      pstmt.setLong(i++, objid);
      pstmt.execute();
      sqlStmt = null;
      // Passing a null keyArr makes updateKeyInfo only delete.
      updateKeyInfo(objid, collid, null);
      commitIfNeeded();
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**delete** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28032",
                                    new Object[] {
                                    mTableName, new Integer(collid),
                                    new Long(objid) }, e);
    } finally {
      closeStmt(pstmt); pstmt=null;
    }
  }
  public synchronized void deleteAll(int collid) {
    // In non-persistent mode, a table not created yet holds nothing, so the method returns without
    // creating it.
    if ((!mTableCreated) && (!mPersistent)) {
      return;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.println("**deleteAll** collid=" + collid);
    }
    createTable();
    OraclePreparedStatement pstmt = null;
    String sqlStmt = null;
    try {
      sqlStmt =
          "delete " + "\"" + mTableName + "\"" + " where " +
          "collid=:1";
      if (Diagnostic.isOn())
        Diagnostic.println("   stmt: " + sqlStmt);
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      int i = 1;
      pstmt.setInt(i++, collid);
      pstmt.execute();
      sqlStmt = null;
      // An id of 0 widens the key-row delete to the whole collection.
      updateKeyInfo(0, collid, null);
      commitIfNeeded();
    } catch (SQLException e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**deleteAll** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28038",
                                    new Object[] {
                                    mTableName, new Integer(collid) }, e);
    } finally {
      closeStmt(pstmt); pstmt=null;
    }
  }

  /**
   * Reads one node. parid[0] receives its parent id, so the caller passes an array of at least one
   * element. Returns {key array, content stream}: the content stream is left open for the caller
   * to read and close, and is null when bInfoOnly is set. No matching row gives {null, null} and
   * leaves parid[0] unchanged.
   */
  public synchronized Object[] retrieve(long objid, int collid,
                                        boolean bInfoOnly, long[] parid) {
    // In non-persistent mode, nothing exists before the first write, so null is returned without
    // creating tables.
    if (!mTableCreated && !mPersistent) {
      return null;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print(
                    "**retrieve** id=" + objid + ", collid=" +
                    collid + ", keyonly=" + bInfoOnly);
    }

    OraclePreparedStatement pstmt = null;
    ResultSet rs = null;
    PCollKeyInfo[] keyArr = null;
    InputStream kbis = null;
    ObjectInputStream ois = null;
    InputStream cbis = null;
    String sqlStmt = null;
    try {
      // The select list depends on two switches, whether content is wanted and whether keycont
      // exists, giving four shapes; the defines below follow the same order.
      if (bInfoOnly) {
        if (mKeyInfoTableCreated) {
          sqlStmt =
              "select parentId, keycont from " + "\"" + mTableName +
              "\"" + " where id=:1 and collid=:2";
        } else {
          sqlStmt =
              "select parentId from " + "\"" + mTableName + "\"" +
              " where id=:1 and collid=:2";
        }
      } else {
        if (mKeyInfoTableCreated) {
          sqlStmt =
              "select parentId, content, keycont from " + "\"" + mTableName +
              "\"" + " where id=:1 and collid=:2";
        } else {
          sqlStmt =
              "select parentId, content from " + "\"" + mTableName +
              "\"" + " where id=:1 and collid=:2";
        }
      }
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      int i = 1;
      pstmt.setLong(i++, objid);
      pstmt.setInt(i++, collid);
      i = 1;
      // parentId is defined as INTEGER but read with getLong.
      pstmt.defineColumnType(i++,
                             java.sql.Types.INTEGER);
      if (bInfoOnly) {
        if (mKeyInfoTableCreated)
          pstmt.defineColumnType(i++,
                                 java.sql.Types.BLOB);
      } else {
        if (mKeyInfoTableCreated) {
          pstmt.defineColumnType(i++,
                                 java.sql.Types.BLOB);
          pstmt.defineColumnType(i++,
                                 java.sql.Types.BLOB);
        } else {
          pstmt.defineColumnType(i++,
                                 java.sql.Types.BLOB);
        }
      }
      i = 1;
      rs = pstmt.executeQuery();
      if (rs.next()) {
        parid[0] = rs.getLong(i++);
        if (!bInfoOnly) {
          BLOB b = (BLOB)rs.getObject(i++);
          cbis = b.getBinaryStream();
        }
        if (mKeyInfoTableCreated) {
          BLOB b = (BLOB)rs.getObject(i++);
          // keycont is NULL for rows inserted without keys and for rows that existed before the
          // column was added, so keyArr stays null for them.
          if (b != null) {
            kbis = b.getBinaryStream();
            ois = new ObjectInputStream(kbis);
            keyArr = deserializeKeyArr(ois);
          }
        }
      }
    } catch (Exception e) {
      // In persistent mode a missing table means the collection was never stored, and null is
      // returned without reporting.
      if (mPersistent && e instanceof SQLException &&
          (SQL_ERROR_TABLE_DOES_NOT_EXIST ==
           ((SQLException)e).getErrorCode())) {
        // persistent collection not found.
        return null;
      }
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**retrieve** error, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28033",
                                    new Object[] {
                                    mTableName, new Integer(collid),
                                    new Long(objid) }, e);
    } finally {
      // Only the key streams are closed; cbis is returned to the caller open.
      PCollNode.closeInputStream(ois); ois=null;
      PCollNode.closeInputStream(kbis); kbis=null;
      closeResultSet(rs); rs=null;
      closeStmt(pstmt); pstmt=null;
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print(", parid=" + parid[0]);
      if (cbis == null)
        Diagnostic.println(", null");
      else
        Diagnostic.println(
                           ", ret=" + cbis.getClass().getName());
      Diagnostic.println("   stmt: " + sqlStmt);
    }
    return new Object[] { keyArr, cbis };
  }

  /**
   * Finds the ids in a collection whose stored keys include keyval under keyid. The key table
   * narrows rows by hash and is joined to the data table for each candidate's keycont. Each
   * candidate is deserialized and checked with equals, so hash collisions are dropped. Returns an
   * empty array, never null.
   */
  public synchronized long[] retrieveIdsWithKey(int keyid, Object keyval,
                                                int collid) {
    // In non-persistent mode, with no data or key table yet, no ids can match and an empty array
    // is returned.
    if (((!mTableCreated) || !(mKeyInfoTableCreated)) &&
        (!mPersistent)) {
      return new long[0];
    }
    // Must give the same hashCode as the value stored by updateKeyInfo, or the row is not found.
    int keyhash = keyval.hashCode();
    if (Diagnostic.isOn()) {
      Diagnostic.println(
                    "**retrieveIdsWithKey** keyId=" + keyid +
                    ", keyval.hash=" + keyhash + ", collid=" +
                    collid);
    }
    OraclePreparedStatement pstmt = null;
    ResultSet rs = null;
    InputStream cis = null;
    ObjectInputStream ois = null;
    long[] arr = null;
    String sqlStmt = null;
    try {
      sqlStmt =
          "select k.id, t.keycont from \"" + mKeyInfoTableName +
          "\" k, \"" + mTableName + "\" t where " +
          "k.collid=:1 and k.keyid=:2 and k.keyhash=:3 and " +
          "k.collid=t.collid and k.id=t.id";
      pstmt =
          (OraclePreparedStatement)getConnection().prepareStatement(sqlStmt);
      pstmt.setEscapeProcessing(false);
      int i = 1;
      pstmt.setInt(i++, collid);
      pstmt.setInt(i++, keyid);
      pstmt.setInt(i++, keyhash);
      i = 1;
      pstmt.defineColumnType(i++,
                             java.sql.Types.INTEGER);
      pstmt.defineColumnType(i++,
                             java.sql.Types.BLOB);
      if (Diagnostic.isOn())
        Diagnostic.println("   stmt: " + sqlStmt);
      rs = pstmt.executeQuery();
      ArrayList al = new ArrayList();
      while (rs.next()) {
        BLOB b = (BLOB)rs.getObject(2);
        if (b != null) {
          cis = b.getBinaryStream();
          ois = new ObjectInputStream(cis);
          PCollKeyInfo[] keyArr = null;
          keyArr = deserializeKeyArr(ois);
          if (keyArr == null) {
            continue;
          }
          for (int k = 0; k < keyArr.length; k++) {
            // Example: two keys with the same hash both come back from the query, but only the one
            // that equals keyval adds its id. The break keeps each id to one entry even if several
            // keys match.
            if (keyid == keyArr[k].mKeyId && keyval.equals(keyArr[k].mKey)) {
              long id = rs.getLong(1);
              al.add(new Long(id));
              break;
            }
          }
        }
      }
      // Copies the boxed Longs into a primitive array in query order.
      arr = new long[al.size()];
      for (i = 0; i < arr.length; i++) {
        Long l = (Long)al.get(i);
        arr[i] = l.longValue();
      }
    } catch (Exception e) {
      if (Diagnostic.isOn()) {
        Diagnostic.println(
                      "**retrieveIdsWithKey** error, sqlStmt=" +
                      sqlStmt);
        Diagnostic.printStackTrace(e);
      }
      PCollException.throwException(csMessageBundleClass ==
                                    null ?
                                    csMessageBundleClass =
                                    loadClass("oracle.jbo.CSMessageBundle") :
                                    csMessageBundleClass,
                                    "28040",
                                    new Object[] {
                                    mTableName, new Integer(keyid),
                                    new Integer(keyhash) }, e);
    } finally {
      PCollNode.closeInputStream(ois); ois=null;
      PCollNode.closeInputStream(cis); cis=null;
      closeResultSet(rs); rs=null;
      closeStmt(pstmt); pstmt=null;
    }
    // arr is still null only when the catch block was left without an exception; callers then get
    // an empty array.
    if (arr == null) {
      arr = new long[0];
    }
    if (Diagnostic.isOn()) {
      Diagnostic.print("   ret=");
      for (int k = 0; k < arr.length; k++) {
        Diagnostic.print("[" + k + "]" + arr[k]);
        if (k + 1 < arr.length) {
          Diagnostic.print(",");
        }
      }
      Diagnostic.println("");
    }
    return arr;
  }
  /**
   * Only traces the event, and only when PCollection.mEventTrace is set.
   */
  public void notifyPCollEvent(int event, Object param1, Object param2)
  {
    if (PCollection.mEventTrace) {
      PCollection.printPCollEvent(event, param1, param2);
    }
  }

  /**
   * Block mode in queryNextCollectionId assumes the sequence's increment equals this value, and
   * createTable applies it only when it creates the sequence; so this must be called before
   * createTable runs.
   */
  public void setSequenceIncrementSize(long sequenceIncrementSize)
  {
    mSequenceIncrementSize = sequenceIncrementSize;
  }
}
