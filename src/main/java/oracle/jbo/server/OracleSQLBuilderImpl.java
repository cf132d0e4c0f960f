/*
 * Generates, binds and runs Oracle-dialect SQL for entity rows, and answers data-dictionary
 * queries for design-time tools. doEntityDML resets the transaction's bind counter and callable
 * flag, then has the entity build INSERT, UPDATE or DELETE text. The build methods number named
 * binds through txn.getNextBindVarNum and set mUseCallableStmt when values must come back. Inputs
 * and then out parameters are bound in that same order, the statement is executed or batched, and
 * returned values are loaded by out-parameter position. doEntitySelect fetches or locks one row by
 * key; the other methods use static caches filled on first use.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jbo.AlreadyLockedException;
import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeLoadException;
import oracle.jbo.DMLConstraintException;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowInconsistentException;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.Transaction;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.domain.DatumFactory;
import oracle.jbo.domain.LobInterface;
import oracle.jbo.domain.NullValue;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.server.util.JboDTUtils;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

/**
 * Oracle convention is an all uppercase object name is a non-quoted object
 * name.  If all the characters are not uppercase, the object name should
 * be quoted.
 */
public class OracleSQLBuilderImpl
  extends BaseSQLBuilderImpl {

  // Declared to allow efficient referencing of certain classes
  static Class stringClass; 
  /**
   * Each of these Class caches starts null and is filled on first use by the "field == null ?
   * field = classLiteral(...) : field" idiom at its use sites, so a class is looked up by name at
   * most once while the field stays set.
   */
  static Class commonMessageBundleClass; 
  static Class structClass; 
  static Class csMessageBundleClass; 
  static Class persistManagerClass; 
  /**
   * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError so the
   * lazy-cache idiom can sit inside expressions and argument lists without a try block; a missing
   * class surfaces as an Error rather than an Exception.
   */
  static Class classLiteral( String name ) {
     try {
         return Class.forName( name );
     } catch( ClassNotFoundException ex ) {
         throw new NoClassDefFoundError( ex.getMessage() );
     }
  }

    /**
     * Column name that getROWID uses to find the entity attribute mapped to the pseudo-column,
     * through getAttributeDefImplByColumnName.
     */
    protected static final String ORACLE_ROWID_COLUMN = "ROWID";
  /**
   * Shared instance handed out by getInterface; it is created on the first call and returned
   * unchanged afterwards.
   */
  private static SQLBuilder mSQLBuilderInterface;
  
  /**
   * Separator placed between select-list columns, RETURNING columns and make_ref arguments, for
   * example "A, B".
   */
  private static String SQL_COL_SEPARATOR = ", ";

  // various settings for cols with "USE_DEFINE_COLUMN_LENGTH" on
  private static final byte DEFINE_COLUMN_LENGTH_AS_BYTES      = 0; // defines as ("asdf" as bytes)
  private static final byte DEFINE_COLUMN_LENGTH_AS_CHARS      = 1; // defines as ("asdf" as chars)
  private static final byte DEFINE_COLUMN_LENGTH_NEVER         = 2; // never defines lengths
  private static final byte DEFINE_COLUMN_LENGTH_JDBC_DEFAULT  = 3; // defines as column[size]

  // see explanation above for settings; default is define as chars.
  private static byte mUseCharLength = DEFINE_COLUMN_LENGTH_AS_CHARS;
  
  // JdbcAccessContext.lookupContext, resolved reflectively on first use
  private static Method mJdbcContextLookupMethod;
  /**
   * Filled by isDataSourceJTABased on its first successful call; while the class cannot be loaded
   * it stays null, so each later call tries again and throws again.
   */
  private static Class mJTADataSourceClass;
  private static final String JTA_DATASOURCE_CLASSNAME =
    "oracle.aurora.transaction.xa.OracleJTADataSource";
  /**
   * Appended after the key WHERE clause when doEntitySelect locks a row, and used there whenever
   * getSqlVariantLockTrailer returns null.
   */
  private final static String DEFAULT_LOCK_TRAILER = "FOR UPDATE NOWAIT";
  /**
   * Tri-state probe result shared by every connection checked in this JVM: -1 means not yet
   * probed, 0 means the connection class has no pingDatabase(int), and 1 means it has one.
   */
  private static byte mPingDatabaseMethodExists = -1;
                                                                                 
	/**
	 * The constructor maps the property onto the static mUseCharLength, so each construction
	 * rewrites the value seen by all instances. Null or "as_chars" leaves the current value, and
	 * "true" leaves it too, so it stays at the chars default unless set earlier. "as_bytes"
	 * selects bytes and "jdbc_default" selects the precision-only define. Any other value, for
	 * example "false", turns length defines off.
	 */
	protected OracleSQLBuilderImpl() {
		// initialize "use define column length" pragma from the properties
		final String useDefineColumnLength = PropertyMetadata.USE_DEFINE_COLUMN_LENGTH.getProperty();
		if (useDefineColumnLength != null && !useDefineColumnLength.equals("as_chars")) {
			if (useDefineColumnLength.equals("as_bytes")) {
				mUseCharLength = DEFINE_COLUMN_LENGTH_AS_BYTES;
			}
			else if (useDefineColumnLength.equals("jdbc_default")) {
				mUseCharLength = DEFINE_COLUMN_LENGTH_JDBC_DEFAULT;
			}
			// rest of all unknown settings are (re)set to never define column length
			else if (!useDefineColumnLength.equals("true")) {
				mUseCharLength = DEFINE_COLUMN_LENGTH_NEVER;
			}
		}
	}


  /**
   * Lazy singleton accessor: the first call constructs the builder, which also reads the
   * define-length property, and prints the version when diagnostics are on. Every later call
   * returns the stored instance.
   */
  public static SQLBuilder getInterface() {
    if ( mSQLBuilderInterface == null) {
    	if ( Diagnostic.isOn() ) 
      		Diagnostic.println("OracleSQLBuilder reached getInterface");
      mSQLBuilderInterface = new OracleSQLBuilderImpl();
      if ( Diagnostic.isOn() ) 
      	Diagnostic.println(mSQLBuilderInterface.getVersion());
    }

    return mSQLBuilderInterface;
  }

  public String getVersion() {
    return "Oracle SQL Builder Version 3.2.0.0.0";
  }

  public String getDbType() {
    return "Oracle";
  }
  
  public String  getTypeMapName() {
    return "Oracle";
  }

  /**
   * Resolves the persistence-manager class on first call and caches it, then returns its name. If
   * the class is absent from the classpath, classLiteral raises NoClassDefFoundError here.
   */
  public String getPersistManagerClassName() {
    return (persistManagerClass == null ? persistManagerClass = 
    		classLiteral("oracle.jbo.pcoll.OraclePersistManager") : 
    		persistManagerClass).getName();
  }

  /**
   * Style 1 is the one the builders treat as named binds: they emit ":n" placeholders, and
   * doStatementSetBindingStyle turns off escape processing for it.
   */
  public int getDefaultBindingStyle() { return 1; }

   /**
    * Runs every row queued by doEntityDML's addBatch calls on this statement. The statement must
    * be an Oracle prepared statement, and trace output is written only after the batch has run.
    */
   public void executeBatch(PreparedStatement s) throws SQLException {
      ((OraclePreparedStatement) s).executeBatch();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.executeBatch(s);
   }

  /**
   * Performs the insert, update or delete DML for an entity, either executing
   * it or adding it to the batch, and loads any server-retrieved attribute
   * values back into the entity.
   */
  public void doEntityDML(EntityImpl entity, int operation, TransactionEvent xactEvent) {
    // eventId stays 0 when instrumentation is inactive; the finally block ends the event only
    // under the same flag, so no unmatched end is ever issued.
    int eventId = 0;
    if ( InstrumentedEvent.isActive )
      eventId = InstrumentedEvent.startEvent( EventGroup.SQLB_DOENTITYDML, 
                                    "Executing operation : " + DMLException.getOperationString(operation) +
                                    " for " + entity);

    DBTransactionImpl txn = entity.getDBTransactionImpl();
    // Restarts named-bind numbering so the statement built below uses :1, :2 and so on; each build
    // step takes the next number from this counter.
    txn.mBindVarNum = 1;
    PreparedStatement s = null;
    EntityDefImpl entityDef = entity.getEntityDef();
    int bindingStyle = entityDef.getBindingStyle();
    StringBuffer sb = null;
    // Filled during binding with out-parameter position (Integer) to attribute definition. After
    // execution each entry is read back from the statement and loaded into the entity.
    HashMap map = new HashMap();
    // Cleared before building; the build methods set it when a RETURNING clause or refresh block
    // needs out parameters. The text is then wrapped in BEGIN ... END and prepared as a
    // CallableStatement.
    txn.mUseCallableStmt = false;
    AttributeDefImpl[] retrievedAttrs = null;
    AttributeDefImpl[] returningKeys = null;
    EntityCache cache = entity.getEntityCache();
    // Batched statements belong to the entity cache until the batch runs, so only statements
    // created for a single execution are closed in the finally block.
    boolean closeStatement = true;
    boolean batchable = cache.isBatchable(operation);
		int lockMode = txn.getLockingMode();
		// Under this locking mode an UPDATE or DELETE carries original-value conditions, so a zero
		// row count below is reported as RowNotFoundException.
		boolean lockOnUpdateDelete = (lockMode == 3);

		if (Diagnostic.isOn())
			Diagnostic.println(
				"OracleSQLBuilder " + (batchable ? "Batching, Lock " : "Executing, Lock ")
				+ txn.getLockingMode()
				+ " DML on: "
				+ entityDef.mSource
				+ " ("
				+ DMLException.getOperationString(operation)
				+ ")");

    try {
      AttributeDefImpl[] definedAttrs;
      // On the batch path the cache holds one statement and one attribute list per operation. s is
      // still null for the first row of an operation, so the statement is built once and cached
      // below.
      if (batchable) {
        s = cache.getBatchStatement(operation);
        definedAttrs = cache.getBatchAttributes(operation);
      } else {
        definedAttrs = entityDef.getPersistableAttributeDefImpls();
      }
      if (s == null) {
        // Only the non-batched insert and update paths ask for server-retrieved attributes and
        // keys, because batched rows never read values back. Update falls through to delete's
        // break. Any other operation code throws IllegalArgumentException before any SQL is built.
        switch (operation) {
          case 1: // insert
            if (!batchable) {
              retrievedAttrs = entityDef.getRetrievedOnInsertAttributes();
              returningKeys = entityDef.getRetrievedOnInsertPrimaryKeys();
            }
            break;
          case 2: // update
            if (!batchable) {
              retrievedAttrs = entityDef.getRetrievedOnUpdateAttributes();
              returningKeys = entityDef.getRetrievedOnUpdatePrimaryKeys();
            }
          case 3: // delete
            break;
          default:
            throw new IllegalArgumentException("");
        }
        // A null or empty buffer means there is nothing to write for this row. The method then
        // returns at once without binding or executing, and the finally block still runs with s
        // null.
        sb = entity.buildDMLStatement(operation, definedAttrs, retrievedAttrs, returningKeys, batchable);
        if (sb != null && sb.length() != 0) {
          String SQLStmt;
          // Example: the insert builder leaves "INSERT INTO T(A) VALUES (:1) RETURNING ID INTO
          // :2;" and the wrap here gives "BEGIN INSERT INTO T(A) VALUES (:1) RETURNING ID INTO :2;
          // END;", an anonymous block whose out binds a CallableStatement can register.
          if (txn.mUseCallableStmt) {
            sb.insert(0, "BEGIN ");
            sb.append(" END;");                  
            SQLStmt = sb.toString();
            s = txn.createCallableStatement(SQLStmt, 1);
            doStatementSetBindingStyle(s, bindingStyle);
          } else {
            SQLStmt = sb.toString();
            s = txn.createPreparedStatement(SQLStmt, 1);
            doStatementSetBindingStyle(s, bindingStyle);
          }
          if (Diagnostic.isOn()) 
            Diagnostic.println(SQLStmt);
          // Caching the freshly prepared statement lets the next rows of the same operation skip
          // building and preparing and go straight to binding and addBatch.
          if (batchable) cache.cacheBatchStatement(s, operation);
        } else {
          // nothing to post
          return;
        }
      }
      
      // Binds input values first and then registers out parameters, recording their positions in
      // map; the order must match the placeholder order in the text just built.
      entity.bindDMLStatement(operation, s, definedAttrs, retrievedAttrs, returningKeys, map, batchable);

      // A batched row is only queued: no row count is checked and no values are read back until
      // executeBatch runs the statement.
      if (batchable) {
        ((OraclePreparedStatement) s).addBatch();
        if (JDBCInteract.mDoTrace)
          JDBCInteract.addBatch(s);
        closeStatement = false;
      } else {
        // A zero count is an error only under lockOnUpdateDelete; otherwise the entity is marked
        // as posted even if no row was affected.
        int retRowCount = s.executeUpdate();
				if (!batchable && lockOnUpdateDelete && retRowCount == 0) {
					throw new RowNotFoundException(
						csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass,
						"25057", new Object[] { entityDef.getName(), entity.getPrimaryKey() });
				} else {
					entity.setPostedToDB(true);
        }
        if (JDBCInteract.mDoTrace)
          JDBCInteract.execute(s);
        // Arrays are sized for every out parameter, while chg_cnt counts only attributes that end
        // up populated after loading, so the arrays may be only partly filled.
        int map_size = map.size();
        int ix, chg_cnt = 0;
        int[] indices = new int[map_size];
        Object[] old_values = new Object[map_size];
        Key oldKey = null;
        // When the database assigns key values, the entity's key can change during this call; the
        // old key is kept so the entity cache can be re-keyed afterwards.
        boolean prefetchTempKeyValue = ((operation == 1 &&
           entity.isPrimaryKeyRetrievedOnInsert()) || (operation == 2 &&
           entity.isPrimaryKeyRetrievedOnUpdate()));

        if (prefetchTempKeyValue) 
          oldKey = entity.getPrimaryKey();
        Iterator keys = map.keySet().iterator();
        while(keys.hasNext()) {
          Integer key = (Integer)keys.next();
          AttributeDefImpl attrDef = (AttributeDefImpl) map.get(key);
          ix = attrDef.mIndex;
          // Captured before populateAttribute overwrites it; it serves both as the original value
          // for new rows and as the old value in the change notification.
          Object oldValue = entity.mData.get(ix); // save for possible notification
          if (!entity.mOrigData.isPopulated(ix)) {
            // For a new Entity, we expect server-retrieved
            // non-Key attribute values to populate the original data store
            // array *only* so that we can reflect those changes correctly in
            // the data record. Unless, the attribute was flagged to be
            // retrieved on insert or update, in which case we dont want to
            // hold on to any original value that was set.
            if (!((operation == 1 && attrDef.mRetrievedOnInsert) ||
               (operation == 2 && attrDef.mRetrievedOnUpdate)))
              entity.mOrigData.set(ix, oldValue);
          }
          // Reads the out parameter at the recorded position and converts it through the
          // attribute's factory before storing it as the current value.
          entity.populateAttribute(ix, attrDef.loadFromStatement(s, key.intValue(), txn));
          if (entity.isAttributePopulated(ix)) {
            indices[chg_cnt] = ix;
            old_values[chg_cnt++] = oldValue;
          }
        }
        // A key that was null before or now differs means the cache still files the entity under
        // the old key, so it is replaced. For inserts, refreshFKInNewContainees then runs on the
        // new key.
        if (prefetchTempKeyValue && 
            ((oldKey == null) || (!oldKey.equals(entity.getPrimaryKey())))) {
          entity.getEntityCache().replace(entity, oldKey);
          if (operation == 1)
            entity.refreshFKInNewContainees();
        }
        // When every loaded attribute ended populated, the full arrays are passed as they are.
        // Otherwise trimmed copies are made; for example, 3 out parameters with 2 populated give
        // arrays of length 2.
        if (chg_cnt == map_size) {
          entity.notifyAttributesChanged(indices, old_values, false);
        } else {
          int[] ch_idx = new int[chg_cnt];
          Object[] ch_val = new Object[chg_cnt];
          System.arraycopy(indices, 0, ch_idx, 0, chg_cnt);
          System.arraycopy(old_values, 0, ch_val, 0, chg_cnt);
          entity.notifyAttributesChanged(ch_idx, ch_val, false);
        }
      }
    } catch (SQLException ex) {
      int idx = 0;
      if (Diagnostic.isOn()) {
      	Diagnostic.println("OracleSQLBuilderImpl.doEntityDML failed...");
        Diagnostic.println("X/Open SQL State is: " + ex.getSQLState());
        Diagnostic.printStackTrace(ex);
      }
      if (ex.getNextException() != null) 
        if (Diagnostic.isOn()) 
          Diagnostic.println("more sqlerrors on stack");

      // For the four constraint codes named in the cases, the constraint name is cut from the
      // driver message between the first "." and the next ")". A message containing "(OWNER.CNAME)
      // violated" yields "CNAME", which goes into DMLConstraintException with the operation and
      // SQL text.
      switch(ex.getErrorCode()) {
        case 1: //unique constraint
        case 2290: //check constraint
        case 2291: // parent key not found
        case 2292: // child record found
          String message = ex.getMessage();
          int ix1 = message.indexOf(".");
          int ix2 = message.indexOf(")", ix1);
          DMLConstraintException dmlCnsException = 
      		new DMLConstraintException(new Object[] {
             DMLException.getOperationString(operation),
       		(sb == null ? "" : sb.toString()),
       		message.substring((ix1 + 1), ix2)
             }, ex);
          dmlCnsException.setEntityRowHandle(entity.getTransPostHandle());
		  dmlCnsException.setEntityRow(entity);
          throw dmlCnsException;
        // Every other SQL error becomes a DMLException carrying the operation, the entity, its
        // post handle and the statement text, or "" when no text was built.
        default:
          throw new DMLException(operation, entity,
                                 entity.getTransPostHandle(), 
                                 (sb == null ? "" : sb.toString()),
                                 ex);         
      }  
    } finally {
     // Only statements owned by this call are closed, and a failure to close is ignored so it
     // cannot hide the original exception or result.
     if (s!=null) {
      if (closeStatement)
        try {
          s.close();
          if (JDBCInteract.mDoTrace)
            JDBCInteract.closeStmt(s);
        } catch (SQLException ex1) {}
     }
     if ( InstrumentedEvent.isActive )
      InstrumentedEvent.endEvent(eventId); // Ends doEntityDML()
    }
  }

  /**
   * Performs a SELECT to fetch the data for an Entity instance.
   */
   public void doEntitySelect( EntityImpl e, boolean forLock ) {
    int eventId = 0;
    if ( InstrumentedEvent.isActive )
      eventId = InstrumentedEvent.startEvent( EventGroup.SQLB_DOENTITYSELECT, 
                                    "OracleSQLBuilder Executing doSelect ... (" + forLock + ")");

    DBTransactionImpl txn = e.getDBTransactionImpl();
    // Restarts bind numbering for the key placeholders of the select built or reused below.
    txn.mBindVarNum = 1;
    ResultSet rset = null;
    PreparedStatement s = null;
    EntityDefImpl entityDef = e.getEntityDef();
    String qualTableName = entityDef.getSource();
    String tableAlias = entityDef.getAliasName();
    // set of Attrs to be fetched.
    AttributeDefImpl[] attrDefs = entityDef.getAttributeDefImpls();
    AttributeDefImpl[] keyAttrDefs = entityDef.getPrimaryKeys();
    EntityCache eCache = e.getEntityCache();
    int bindingStyle = entityDef.getBindingStyle();
    boolean usePreparedStmt = false;
		if (Diagnostic.isOn())
			Diagnostic.println(
				"OracleSQLBuilder Executing Select on: " + qualTableName + " (" + forLock + ")");

    // The cache keeps separate prepared statements for the lock and fault-in forms. Reusing one
    // skips building the text and, further down, defining the columns again, since those defines
    // stay on the statement.
    s = eCache.getPreparedSelectStatement(forLock);
    if (s == null) {
      StringBuffer sbuf = new StringBuffer( 100 );
      // Produces "SELECT c1, c2 FROM TAB ALIAS"; the entity then appends " WHERE K=:1" for its key
      // attributes, so key binds start at position 1.
      buildSelectString(txn, sbuf, qualTableName, tableAlias, attrDefs, false, bindingStyle);
      e.buildWhereClause(sbuf, keyAttrDefs, null);
			// Example with the default trailer: "SELECT A, B FROM T X WHERE ID=:1 FOR UPDATE
			// NOWAIT". A subclass trailer replaces the default whenever it is not null.
			if (forLock) {
				String lockTrailer = getSqlVariantLockTrailer(e);
				if (lockTrailer == null)
					lockTrailer = DEFAULT_LOCK_TRAILER;
				String SQLStmt = sbuf.append(" ").append(lockTrailer).toString(); //Store generated SQL Statement.
				if (Diagnostic.isOn())
					Diagnostic.println("Executing LOCK..." + SQLStmt);
				s = eCache.createPreparedStatement(SQLStmt, forLock, 1);
			} else {
				String SQLStmt = sbuf.toString(); //Store generated SQL Statement.
				if (Diagnostic.isOn())
					Diagnostic.println("Executing FAULT-IN..." + SQLStmt);
				s = eCache.createPreparedStatement(SQLStmt, forLock, 1);
			}
    } else {
      usePreparedStmt = true;
      if (Diagnostic.isOn())
      	Diagnostic.println("Reusing prepared " + (forLock ? "LOCK" : "FAULT-IN") + " statement");
    }
    try	{
      // The statement may be reused from the cache, so earlier bind values are cleared before the
      // key is bound again from position 1.
      s.clearParameters();
      bindWhereClause(e, s, null, 1);
      // Column defines are set only on a freshly created statement, matching the select list built
      // just above.
      if (!usePreparedStmt)
        doPreparedStatementDefines(s, attrDefs);
      rset = s.executeQuery();
      if (JDBCInteract.mDoTrace)
        JDBCInteract.executeQuery(s);
      // No row means the row was deleted in the database, giving RowAlreadyDeletedException below;
      // a second row makes the key ambiguous, giving TooManyObjectsException.
      if (rset.next()) {
        attrDefs = entityDef.getAttributeDefImpls();
        int numAttrs = e.getAttributeCount();
        SparseArray loadedAttribs = new SparseArray( numAttrs );
        // sqlIndex advances once per selected column, not once per attribute. A bulk group, where
        // attrLoad 1 is followed by attrLoad 2 members, shares one column. Example: load values
        // [1,2,2,0] read column 1 for attributes 0 to 2 and column 2 for attribute 3.
        for (int i = 0, sqlIndex = 1; i < numAttrs; i++) {
          byte attrKind = attrDefs[i].getAttributeKind();
          if (attrKind == 0 || attrKind == 1) {
            if (attrDefs[i].getAttrLoad() == 1) {
              // the whole object is fetched as one STRUCT column
              Object[] value = doLoadBulkFromResultSet( attrDefs, i, rset, sqlIndex++, txn );
              // Hands the struct's values to the group members in order; it stops on the last
              // member, with i left on it, so the outer i++ moves on to the first attribute after
              // the group.
              for (int j = 0, iVal = 0; i < numAttrs; j++, iVal++) {
                attrDefs[i].setValueInSparseArray( value[iVal], loadedAttribs, e, txn );
                if ((i + 1) < numAttrs)
                  if (attrDefs[i + 1].getAttrLoad() != 2)
                    break;
                i++;
              }
            } else
              attrDefs[i].setValueInSparseArray( attrDefs[i].loadFromResultSet(rset, sqlIndex++, txn),
                                               loadedAttribs, e, txn );            
          }
        }
        if (rset.next()) {
          throw new TooManyObjectsException(entityDef.getFullName(), e.getPrimaryKey());
        }
        // A fault-in of a row in post state 1 is treated as consistent without comparison. Every
        // lock, and every other fault-in, compares the loaded values against the entity through
        // checkConsistency.
        boolean consistent = true;
        if (!forLock && (e.getPostState() == 1))
          consistent = true;
        else
          consistent = e.checkConsistency(loadedAttribs, forLock);
        // Set attributes in the data array.
        int modCount = 0, idx;
        int[] indices = new int[numAttrs];
        Object[] new_vals = new Object[numAttrs];
        Object load_obj, current_obj;
        boolean[] lob_flags = null;
        boolean any_lobs = false;
        // LOB handling applies only when locking. lob_flags marks the indices of the definition's
        // LOB attributes so the loop below can recognise them.
        if (forLock) {
          any_lobs = entityDef.hasLOBAttrs();
          if (any_lobs) {
            lob_flags = new boolean[numAttrs];
            ArrayList lst = entityDef.getLOBAttrs();
            int lSize = lst.size();
            for (int i2 = 0; i2 < numAttrs; i2++)
              lob_flags[i2] = false;
            for (int i2 = 0; i2 < lSize; i2++)
              lob_flags[((AttributeDef) lst.get(i2)).getIndex()] = true;
          }
        }          
        for (int j = 0; j < numAttrs; j++) {
          load_obj = loadedAttribs.get( j );
          // For a LOB attribute that already holds an object, the server LOB is synced into that
          // object and it stays in place, so existing references remain valid instead of being
          // replaced by the newly loaded instance.
          if (any_lobs && lob_flags[j]) {
            current_obj = e.mData.get(j);
            if (current_obj != null) {
              ((LobInterface) current_obj).syncServerLob((LobInterface) load_obj);
              load_obj = current_obj;
            }
          }
          idx = j;
          if ((attrDefs[idx].mKind == 0) ||
            (attrDefs[idx].mKind == 1)) {
            // Unchanged attributes take the database value and join the change list if they were
            // populated and differ, or always when the row is inconsistent. Changed attributes
            // keep the user's value and only refresh the original store, so a later post compares
            // against current data.
            if (!e.isAttributeChanged(idx)) {
              // Only do this is the attribute value has NOT changed for the row
              // so that one change doesn't wipe others out.
              new_vals[modCount] = e.mData.get(idx); // save value to build change list
              if (e.isAttributePopulated(idx) && 
                  (consistent ? !EntityImpl.compareAttrVals(new_vals[modCount], load_obj) : true))
                indices[modCount++] = idx;
              e.populateAttribute(idx, load_obj);
            } else
              // If the attribute value HAS changed since the prepare of the update statement,
              // then we should update the Original data value with
              // the value set for the attribute in the ResultSet.
              e.mOrigData.set(idx, load_obj);
          }
         }
         // Listeners are notified only when something changed; a full-length list is passed as it
         // is, otherwise trimmed copies are made, as in doEntityDML.
         if (modCount > 0) {
           if (modCount == numAttrs) {
             e.notifyAttributesChanged(indices, new_vals, false);
           } else {
             int ch_idx[] = new int[modCount];
             Object[] ch_val = new Object[modCount];
             System.arraycopy(indices, 0, ch_idx, 0, modCount);
             System.arraycopy(new_vals, 0, ch_val, 0, modCount);
           e.notifyAttributesChanged(ch_idx, ch_val, false);
           }
         }
         // The fetched values are already merged when the inconsistency is thrown, and a row is
         // marked locked only after the consistency check has passed.
         if (!consistent)
           throw new RowInconsistentException(e.getPrimaryKey());
         if (forLock)
           e.setLocked(true);
       } else {
         throw new RowAlreadyDeletedException(true, entityDef.getName(), e.getPrimaryKey());
       }
     } catch (SQLException ex) {
       // Error code 54 while locking becomes AlreadyLockedException and code 1410 becomes
       // RowNotFoundException; any other SQL error is wrapped in DMLException with message 26080.
       if (forLock && ex.getErrorCode() == 54)
       	throw new AlreadyLockedException(ex);
       if (ex.getErrorCode() == 1410)
         throw new RowNotFoundException(true, entityDef.getName(), e.getPrimaryKey());
       if (Diagnostic.isOn()) {
        Diagnostic.println("OracleSQLBuilderImpl.doEntitySelect failed...");
        Diagnostic.printStackTrace(ex);
       }
       throw new DMLException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass,e, e.getTransPostHandle(), 
         "26080", new Object[]{entityDef.getName()}, ex);
     } catch (Exception ex) {
          // Exceptions thrown inside the try, such as TooManyObjectsException or
          // RowInconsistentException, are JboExceptions and pass through unchanged; only other
          // failures are wrapped.
          if (ex instanceof JboException)
            throw (JboException) ex;
		  if (Diagnostic.isOn()) {
          	Diagnostic.println("OracleSQLBuilderImpl.doEntitySelect failed...");
          	Diagnostic.printStackTrace(ex);
		  }
          throw new DMLException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass,e, e.getTransPostHandle(), 
                                 "26080", 
                                 new Object[]{entityDef.getName()},
                                 ex);
     } finally {
       // The statement is returned to the entity cache rather than closed, after its parameters
       // are cleared. Cleanup failures are only logged, so they never replace the exception
       // already in flight.
       try {
         if (s != null) s.clearParameters();
         if (rset != null) rset.close();
         eCache.freeStatement(s);
       } catch (SQLException ex1) {
         if (Diagnostic.isOn()) {
           Diagnostic.println("doEntitySelect cleanup failed");
           Diagnostic.printStackTrace(ex1);
         }
       }
       if ( InstrumentedEvent.isActive )
         InstrumentedEvent.endEvent(eventId); // Ends doEntitySelect()
     }
  }


  // Set the prefetch.
  public void doStatementSetRowPrefetch(java.sql.Statement ps, int maxRows)
    throws SQLException {
    ((OracleStatement) ps).setFetchSize(maxRows);
  }

  /**
   * Only binding style 1 changes the statement, turning JDBC escape processing off; any other
   * style leaves it untouched. A driver SQLException becomes a JboException.
   */
  public void doStatementSetBindingStyle(Statement stmt, int bindingStyle) {
    if (bindingStyle == 1) {
      try {
        ((OracleStatement) stmt).setEscapeProcessing(false);
      } catch (SQLException ex) {
         throw new JboException(ex);
      }
    }
  }
    /**
     * Always applies style 1; the savepoint methods use this for their fixed statements.
     */
    public void doStatementSetBindingStyleDefault(Statement stmt) {
        doStatementSetBindingStyle(stmt, 1);
    }
 
  /**
   * Casts to the Oracle statement so the column's type can be declared before execution; a
   * non-Oracle statement fails with ClassCastException.
   */
  public void doPreparedStatementDefineColumnType(
      PreparedStatement s,
      int pos,
      int colType)
      throws SQLException {
    ((OraclePreparedStatement) s).defineColumnType(pos, colType);
  }

 /**
  * Declares column types in select-list order. userPos advances only for columns buildSelectString
  * emits, meaning kinds 0 and 1 except attrLoad 2 members of a bulk group, which share their
  * group's single column.
  */
 public void doPreparedStatementDefines(
    PreparedStatement s,
    AttributeDefImpl[] attrs) {
   try {
     int userPos = 1;
     for(int idx = 0; idx < attrs.length; idx++)  {
         AttributeDefImpl attr = attrs[idx];

         if ((attr.mAttrLoad != 2) &&
             ((attr.mKind == 0) ||
              (attr.mKind == 1))){
           switch (attrs[idx].mType) {
              case java.sql.Types.CHAR :
              case java.sql.Types.VARCHAR:
                // A CHAR or VARCHAR with a precision gets a length-bearing define chosen by
                // mUseCharLength, and continue skips the plain define below. In the "never" mode
                // the inner switch matches nothing, so such a column falls to the plain define
                // without a length.
                if (attr.mPrecision > 0) {
                  switch (mUseCharLength) {
                    case DEFINE_COLUMN_LENGTH_AS_BYTES:
                      ((OracleStatement) s).defineColumnTypeBytes(userPos++, attr.mType, attr.mPrecision);
                      continue;
                    case DEFINE_COLUMN_LENGTH_AS_CHARS:
                      ((OracleStatement) s).defineColumnTypeChars(userPos++, attr.mType, attr.mPrecision);
                      continue;
                    case DEFINE_COLUMN_LENGTH_JDBC_DEFAULT:
                      ((OracleStatement) s).defineColumnType(userPos++, attr.mType, attr.mPrecision);
                      continue;
                  }
                }
                break;
              default:
                break;
          }
          ((OraclePreparedStatement) s).defineColumnType(userPos++, attr.mType);
        }
     }
    } catch (SQLException ex ) {
        // Any define failure clears all defines and returns quietly, so the query still runs, only
        // without column defines.
        try { ((OraclePreparedStatement) s).clearDefines(); } catch (SQLException ex2) { }
        return;
    }
}

 /**
  * Used to load a selected attribute value from a ResultSet
  * @param typeFactory the DatumFactory or the CustomDatumFactory
  * @param index the index in the ResultSet from which to get the value
  */

	public Object doLoadFromResultSet(
		Object typeFactory,
		Object type,
		Class javaType,
		byte factoryType,
		ResultSet rs,
		int index,
		DBTransactionImpl txn) {
		try {

			// Chooses the reader by factory: a DatumFactory builds straight from the result set; a
			// null factory converts rs.getObject through TypeFactory into javaType; anything else
			// is used as a CustomDatumFactory on the Oracle result set.
			if (typeFactory instanceof DatumFactory) {
				DatumFactory factory = (DatumFactory) typeFactory;
				return factory.createDatum(rs, index);
			} else if (typeFactory == null)
				return TypeFactory.getInstance(javaType, rs.getObject(index));
			else
				return ((OracleResultSet) rs).getCustomDatum(index, (CustomDatumFactory) typeFactory);

		} catch (JboException e) {
			if (Diagnostic.isOn())
				Diagnostic.println("LoadFromResultSet failed (" + index + ")");
			throw e;
		} catch (Exception e) {
			if (Diagnostic.isOn())
				Diagnostic.println("LoadFromResultSet failed (" + index + ")");
			// Other failures are wrapped with the column index, the target Java type and whether a
			// factory was involved; JboExceptions were rethrown unchanged above.
			throw new AttributeLoadException(index, javaType, (typeFactory != null), e);
		}
	}

  /**
   * Used to load bulk of attribute values from a ResultSet
   * @param index the index in the ResultSet from which to get the value
   */

    public Object[] doLoadBulkFromResultSet(AttributeDefImpl[] attrs,
                                            int offset,
                                            ResultSet rs,
                                            int index,
                                            DBTransactionImpl txn) {
        Object obj = null;
        Datum[] ds = null;
        Object[] vals = null;
        try {
            // One STRUCT column holds a whole bulk group; both its Java attribute values and its
            // Oracle Datum attributes are read so each member can use whichever form its factory
            // needs.
            STRUCT struct = (STRUCT)TypeFactory.getInstance( structClass == null ? structClass = OracleSQLBuilderImpl.classLiteral("oracle.sql.STRUCT") : structClass,
                                                             rs.getObject(index));
            vals = struct.getAttributes();
            ds = struct.getOracleAttributes();
            ArrayList list = new ArrayList();
            // Struct attribute j maps to attrs[offset + j]; the loop stops at the first later
            // attribute whose attrLoad is not 2. Example: offset 2 with load values 1,2,2,0 at
            // indices 2 to 5 returns three values from struct attributes 0 to 2.
            for (int i = offset, j = 0; i < attrs.length; i++, j++) {
                if ((j > 0) && (attrs[i].getAttrLoad() != 2))
                    break;
                Class javaType = attrs[i].getJavaType();
                CustomDatumFactory factory =
                    (CustomDatumFactory)attrs[i].getTypeFactory();
                Object value = null;
                // A member with a factory is built from the raw Datum under the member's SQL type;
                // one without a factory is converted from the Java value by TypeFactory.
                if (factory != null) {
                    value = factory.create(ds[j], attrs[i].getSQLType());
                } else {
                    value = TypeFactory.getInstance(javaType, vals[j]);
                }
                list.add(value);
            }
            return list.toArray();
        } catch (JboException e) {
            if (Diagnostic.isOn())
                Diagnostic.println("LoadBulkFromResultSet failed (" + index + ")");
            throw e;
        } catch (Exception e) {
            if (Diagnostic.isOn())
                Diagnostic.println("LoadBulkFromResultSet failed (" + index + ")");
            throw new AttributeLoadException(index, structClass == null ? structClass = OracleSQLBuilderImpl.classLiteral("oracle.sql.STRUCT") : structClass, false,
                                             e);
        }
    }


  /**
   * Used to load a selected attribute value from a CallableStatement
   * @param factory1 the DatumFactory or the CustomDatumFactory
   * @param index the index in the CallableStatement from which to get the value
   */
 
    public Object doLoadFromStatement( Object factory1,
                                       Object factory2,
                                       Class javaType,
                                       PreparedStatement s,
                                       int index,
                                       Transaction txn) {
    	try {
    		// Out parameters are read through the Oracle callable interface, so a plain prepared
    		// statement fails the cast here and is reported as AttributeLoadException. The three
    		// factory paths match doLoadFromResultSet.
    		OracleCallableStatement cs = (OracleCallableStatement)s;
    		if ( factory1 instanceof DatumFactory ) {
    			DatumFactory factory = (DatumFactory)factory1;
    			return factory.createDatum( cs, index );
    		} else if (factory1 == null)
    			return TypeFactory.getInstance( javaType, cs.getObject(index));
    	   	else
    	    	return cs.getCustomDatum( index, (CustomDatumFactory)factory1 );
    	} catch (JboException e) {
	    if (Diagnostic.isOn())
		Diagnostic.println("LoadFromStatement failed (" + index + ")");
	    throw e;
	} catch (Exception e) {
	    if (Diagnostic.isOn())
		Diagnostic.println("LoadFromStatement failed (" + index + ")");
	    throw new AttributeLoadException(index, javaType, (factory1 != null),e);
	}
    }


  /**
	* Sets the savepoint for the transaction
	*/

  public void setSavepoint(Connection conn, String savepoint)
      throws SQLException {
    // The savepoint name is concatenated into the SQL text, so it must already be a valid
    // identifier. The statement is closed on success, and also on failure before the error is
    // rethrown.
    PreparedStatement savepointStmt = null;
    try {
      savepointStmt =
          conn.prepareStatement("SAVEPOINT " + savepoint);
      if (Diagnostic.isOn())
        Diagnostic.println("OracleSQLBuilder: SAVEPOINT '" +savepoint + "'");

      doStatementSetBindingStyleDefault(savepointStmt);
      savepointStmt.execute();
      savepointStmt.close();
    } catch (SQLException se) {
      if (savepointStmt !=null) {
        savepointStmt.close();
      }
      throw se;
    }
  }
    
  /**
   * Rolls back to the specified savepoint for the transaction
   */

  public void rollbackToSavepoint(Connection conn, String savepoint) throws SQLException {
    // Same lifecycle as setSavepoint: the name is concatenated into the SQL, and the statement is
    // closed on both paths before any error is rethrown.
    PreparedStatement rollbackStmt = null;
    try {
      // Put the statement into it.
      rollbackStmt = conn.prepareStatement("ROLLBACK WORK TO SAVEPOINT " + savepoint);
      doStatementSetBindingStyleDefault(rollbackStmt);
      // Execute the statement.
      if (Diagnostic.isOn())
        Diagnostic.println("OracleSQLBuilder: ROLLBACK WORK TO SAVEPOINT '" +savepoint + "'");
      rollbackStmt.execute();
      rollbackStmt.close();
    } catch (SQLException se) {
      if (rollbackStmt !=null) {
        rollbackStmt.close();
      }
      throw se;
    }
  }
    


        /**
         * Issues no SQL; the savepoint stays on the server and only a diagnostic line is printed.
         */
        public void releaseSavepoint(Connection conn, String savepoint) throws SQLException {
       // Oracle7 doesn't support release savepoint, so it is just ignored
       // rather than thrown as an exception.
      if ( Diagnostic.isOn() )
        Diagnostic.println( "OracleSQLBuilder: releaseSavepoint '" +savepoint + "' ignored");
        }


        /**
         * Returns <code>true</code> if the underlying database supports returning attributes in the prepared statement
         * @return <code>true</code> if the underlying database supports returning attributes in the prepared statement
         */
        public boolean supportsReturningClause() { return true; }


        /**
         * Returns <code>true</code> if the underlying database supports query with <code>ROWNUM</code> for the <code>WHERE</code> clause
         * @return <code>true</code> if the underlying database supports query with <code>ROWNUM</code> for the <code>WHERE</code> clause
         */
        public boolean supportsRowNumQuery() { return true; }
    

  /**
   * Builds "UPDATE TAB ALIAS SET ..." plus the key WHERE clause, optional original-value
   * conditions and optional returned columns; bindUpdateStatement must fill placeholders in
   * exactly this order.
   */
  public StringBuffer buildUpdateStatement(EntityImpl e,
                                        AttributeDefImpl[] attrs,
                                        AttributeDefImpl[] retrievedAttrs,
                                        AttributeDefImpl[] retrievedKeyAttrs,
                                        boolean batchable) {
    EntityDefImpl entityDef = e.getEntityDef();
    String qualTableName = entityDef.mSource;
    String tableAlias = entityDef.getAliasName();
    AttributeDefImpl[] keyAttrDefs = entityDef.mPrimaryKeys;
    DBTransactionImpl txn = e.getDBTransactionImpl();
		// lockOnUpdateDelete forces changed-columns-only SET lists and adds original-value
		// conditions to the WHERE clause.
		boolean lockOnUpdateDelete = (txn.getLockingMode() == 3);
		boolean updateChangedColumnsOnly = (lockOnUpdateDelete || entityDef.isUpdateChangedColumns());
                                                
    // Buffer sizing is an estimate of 60 plus 45 characters per column. For 4 SET columns and 2
    // keys with nothing retrieved it is 60+180+90=330; the diagnostic line flags any statement
    // that grew larger.
    int changedCount = (batchable || !updateChangedColumnsOnly ? attrs.length : e.getAttributeChangedCount());
    int attrLen = 60 + (45*changedCount);
    int keySize = 0, attrSize = 0;
    if (!batchable) {
      keySize = (retrievedAttrs != null ? retrievedAttrs.length : 0);
      attrSize = (retrievedKeyAttrs != null ? retrievedKeyAttrs.length : 0);
      attrLen += (60 + (45 * (keySize + attrSize)));                
    }
    int bufferLen = attrLen + (keyAttrDefs.length * 45);
    StringBuffer updateStmt = new StringBuffer( bufferLen );
    boolean attrsNotPopulated = true;
    int bindingStyle = entityDef.getBindingStyle();
     
    updateStmt.append( "UPDATE " ).append( qualTableName )
              .append( " " ).append( tableAlias ).append( " SET " );

    for( int i=0; i < attrs.length; i++ ) {
      // Batched statements list every attribute, because one text is reused for later rows;
      // otherwise populated attributes are listed, or only changed ones when
      // updateChangedColumnsOnly holds.
      if (batchable || (!updateChangedColumnsOnly ? e.isAttributePopulated(attrs[i].getIndex()) :
                                                    e.isAttributeChanged(attrs[i].getIndex()))) {
        if (attrsNotPopulated) {
          attrsNotPopulated = false; 
        } else 
          updateStmt.append( "," );

        //For Oracle, colIndex==ordinalPosition currently.
        if (bindingStyle == 1) {
          // Named binds draw from the transaction counter, so the numbering continues into the
          // WHERE and RETURNING parts. Example: "UPDATE EMP E SET SAL=:1,COMM=:2 WHERE ID=:3".
          updateStmt.append( attrs[i].mColumnName )
            .append( "=:" )
            .append( txn.getNextBindVarNum() );
        } else
          updateStmt.append( attrs[i].mColumnName )
            .append( "=?" );
      }
    }

    // Null signals that no column qualified; doEntityDML treats that as nothing to post.
    if (attrsNotPopulated)
      return null;
    
    e.buildWhereClause( updateStmt, keyAttrDefs, null );
    // Appends original-value conditions or a change-indicator condition after the key conditions.
    if(lockOnUpdateDelete)
      buildOptUpdateWhereClause(e, updateStmt, attrs);  
                                                 
    // Retrieved values come either from a RETURNING ... INTO clause or, when that is disabled,
    // from refresh SQL appended after a ";", which also marks the statement as callable.
    if (!batchable && (attrSize > 0 || keySize > 0)) {
      if (entityDef.isUseReturningClause()) {
        buildReturningClause(updateStmt, txn, retrievedAttrs, retrievedKeyAttrs, batchable,
                             (bindingStyle == 1));
      } else {
        updateStmt.append(";");
        txn.mUseCallableStmt = true;
        e.buildRefreshSQL(updateStmt, 2, retrievedAttrs, retrievedKeyAttrs, true);
      }
    } 
    
    // Terminates the last statement so doEntityDML can wrap the text in BEGIN ... END.
    if (txn.mUseCallableStmt)
      updateStmt.append(";");
      
    if (Diagnostic.isOn()) {
      int bufLen = updateStmt.length();
      Diagnostic.println("UPDATE buf " + entityDef.getName() + ">#u SQLStmtBufLen: " + bufferLen + ", actual=" + 
                         bufLen + ((bufLen > bufferLen) ? " ACT > COMP (UPD)!!!" : ""));
    }
    return updateStmt;      
  }

  /**
   * Helper function. Builds the returning clause for the prepared
   * statement with the out parameters that will populate attributes
   * on the Entity object.
   */

    protected void buildReturningClause(StringBuffer dmlBuf,
                                        DBTransactionImpl txn,
                                        AttributeDefImpl[] retrievedAttrs,
                                        AttributeDefImpl[] retrievedKeyAttrs,
                                        boolean batchable,
                                        boolean namedBinds) {

        // Batched statements never read values back, so nothing is appended for them.
        if (batchable)  return;

        boolean attrsAdded = false;
        int colNum = 0;
        // Keys are listed before other attributes, matching the order in which the bind methods
        // register out parameters and record them in the position map.
        int keySize = (retrievedKeyAttrs != null ? retrievedKeyAttrs.length : 0 );
        int attrSize = (retrievedAttrs != null ? retrievedAttrs.length : 0 );

        StringBuffer intoTrailer = null;
        
        // Example with one key ID and one attribute VER, named binds and the counter at 4: appends
        // " RETURNING ID, VER INTO :4, :5"; mUseCallableStmt is set so the text is run as a PL/SQL
        // block.
        if (keySize > 0 || attrSize > 0) {
            intoTrailer = new StringBuffer( 100 );
            txn.mUseCallableStmt = true;
            dmlBuf.append(" RETURNING ");
        }

        //For Oracle, colIndex==ordinalPosition currently.
        for (int i = 1; i <= keySize; i++) {
            // should insert a comma after first insertion.
            // but not yet for first insertion.
            if (attrsAdded) {              
                dmlBuf.append(SQL_COL_SEPARATOR);
                if (namedBinds)
                    intoTrailer.append(", :").append(txn.getNextBindVarNum());
                else
                    intoTrailer.append(", ?");
            } else {
                attrsAdded = true;
                if (namedBinds)
                    intoTrailer.append(" INTO :").append(txn.getNextBindVarNum());
                else
                    intoTrailer.append(" INTO ?");
            }

            dmlBuf.append(retrievedKeyAttrs[i-1].mColumnName);
        }

        for (int i = 1; i<= attrSize; i++) {
            if (attrsAdded) {
                dmlBuf.append(SQL_COL_SEPARATOR);
                if (namedBinds)
                    intoTrailer.append(", :").append(txn.getNextBindVarNum());
                else
                    intoTrailer.append(", ?");
            } else {
                attrsAdded = true;
                if (namedBinds)
                    intoTrailer.append(" INTO :").append(txn.getNextBindVarNum());
                else
                    intoTrailer.append(" INTO ?");
            }

            dmlBuf.append(retrievedAttrs[i-1].mColumnName);
        }

        // The INTO list is assembled separately and appended only after every returned column has
        // been listed.
        if (attrsAdded)
          dmlBuf.append(intoTrailer.toString());
    }
    
  /**
   * Method used to bind an Entity instance to a PreparedStatement instance.
   * @param s The PreparedStatement instance to which bind values are to be set.
   * @param e The EntityImpl instance for which values are to be bound to the
   * Statement.
   * @param attrDefs The array of attributes for which values are to be bound.
   * @throws SQLException Throws SQLException if the bind fails at any step.
   */

  public int bindInsertStatement(EntityImpl e,
                                 PreparedStatement s,
                                 AttributeDefImpl[] attrDefs,
                                 AttributeDefImpl[] retrievedAttrs,
                                 AttributeDefImpl[] retrievedKeyAttrs,
                                 HashMap outCols,
                                 boolean batchable) throws SQLException {
    // Positions start at 1 and follow the column order of buildInsertStatement; the returned value
    // is the next free position.
    int userPos = 1;

    EntityDefImpl entityDef = e.getEntityDef();
    AttributeDefImpl[] keyAttrDefs = entityDef.getPrimaryKeys();
    DBTransactionImpl txn = e.getDBTransactionImpl();
		boolean updateChangedColumnsOnly = entityDef.isUpdateChangedColumns();

    for( int i=0; i < attrDefs.length; i++ ) {
    	AttributeDefImpl attrDef = attrDefs[ i ];

			// Uses the same filter as buildInsertStatement, so the n-th bound value matches the
			// n-th placeholder; populated status is deliberately not checked.
			if (batchable || !updateChangedColumnsOnly || e.isAttributeChanged(attrDef.mIndex)) {

				//NOTE: Do not check if !e.isAttributePopulated()

				int jdbcType = attrDef.mType;

				Object attrValue = e.getAttributeInternal(attrDef.mIndex);

				// A null value, or a conversion that yields null, is bound as SQL NULL of the
				// attribute's JDBC type.
				Object convertedObject = (attrValue == null ? null :
																	attrDef.convertToStorage(attrValue, txn));

				if (convertedObject != null) {
					if (JDBCInteract.mDoTrace)
						JDBCInteract.setObject(s, userPos, convertedObject, attrDef);
					s.setObject(userPos++, convertedObject);
				} else {
					if (JDBCInteract.mDoTrace)
						JDBCInteract.setNull(s, userPos, jdbcType, attrDef);

					// REF and STRUCT nulls also need the database object type name, so the Oracle
					// setNull overload that takes mObjectType is used.
					if ((jdbcType == java.sql.Types.REF) ||
						(jdbcType == java.sql.Types.STRUCT)) {
							((OraclePreparedStatement) s).setNull(userPos++, jdbcType, attrDef.mObjectType);
					}	else
						s.setNull(userPos++, jdbcType);
				}
			}
    }

    boolean prefValRetrieved = false;

    // Out parameters follow the inputs, keys first, and each position is recorded in outCols so
    // doEntityDML can load it after execution. The statement must be callable here, and retrieved
    // values make the builders choose one.
    if ((retrievedKeyAttrs != null) && (retrievedKeyAttrs.length != 0)) {
        prefValRetrieved = true;

        for (int i = 0; i < retrievedKeyAttrs.length; i++) {
            outCols.put(new Integer(userPos),retrievedKeyAttrs[i]);
            if (JDBCInteract.mDoTrace)
                JDBCInteract.registerOutParameter(s,userPos,retrievedKeyAttrs[i].mType);
            ((CallableStatement)s).registerOutParameter(userPos++, retrievedKeyAttrs[i].mType);
        }
    }

    if ((retrievedAttrs != null) && (retrievedAttrs.length != 0)) {
        prefValRetrieved = true;

        for (int i = 0; i < retrievedAttrs.length; i++) {
            outCols.put(new Integer(userPos),retrievedAttrs[i]);
            if (JDBCInteract.mDoTrace)
                JDBCInteract.registerOutParameter(s,userPos,retrievedAttrs[i].mType);
            ((CallableStatement)s).registerOutParameter(userPos++, retrievedAttrs[i].mType);
        }
    }
            
    // When refresh SQL replaces the RETURNING clause, its key conditions take further positions
    // after the out parameters.
    if (prefValRetrieved && !entityDef.isUseReturningClause())
        userPos = bindWhereClause(e, s, e.getRefreshSQLKeyAttrs(1), null, userPos);

    return userPos;
  }

  /**
   * Method used to bind an Entity instance to a PreparedStatement instance.
   * @param s The PreparedStatement instance to which bind values are to be set.
   * @param e The EntityImpl instance for which values are to be bound to the
   * Statement.
   * @param attrDefs The array of attributes for which values are to be bound.
   * @throws SQLException Throws SQLException if the bind fails at any step.
   */

  public int bindUpdateStatement(EntityImpl e,
                                 PreparedStatement s,
                                 AttributeDefImpl[] attrDefs,
                                 AttributeDefImpl[] retrievedAttrs,
                                 AttributeDefImpl[] retrievedKeyAttrs,
                                 HashMap outCols,
                                 boolean batchable)
    throws SQLException {
    // Binding order mirrors buildUpdateStatement: SET values, key conditions, optional
    // original-value conditions, out parameters and optional refresh keys; the last used position
    // plus one is returned.
    int userPos = 1;
    int jdbcType;
    
    EntityDefImpl entityDef = e.getEntityDef();
       AttributeDefImpl[] keyAttrDefs = entityDef.getPrimaryKeys();
    DBTransactionImpl txn = e.getDBTransactionImpl();
		int lockMode = txn.getLockingMode();

		boolean lockOnUpdateDelete = (lockMode == 3);
		// Must match the flag computed in buildUpdateStatement, or the bound values would not line
		// up with the SET placeholders.
		boolean updateChangedColumnsOnly = (lockOnUpdateDelete || entityDef.isUpdateChangedColumns());
                                                

    for(int i=0; i < attrDefs.length; i++ ) {
        AttributeDefImpl attrDef = attrDefs[ i ];
				int idx = attrDef.mIndex;

        // Same column filter as the builder. In batch mode an unpopulated attribute is still
        // bound, and only a diagnostic warning records it.
        if (batchable || (!updateChangedColumnsOnly ? e.isAttributePopulated(idx) :
                                                      e.isAttributeChanged(idx))) {
            //Check for e.isAttributePopulated()
            if (Diagnostic.isOn()  && batchable && !e.isAttributePopulated(idx)) {
              Diagnostic.println("OracleSQLBuilder: warning - batch mode & attribute missing");
              Diagnostic.println("  entity: " + e.getEntityDef().getName() + ", attr: " +
                                 attrDef.getName() + ", pk: " + e.getPrimaryKey());
            }
            jdbcType = attrDef.mType;

            // Need to check for null value
            Object attrValue = e.getAttributeInternal(idx);

            Object convertedObject = (attrValue == null ? null :
                                      attrDef.convertToStorage(attrValue, txn));

            if (convertedObject != null)  {
						s.setObject(userPos++, convertedObject);
						if (JDBCInteract.mDoTrace)
                                              JDBCInteract.setObject(s, userPos-1, convertedObject, attrDef);
                                        } else {
                                          if ((jdbcType == java.sql.Types.REF) || 
                                              (jdbcType == java.sql.Types.STRUCT)) {
                                            ((OraclePreparedStatement) s).setNull(userPos++, jdbcType,
                                                                                  attrDef.mObjectType);
                                          } else {
						s.setNull(userPos++, jdbcType);
                                          }
						if (JDBCInteract.mDoTrace)
							JDBCInteract.setNull(s, userPos-1, jdbcType, attrDef);
					}
				}
		}

        // Key values come after the SET list; under lockOnUpdateDelete the original-value
        // conditions follow at the next positions.
        userPos = bindWhereClause(e, s, null, userPos);
             if (lockOnUpdateDelete)
               userPos = bindOptUpdateWhereClause(e, s, userPos);
        
        boolean prefValRetrieved = false;
    
        // Out parameter types come from getSQLType, and each position is recorded in outCols for
        // doEntityDML.
        if ((retrievedKeyAttrs != null) && (retrievedKeyAttrs.length != 0)) {
            prefValRetrieved = true;
    
            for (int i = 0; i < retrievedKeyAttrs.length; i++) {
                jdbcType = retrievedKeyAttrs[i].getSQLType();
                outCols.put(new Integer(userPos),retrievedKeyAttrs[i]);
                ((CallableStatement)s).registerOutParameter(userPos++, jdbcType);
                if (JDBCInteract.mDoTrace)
                    JDBCInteract.registerOutParameter(s,userPos-1,jdbcType);
            }
        }

        if ((retrievedAttrs != null) && (retrievedAttrs.length != 0)) {
            prefValRetrieved = true;
    
            for (int i = 0; i < retrievedAttrs.length; i++) {
                jdbcType = retrievedAttrs[i].getSQLType();
                outCols.put(new Integer(userPos),retrievedAttrs[i]);
                ((CallableStatement)s).registerOutParameter(userPos++, jdbcType);
                if (JDBCInteract.mDoTrace)
                    JDBCInteract.registerOutParameter(s,userPos-1,jdbcType);
            }
        }

        // The refresh block used without a RETURNING clause binds the key again after the out
        // parameters.
        if (prefValRetrieved && !entityDef.isUseReturningClause())
            userPos = bindWhereClause(e, s, e.getRefreshSQLKeyAttrs(2), null, userPos);


    return userPos;
  }


  /** Helper used to bind a specific attribute value. This api
   * is used as a sub-routine by bindUpdateStatement() and other api's to do
   * the necessary conversion and stushing of the value in the prepared statement
   * element.
   *
   * @param txn - the transaction from which a type map is obtained.
   * @param s - the prepared statement to/from which operations are done.
   * @param attrDef - the attr definition whose value is bound to the statement.
   * @param pos - the position in which a bind value goes.
   * @param skipDBNULLs - a flag that determines whether or not db nulls are
   *        skipped. This is used when the prepared statement is being used in
   *        the context of a batched update or delete. Otherwise, they are
   *        included.
   */
    protected int bindWhereAttrValue(EntityImpl e, DBTransactionImpl txn,
                                     PreparedStatement s,
                                     AttributeDefImpl attrDef,
                                     int pos,
                                     boolean skipDBNULLs )
      throws SQLException {
      // Returns the next free position; when a value is skipped, pos comes back unchanged.
      Object value = null;
      int jdbcType = -1;
      int index = attrDef.getIndex();

      // The original value is preferred, so a WHERE condition matches the row as it was read even
      // after the attribute has been changed.
      if (e.mOrigData.isPopulated(index))
		value = e.mOrigData.get(index);
      else
		value = e.mData.get(index);

      jdbcType = attrDef.mType;

      // With skipDBNULLs set, a null takes no position at all, which fits WHERE text that writes "
      // IS NULL" without a placeholder, as buildOptUpdateWhereClause does.
      if (value == null || value instanceof NullValue) {
          if (!skipDBNULLs) {
		if (JDBCInteract.mDoTrace) JDBCInteract.setNull(s, pos, jdbcType, attrDef);
		if ((jdbcType == java.sql.Types.REF) ||
                    (jdbcType == java.sql.Types.STRUCT)) {
                    ((OraclePreparedStatement) s).setNull(pos++, jdbcType, attrDef.mObjectType);
		} else {
                    s.setNull(pos++, jdbcType);
		}
	  }
      } else {
	// A conversion that yields null follows the same rule: SQL NULL is bound unless nulls are
	// being skipped.
	Object convertedObject = attrDef.convertToStorage(value, txn);
	if (convertedObject != null) {
	    if (JDBCInteract.mDoTrace) JDBCInteract.setObject(s,pos,convertedObject, attrDef);
                s.setObject(pos++, convertedObject);
          } else if (!skipDBNULLs) {
            if (JDBCInteract.mDoTrace) JDBCInteract.setNull(s, pos, jdbcType, attrDef);
	    s.setNull(pos++, jdbcType);
	  }
      }
    
      return pos;
    }

    /**
     * Gets the ROWID attribute value for a given Entity instance.
     */

    protected Object getROWID(EntityImpl e) {
        // Resolves the attribute mapped to the ROWID column and returns its current value.
        EntityDefImpl entityDef = e.getEntityDef();
        Object rowid =
            e.getAttributeValue(entityDef.getAttributeDefImplByColumnName(ORACLE_ROWID_COLUMN) );
        return rowid;
    }
    
  //Build the where clause for objects.  All key attributes need to be
  //populated; an attribute that is not populated raises an exception.
  public void buildWhereClause( EntityImpl e,
                                StringBuffer dml,
                                AttributeDefImpl[] attrDefs,
                                Object o ) {
    // Produces " WHERE K1=:n AND K2=:n+1" using named or positional placeholders, taking bind
    // numbers from the transaction counter.
    DBTransactionImpl txn = e.getDBTransactionImpl();
    EntityDefImpl entityDef = e.getEntityDef();
    int bindingStyle = entityDef.getBindingStyle();
    boolean addAnd = false;

    dml.append(" WHERE ");

    for (int i=0; i < attrDefs.length; i++) {
      if (addAnd)
        dml.append(" AND ");

      // Each key attribute must be populated; the first one that is not raises a JboException
      // naming the entity and the attribute, after " AND " may already have been appended.
      if (e.isAttributePopulated(attrDefs[i].getIndex())) {
        String name;

        // The REF needs to use the table alias, not the table name.
        if(attrDefs[i].isObjectTableRef())
          name = new StringBuffer("REF(").append(entityDef.getAliasName()).append(")").toString();
        else
          name = attrDefs[i].getColumnName();

        dml.append(name);
        if (bindingStyle == 1)
          dml.append( "=:" ).append( txn.getNextBindVarNum() );
        else
          dml.append( "=?" );

        addAnd = true;
      } else {
        throw new JboException( "Key attribute \"" + entityDef.getName() + "." +
                                attrDefs[ i ].getName() + "\" not populated" );
      }
    }
  }

  // All attributes are also used in constructing the optimistic
  //  where clause. If an attribute value is populated in original store use
  //  that in the clause else use the current value stored in the attribute data
  //  storage array.
  public void buildOptUpdateWhereClause( EntityImpl e,
                                            StringBuffer dml,
                                            AttributeDefImpl[] attrs ) {
      // Constant appended in place of a placeholder when the compared value is null.
      final String NULL = " IS NULL";      
      DBTransactionImpl txn = e.getDBTransactionImpl();
      EntityDefImpl entityDef = e.getEntityDef();
      int bindingStyle = entityDef.getBindingStyle();
      AttributeDefImpl changeIndicatorColumn = null;

      changeIndicatorColumn = entityDef.getChangeIndicatorColumn();

      // A change indicator column replaces the full comparison: only that one column is compared,
      // and it must be populated.
      if (changeIndicatorColumn != null) {
        if (e.isAttributePopulated( changeIndicatorColumn.getIndex() )) {
          dml.append( " AND " ).append( changeIndicatorColumn.getColumnName() );
          if (bindingStyle == 1) {
           dml.append( "=:" ).append(txn.getNextBindVarNum());
          } else {
           dml.append( "=?" );
          }
        } else {
            // An unpopulated change indicator raises InvalidOperException 26047 with the entity
            // name and key.
            throw new InvalidOperException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass,
                             "26047",
                             new Object[]{ entityDef.getName(),
                                           e.getPrimaryKey() } );
        }
      } else {
        AttributeDefImpl attr;
      // Without a change indicator, every populated non-key attribute is compared, using the
      // original value when present. Example with the counter at 3, NAME originally "A" and NOTE
      // null: " AND NAME=:3 AND NOTE IS NULL".
      for (int i = 0; i < attrs.length; i++ ) {
              attr = attrs[i];
              int idx = attr.getIndex();
              if (!attr.isPrimaryKey() && e.isAttributePopulated(idx)) {
                Object value = null;
                if ( e.mOrigData.isPopulated(idx) ) 
                  value = e.mOrigData.get(idx);
                else
                  value = e.mData.get(idx);
            
                dml.append(" AND ").append( attr.getColumnName() );
              
                // A null or NullValue uses IS NULL and consumes no bind number, so the binding
                // side must skip it to keep positions aligned.
                if ( value == null || value instanceof NullValue ) {
                  dml.append(NULL);
                } else { 
                  if (bindingStyle == 1) {
                  dml.append("=:").append(txn.getNextBindVarNum());
                  } else {
                  dml.append("=?");
                  }
                }
              }
            }
        }
  }

  // Used by insert to generate the insert statement string. When only
  // changed columns are updated, only changed columns are included.

  public StringBuffer buildInsertStatement(EntityImpl e, AttributeDefImpl[] attrs,
                                           AttributeDefImpl[] retrievedAttrs,
                                           AttributeDefImpl[] retrievedKeyAttrs,
                                           boolean batchable) {
    // Builds "INSERT INTO TAB(c1,c2) VALUES (:1,:2)" with no table alias; the column list and the
    // VALUES list are grown in parallel so they always have equal length.
    EntityDefImpl entityDef = e.getEntityDef();
    String qualTableName = entityDef.mSource;
    String tableAlias = entityDef.getAliasName();
    AttributeDefImpl[] keyAttrDefs = entityDef.mPrimaryKeys;

		boolean updateChangedColumnsOnly = entityDef.isUpdateChangedColumns();
		// Capacity estimate as in buildUpdateStatement; it counts all attributes for batched or
		// full inserts and only changed ones otherwise.
		int changedCount = (batchable || !updateChangedColumnsOnly ? attrs.length : e.getAttributeChangedCount());
    int bufferLen = 60 + (45*changedCount);
                                                
    int keySize = 0, attrSize = 0;
    
    if (!batchable) {
      keySize = (retrievedAttrs != null ? retrievedAttrs.length : 0 );
      attrSize = (retrievedKeyAttrs != null ? retrievedKeyAttrs.length : 0 );

      bufferLen += (60 + (45 * (keySize + attrSize)));
    }

    boolean attrsNotPopulated = true;
    StringBuffer dmlBuf = new StringBuffer( bufferLen );
    int bindingStyle = entityDef.getBindingStyle();
    boolean namedBinds = (bindingStyle == 1);
    DBTransactionImpl txn = e.getDBTransactionImpl();    

    // Only the column list goes into dmlBuf at this point; the placeholders collect in values and
    // are appended after the loop.
    dmlBuf.append("INSERT INTO ").append(qualTableName).append("(");
    StringBuffer values = new StringBuffer( 100 );

    for (int i = 0; i < attrs.length; i++) {
      final AttributeDefImpl attr = attrs[i];
      final int idx = attr.mIndex;

			// Must match the filter in bindInsertStatement, otherwise bound values would shift
			// against the columns.
			if (batchable || !updateChangedColumnsOnly || e.isAttributeChanged(idx)) {
				if (attrsNotPopulated) {
					if (namedBinds) {
						values.append(":").append(txn.getNextBindVarNum());
					} else {
						values.append("?");
					}    
					attrsNotPopulated = false;
				} else {
					// should insert a comma after first insertion.
					// but not yet for first insertion.
					dmlBuf.append(",");
					if (namedBinds) {
						values.append(",:").append(txn.getNextBindVarNum());
					} else {
						values.append(",?");
					}
				}  
				dmlBuf.append(attr.mColumnName);               
			}
    }

    // An insert with no qualifying column throws InvalidOperException 26018 instead of returning
    // null as the update builder does.
    if (attrsNotPopulated)
      throw new InvalidOperException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass,
          "26018", new Object[] { entityDef.getName() });
                
    // Example: columns ID and NAME with named binds give "INSERT INTO EMP(ID,NAME) VALUES
    // (:1,:2)".
    dmlBuf.append(") VALUES (").append(values.toString()).append(')');
    if (!batchable && (attrSize > 0 || keySize > 0)) {
      if (entityDef.isUseReturningClause()) {
        buildReturningClause(dmlBuf, txn, retrievedAttrs, retrievedKeyAttrs, batchable, namedBinds);
      } else {
        dmlBuf.append(";");
        txn.mUseCallableStmt = true;
        e.buildRefreshSQL(dmlBuf, 1, retrievedAttrs, retrievedKeyAttrs, true);
      }
    }
    // The ";" lets doEntityDML wrap the text as a PL/SQL block when out parameters are needed.
    if (txn.mUseCallableStmt)
      dmlBuf.append(";");
    if (Diagnostic.isOn()) {
      int bufLen = dmlBuf.length();
      Diagnostic.println("INSERT buf " + entityDef.getName() + ">#i SQLStmtBufLen: " + bufferLen + ", actual=" + 
                         bufLen + ((bufLen > bufferLen) ? " ACT > COMP (INS)!!!" : "" ));
    }
    return dmlBuf;
  }

  /**
   * Builds "DELETE FROM TAB ALIAS WHERE ..." with no bound values of its own beyond the WHERE
   * conditions.
   */
  public StringBuffer buildDeleteStatement(EntityImpl e) {
    EntityDefImpl entityDef = e.getEntityDef();
    String qualTableName = entityDef.mSource;
    String tableAlias = entityDef.getAliasName();
    AttributeDefImpl[] keyAttrDefs = entityDef.mPrimaryKeys;
    AttributeDefImpl[] attrs = null;
    DBTransactionImpl txn = e.getDBTransactionImpl();
    boolean isPessimistic = txn.getLockingMode() == 3;
    int bufferLen = 0;
    
    // Under locking mode 3 all persistable attributes join the WHERE clause, so the buffer
    // estimate counts them instead of only the keys.
    if (isPessimistic) {
      attrs = entityDef.getPersistableAttributeDefImpls();
      bufferLen = 60 + (45 * attrs.length);
    } else
      bufferLen = 60 + (45 * keyAttrDefs.length);
                                                

    StringBuffer dmlBuf = new StringBuffer( bufferLen );
    dmlBuf.append( "DELETE FROM " ).append( qualTableName )
          .append( " " ).append( tableAlias );

    // Example, pessimistic, with the key ID and NAME originally "A": "DELETE FROM EMP E WHERE
    // ID=:1 AND NAME=:2".
    e.buildWhereClause( dmlBuf, keyAttrDefs, null );
    if (isPessimistic)
            buildOptUpdateWhereClause( e, dmlBuf, attrs );
    
    // Ends the statement with ";" only if the callable flag is already set for the transaction.
    if (txn.mUseCallableStmt)
      dmlBuf.append(";");
      
    if (Diagnostic.isOn()) {
      int bufLen = dmlBuf.length();
      Diagnostic.println("DELETE buf " + entityDef.getName() + ">#u SQLStmtBufLen: " + bufferLen + ", actual=" + 
                         bufLen + ((bufLen > bufferLen) ? " ACT > COMP (DEL)!!!" : ""));
    }

    return dmlBuf;
  }

  /**
   * Used by fault-in and lock to build select string.
   */
   public void buildSelectString(DBTransactionImpl txn,
                                StringBuffer dml,
                                String qualTableName, String tableAlias,
                                AttributeDefImpl[] attrs, 
                                boolean forInto, int bindingStyle) {

    // Builds "SELECT c1, c2 [INTO ...] FROM TAB ALIAS" for attributes of kinds 0 and 1;
    // doEntitySelect and doPreparedStatementDefines rely on this column order.
    dml.append("SELECT ");
    AttributeDefImpl attrDef = null;
    for (int i = 0; i < attrs.length; i++) {
      attrDef = attrs[i];
      byte attrKind = attrDef.getAttributeKind();
      if (attrKind == 0 ||
          attrKind == 1) {
        // The separator depends on i alone, so it is written before every emitted column after the
        // first attribute position.
        if (i > 0) {
          dml.append(SQL_COL_SEPARATOR);
        }
        String name;
        if (attrDef.isObjectTableRef())
          name = new StringBuffer("REF(").append(tableAlias).append(")").toString();
        else if (attrDef.getAttrLoad() == 1){
            // one VALUE() column stands for the following bulk-loaded attributes
            name = new StringBuffer("VALUE(").append(tableAlias).append(")").toString();
            // Advances i past the attrLoad 2 members the VALUE() column stands for, then steps
            // back one so the outer i++ lands on the first attribute after the group. Example:
            // load values 1,2,2,0 emit VALUE(X) and then the fourth column.
            for (i++; i < attrs.length; i++) {
                if (attrs[i].getAttrLoad() != 2) {
                    i--;
                    break;
                }
            }
        } else
          name = attrDef.getColumnName();
          
	dml.append(name);
      }
    }

    // Append the INTO Clause.
    if (forInto) {
      // The INTO list gets one placeholder per kind 0 attribute.
      dml.append(" INTO ");
      for (int j = 0; j < attrs.length; j++) {
        if (attrs[j].getAttributeKind() == 0) {
          if (j > 0) {
            dml.append(SQL_COL_SEPARATOR);
          }
          if (bindingStyle == 1)
            dml.append(":").append(txn.getNextBindVarNum());
          else
            dml.append("?");
        }
      }
    }

    //Append the table name and the table alias.
    dml.append(" FROM ").append(qualTableName).append(" ")
       .append(tableAlias);

    if (Diagnostic.isOn()) Diagnostic.println( "Built select: '" + dml.toString() + "'" );
  }


  // Generate the pk based reference for this row. Caller has
  // to insure all the pk attributes are populated.
   
    public Object generatePKBasedRef(EntityImpl e) {
         
        // Builds "select make_ref(TAB, :1, :2) from dual" with one placeholder per key attribute
        // and binds the key values into it; the call restarts the transaction's bind counter.
        DBTransactionImpl txn = e.getDBTransactionImpl();
        EntityDefImpl entityDef = e.getEntityDef();
        int bindingStyle = entityDef.getBindingStyle();
        String qualTableName = entityDef.getSource();
        AttributeDefImpl[] keyAttrs = entityDef.getPrimaryKeys();

        StringBuffer sb = new StringBuffer( 100 );
        txn.mBindVarNum = 1;
        sb.append("select make_ref(").append(qualTableName);
                
        for (int i = 0; i < keyAttrs.length; i++) {
          //keycols are never nullable.
          sb.append(SQL_COL_SEPARATOR);
          if (bindingStyle == 1)
            sb.append(":").append(txn.getNextBindVarNum());
          else
            sb.append("?");
        }
        
        sb.append(") from dual");

        PreparedStatement bindingStatement = txn.createPreparedStatement(sb.toString(), 1);
        doStatementSetBindingStyle(bindingStatement, bindingStyle);
        if ( Diagnostic.isOn() ) {
                Diagnostic.println("Prepared SQL statement in generatePKBasedRef...");
                Diagnostic.println(sb.toString());
        }

        ResultSet rs = null;
        Object ref = null;
        try{
            // Key values are bound from position 1, in the order of the primary keys used for the
            // placeholders.
            int col = bindWhereClause(e, bindingStatement, null, 1);
            rs = bindingStatement.executeQuery();
            if (JDBCInteract.mDoTrace)
                JDBCInteract.executeQuery(bindingStatement);
            // The first row's object is converted into a Ref domain through TypeFactory, named by
            // class names; SQL errors become DMLException 26045, and cleanup errors are ignored.
            rs.next();
            ref = TypeFactory.getInstance("oracle.jbo.domain.Ref", "oracle.sql.Datum", rs.getObject(1));
        } catch (SQLException ex) {
            throw new DMLException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass, e, e.getTransPostHandle(), 
                "26045", new Object[]{entityDef.getName()}, ex);
        } finally {
            try {
                if (rs!= null) {
                    rs.close();
                    rs = null;
                }
                if (bindingStatement != null) {
                    bindingStatement.close();
                    bindingStatement = null;
                }
            } catch (SQLException ex) {}
        }
        return ref;
  }

  // Generate the oid ref for this row.
   
    public Object[] generateRefAndOID(EntityImpl e) {
        // Runs one query that generates a GUID and a reference built from it, returning {ref,
        // oid}, with the oid read as a string; SQL errors become DMLException 26042.
        DBTransactionImpl txn = e.getDBTransactionImpl();
        /*
         *  Execute the statement:
         *      select a.oid, make_ref(table, a.oid) from (select /*+ NO_MERGE +*∕ sys_op_guid() as oid from dual) a
         */
         
          Statement selectStatement = txn.createStatement(1);
          EntityDefImpl entityDef = e.getEntityDef();
          int bindingStyle = entityDef.getBindingStyle();
          doStatementSetBindingStyle(selectStatement, bindingStyle);
          String qualTableName = entityDef.getSource();
          StringBuffer sb3 = new StringBuffer("select a.oid, make_ref(").append(qualTableName).
                              append(", a.oid) from (select /*+ NO_MERGE +*/ sys_op_guid() as oid from dual) a");
         
          if ( Diagnostic.isOn() ) {
                  Diagnostic.println("Executing SQL in generateRefAndOID...");
                  Diagnostic.println(sb3.toString());
          }
         
          ResultSet rs = null;
          Object ref = null;
          Object oid = null;
          try{
              // A plain Statement with no binds is used, and the table name is concatenated into
              // the text.
              rs = selectStatement.executeQuery(sb3.toString());
              if (JDBCInteract.mDoTrace)
                JDBCInteract.executeQuery(selectStatement);
              rs.next();
              ref = TypeFactory.getInstance("oracle.jbo.domain.Ref", "oracle.sql.Datum",  ((Datum)rs.getObject(2)));
              oid = rs.getString(1);
          } catch (SQLException ex) {
              throw new DMLException(csMessageBundleClass == null ? csMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.CSMessageBundle") : csMessageBundleClass, e, e.getTransPostHandle(), 
                  "26042", new Object[]{entityDef.getName()}, ex);
          } finally {
              try {
                  if (rs!= null) {
                      rs.close();
                      rs = null;
                  }
                  if (selectStatement != null) {
                      selectStatement.close();
                      selectStatement = null;
                  }
              } catch (SQLException ex) {}
          }
                  return new Object[]{ref, oid};
    }

    /**
     * JDBC type codes treated as stream types; the last entry is labelled BFILE in place.
     */
    static final int[] streamTypeIds = { java.sql.Types.LONGVARCHAR, java.sql.Types.BINARY, java.sql.Types.VARBINARY, java.sql.Types.LONGVARBINARY, java.sql.Types.CLOB, java.sql.Types.BLOB, -13 /* BFILE */};
    /**
     * Linear scan of streamTypeIds; it returns true on the first match.
     */
    public boolean isStreamType(int sqlType) {
        for (int i = 0; i < streamTypeIds.length; i++)
        if (sqlType == streamTypeIds[i])
            return true;
        return false;
    }

  /**
   *  Returns the list of database schemas available to the current user. It executes a
   *  an SQL query to get the schemas' names from the database. In the below implementation,
   *  it uses "SELECT username FROM all_users ORDER BY 1" to get the list of schemas. 
   */
   public Vector getSchemaList(Connection c) throws Exception {
	  // A null connection yields an empty vector. Query errors are only logged, so a failure
	  // part-way returns the names read so far.
	  Statement st = null;
	  ResultSet rs = null;
	  Vector v = new Vector();
	  if (c!=null) {
        try {
        String query = "SELECT username FROM all_users ORDER BY 1";
	      st = c.createStatement();
	      if (Diagnostic.isOn()) Diagnostic.println("ORACLE: using '" + query + "'");
	      rs = st.executeQuery(query);
	      while(rs.next()) {
	        v.addElement(rs.getString(1));
	      }
        } catch (Exception ex) {
	     if (Diagnostic.isOn()) Diagnostic.println("Error: " + ex.getMessage());
        } finally {
	        try {
		        if (rs != null) {
		            rs.close();
		            rs = null;
		        }
		        if (st != null) {
		            st.close();
		            st = null;
		        }
	        } catch (SQLException ex) {}
        }
		
	 }
	  return v;
  }

    public ArrayList getTables(Connection c,
                               String catalog, String schemaPattern,
                               boolean listTables, boolean listSynonyms,
                               boolean listViews, boolean listSnapshots) throws Exception {
    // Returns names in query order; a null SQL statement, meaning no object type was requested,
    // returns an empty list.
    ResultSet rs = null;
    Statement st = null;
    ArrayList v = new ArrayList();
    try {
      String sqlstatementTable = getTableListSqlStatement(catalog, schemaPattern, listTables, listSynonyms, listViews, listSnapshots, false);
      if (sqlstatementTable!=null) {
        st = c.createStatement();
        rs = st.executeQuery(sqlstatementTable);

        String tableowner = catalog;
        String ownertype = "Table";

        while (rs.next()) {
           String tmp = checkTableNameForQuotes(rs.getString(1));
           // isUser holds when the schema pattern names the connected catalog; the owner column is
           // then not read, and tableowner keeps the catalog value.
           boolean isUser = schemaPattern != null && schemaPattern.equalsIgnoreCase(catalog);
         
                if(!isUser)
                 tableowner = rs.getString(2);

       // do they want all the tables?
        // or if not, do the synonyms qualify to simulate the connected user's synonyms?
        if (isUser || tableowner.equalsIgnoreCase(catalog) || tableowner.equalsIgnoreCase("PUBLIC")) {
                // user
                v.add(tmp);
        } else {
          // Objects owned by the catalog user or by PUBLIC are listed bare, and all others are
          // qualified. Example: owner HR and name EMP give "HR.EMP".
          ownertype = tableowner ;
          v.add(new StringBuffer(ownertype).append(".").append(tmp).toString());
        }
        }
      }
    } catch (SQLException ex)
      { throw ex; }
    catch (Exception ex) { throw ex;}
    finally {
    try {
        if (rs != null) {
            rs.close();
            rs = null;
        }
        if (st != null) {
            st.close();
            st = null;
        }
    } catch (SQLException ex) {}
    }
    return v;
  }

    /**
     * True for a non-empty name that does not already start with the left quotation mark and has a
     * lowercase letter, a space or a leading digit. Example: "Emp", "MY TAB" and "1T" need quotes,
     * "EMP" does not.
     */
    protected boolean needsQuotedTableName(String tn) {
          if ((tn != null) &&
            (tn.length() > 0) &&
            (tn.charAt(0) != getQuotationMarkLeft().charAt(0)) &&
            ((!tn.toUpperCase().equals(tn)) || (tn.indexOf(" ") != -1) ||
            (Character.isDigit(tn.charAt(0))))) {
                    return true;
        }
        return false;
    }
 
    /**
     * Builds dictionary SQL listing object names with their owners, or a row count of them; it
     * returns null when no object type is requested.
     */
    protected static String getTableListSqlStatement(String catalog,
                                                     String schemaPattern,
                                                     boolean listTables,
                                                     boolean listSynonyms,
                                                     boolean listViews,
                                                     boolean listSnapshots,
                                                     boolean countOnly) {
        // The type filter is an OR of object_type terms. Tables subtract snapshot names with
        // MINUS, snapshots add them with UNION, and a snapshot-only request uses "1=2" so
        // all_objects itself matches nothing.
        if (listTables || listViews || listSynonyms || listSnapshots) {
            // figure out which object types we'll use to filter results
            String type = "",  minusSnapshots = "", unionClause = "";

            if (listTables) {
                type = addSqlTypeText(type, "TABLE");
                minusSnapshots = " MINUS SELECT table_name, owner from all_snapshots ";
            }
            if (listViews)
                type = addSqlTypeText(type, "VIEW");
            if (listSynonyms)
                type = addSqlTypeText(type, "SYNONYM");
            if (listSnapshots) {
              //  snapshot tables?  these are not in the all_objects view,
              // so we have to get them from the all_snapshots view instead
              unionClause = " UNION SELECT name, owner from all_snapshots ";
            // if only snapshots is checked, we have to do this trick....
            if (type.length() == 0)
              type = "1=2";
            }
            
          if (type.length() != 0) {
            String columns = null;

        String from = "all_objects";
        String where = null;
        String orderBy = "1";

        where = "(" +
            type + ") " +
            (minusSnapshots.length()>0 ? minusSnapshots : "")+
            (unionClause.length()>0 ? unionClause : "");

        // Three cases: with no schema, all owners are listed and sorted by owner then name; the
        // connected user's own schema reads user_objects and reports the catalog name as owner;
        // any other schema filters all_objects by owner.
        if (schemaPattern==null || schemaPattern.length()==0) {
        // no schema.... got both ownername and object name
            columns = "object_name, owner";
            from = "all_objects";
                  orderBy = "2, 1";
        } else if (schemaPattern.equalsIgnoreCase(catalog)) {
        // connected user... just list objname along with connected username (tableowner=catalog)
            columns = "object_name, '" + JboDTUtils.getCorrectCaseTableName(catalog) +"'";
            from = "user_objects ";
        where = "(" +
            type + ") " +
            (minusSnapshots.length()>0 ? minusSnapshots : "")+
            (unionClause.length()>0 ? unionClause : "");
        } else {
            // quotes in the schema name are doubled so they stay inside the literal
            String owner = schemaPattern.replace("'", "''");
            // The owner filter is repeated on the MINUS and UNION branches so snapshot rows are
            // restricted to the same schema.
            columns = "object_name, owner ";
            from = "all_objects";
            where =
                "(" +
                type + ") AND " +
                "(owner = '" + owner + "') " +
                (minusSnapshots.length()>0 ? minusSnapshots+
                 "where (owner = '" + owner + "') "  : "") +
                (unionClause.length()>0 ? unionClause+
                 "where (owner = '" + owner + "') "  : "")
                ;

        }

        StringBuffer sqlTables = new StringBuffer();
        sqlTables.append("SELECT ").append(columns).append(" from ");
        sqlTables.append(from).append(" where ").append(where);
        // countOnly wraps the whole query in SELECT COUNT(*) and drops ORDER BY; otherwise rows
        // are ordered by the positional orderBy.
        if (countOnly) {
          StringBuffer countSql = new StringBuffer();
          countSql.append("SELECT COUNT(*) FROM (").append(sqlTables).append(")");
          sqlTables = countSql;
        }
        else {
            sqlTables.append(" ORDER BY ").append(orderBy);
        }
        String sql = sqlTables.toString();
        if (Diagnostic.isOn()) {
          Diagnostic.println( "Tables: '" + sql + "'" );
        }
        return sql;
          }
        }
       // if we got this far then that means tables, views, etc unchecked... no data to return
        return null;
    }

    /**
     * Example: addSqlTypeText("(object_type = 'TABLE')", "VIEW") returns "(object_type = 'TABLE')
     * OR (object_type = 'VIEW')".
     */
    protected static String addSqlTypeText(String current, String newVal) {
        if (current.length() != 0)
            current = current.concat(" OR ");
        return current.concat("(object_type = '" + newVal + "')");
    }        


  /**
   * Used by the generate transaction logic to get an array of constraints for
   * a table in the underlying database to the caller. <code>tableName</code>
   * may be a simple name (representing a local object) or a description
   * of a synonym that stands for the object.  All implementations of this
   * API should ordern the constraints on ascending order of
   * <code>CONSTRAINT_NAME</code> attribute.
   *
   * The array contains elements of the following form:
   * <ol>
   *   <li><DL>
   *           <B><CODE>OWNER</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.String</CODE>  -- the owner of the table
   *             <BR/>
   *             <DD>=&nbsp;TABLE_OWNER(String)</DD>
   *             </OL>
   *       </DL>
   *
   *   </li>
   *
   *   <li><DL>
   *           <B><CODE>CONSTRAINT_NAME</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.String</CODE>  -- the name of the constraint
   *             <BR/>
   *             <DD>=&nbsp;CONSTRAINT_NAME(String)</DD>
   *             </OL>
   *       </DL>
   *   </li>
   *
   *   <li><DL>
   *           <B><CODE>CONSTRAINT_TYPE</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.String</CODE>  -- the type of the constraint
   *             <BR/>
   *             <DD>=&nbsp;CONSTRAINT_TYPE(String)</DD>
   *             </OL>
   *          </DL>
   *   </li>
   *
   *
   *   <li><DL>
   *           <B><CODE>TABLE_NAME</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.String</CODE>  -- the qualified table name
   *             <BR/>
   *             <DD>=&nbsp;TABLE_NAME(String)</DD>
   *             </OL>
   *           </DL>
   *
   *
   *   </li>
   *
   *    <li><DL>
   *           <B><CODE>SEARCH_CONDITION</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.String</CODE>  -- the search condition
   *             <BR/>
   *             <DD>=&nbsp;SEARCH_CONDITION(String)</DD>
   *             </OL>
   *           </DL>
   *
   *   </li>
   *
   *   <li><DL>
   *           <B><CODE>DELETE_RULE</CODE></B><BR>
   *           <OL>
   *             <BR/><CODE>java.lang.Integer</CODE>  -- the delete rule
   *             <BR/>
   *             <DD>=&nbsp;DELETE_RULE(Integer)</DD>
   *             </OL>
   *           </DL>
   *
   *    </li>
   *
   *   <li><DL>
   *            <B><CODE>STATUS</CODE></B><BR>
   *            <OL>
   *              <BR/><CODE>java.lang.Integer</CODE>  -- the constraint status
   *              <BR/>
   *              <DD>=&nbsp;STATUS(Integer)</DD>
   *             </OL>
   *           </DL>
   *
   *
   *    </li>
   *
   *   <li><DL>
   *            <B><CODE>DEFERRABLE</CODE></B><BR>
   *            <OL>
   *              <BR/><CODE>java.lang.Integer</CODE>  -- whether deferrable or not
   *              <BR/>
   *              <DD>=&nbsp;DEFERRABLE(Integer)</DD>
   *            </OL>
   *           </DL>
   *    </li>
   *
   *
   *    <li><DL>
   *            <B><CODE>DEFERRED</CODE></B><BR>
   *            <OL>
   *              <BR/><CODE>java.lang.Integer</CODE>  -- whether deferred or not
   *              <BR/>
   *              <DD>=&nbsp;DEFERRED(Integer)</DD>
   *            </OL>
   *           </DL>
   *
   *
   *    </li>
   *
   *    <li><DL>
   *             <B><CODE>VALIDATED</CODE></B><BR>
   *             <OL>
   *                <BR/><CODE>java.lang.Integer</CODE>  -- whether validated or not
   *               <BR/>
   *               <DD>=&nbsp;VALIDATED(Integer)</DD>
   *              </OL>
   *             </DL>
   *
   *
   *    </li>
   *
   *    <li><DL>
   *             <B><CODE>COLUMN_NAME</CODE></B><BR>
   *             <OL>
   *               <BR/><CODE>java.lang.String</CODE>  -- the column name for the
   *                                           database constraint
   *               <BR/>
   *               <DD>=&nbsp;COLUMN_NAME(String)</DD>
   *             </OL>
   *            </DL>
   *
   *      </li>
   *
   *    <li><DL>
   *             <B><CODE>POSITION</CODE></B><BR>
   *             <OL>
   *               <BR/><CODE>java.lang.Integer</CODE>  -- the ordinal position for the
   *                                           column for a multi-column
   *                                           constraint
   *               <BR/>
   *               <DD>=&nbsp;POSITION(Integer)</DD>
   *             </OL>
   *             </DL>
   *
   *
   *      </li>
   *
   *   <li><DL>
   *            <B><CODE>RT_CONSTRAINT_NAME</CODE></B><BR>
   *             <OL>
   *               <BR/><CODE>java.lang.String</CODE>  -- the name of the referenced
   *                                           constraint if this is a
   *                                           referential integrity
   *                                           constraint
   *               <BR/>
   *               <DD>=&nbsp;RT_CONSTRAINT_NAME(String)</DD>
   *             </OL>
   *            </DL>
   *
   *   </li>
   *
   *    <li><DL>
   *            <B><CODE>RT_TABLE_OWNER</CODE></B><BR>
   *             <OL>
   *               <BR/><CODE>java.lang.String</CODE>  -- the name of the table owner that
   *                                           is reference by this table if
   *                                           this is a referential
   *                                           integrity constraint
   *               <BR/>
   *               <DD>=&nbsp;RT_TABLE_OWNER(String)</DD>
   *             </OL>
   *            </DL>
   *    </li>
   * </ol>
   * @param connection The connection to be used to determine the constraints.
   * @param catalog Ignored; a warning is printed if it is not null.
   * @param tableOwner If <code>tableName</code> is not schema qualified,
   * this value is used to filter the query.
   * @param tableName The name of the table for which constraints are to be
   * discovered.
   * @throws SQLException Thrown if the discovery process fails.
   *
   */
   
   public ArrayList getConstraintsList( Connection connection,
                                        final String catalog,
									                           	  final String tableOwner,
                                        String tableName)
    throws SQLException {

      // Rows come back ordered by owner, constraint name and column position, so a multi-column
      // constraint yields one row per column.
      if (Diagnostic.isOn())
       Diagnostic.println(
          "OracleSQLBuilder: searching for constraints on table: '" +
          tableName + "'");

      ArrayList al = new ArrayList();

      OracleResultSet rs = null;
      PreparedStatement ps = null;
      int varCount = 1;
      
      // This warning prints whether or not diagnostics are on.
      if (catalog !=null) {
        Diagnostic.println( "OracleSQLBuilder: warning - catalog being ignored" );
      }

      
     // The owner is upper-cased and synonyms are resolved first; if the resolved name is
     // schema-qualified, its schema replaces the given owner.
     String finalSchema = tableOwner.toUpperCase();
     tableName = getBaseTable( connection, finalSchema, tableName );
  
	 // determine if the tablename is schema-qualified -- if so extract owner
		String p_tableOwner = JboDTUtils.getSchema(tableName);
		if (p_tableOwner != null) {
			finalSchema = p_tableOwner;
			tableName = JboDTUtils.getTable(tableName);
		}

      String owner = JboDTUtils.stripQuotesAndUpper(finalSchema);
      String tab = JboDTUtils.stripQuotesAndUpper(tableName);

      // use prepared statements for the main select
	  final int tablePos = (tab != null ? varCount++ : 0);
	  // Placeholder positions are assigned only for non-null values, the table first: with both
	  // present the table binds at 1 and the owner at 2.
	  final int ownerPos = (owner != null ? varCount++ : 0);

      try {
        
       // get the oracle version
       java.sql.DatabaseMetaData meta = connection.getMetaData();
       // Oracle7 servers get constant values for the deferrable, deferred and validated columns
       // instead of decode expressions.
       String ver = meta.getDatabaseProductVersion();
       boolean just7 = false;
       if (ver.startsWith( "Oracle7" )) {
        just7 = true;
        if (Diagnostic.isOn())  Diagnostic.println("Using Oracle7 compatibility query for constraints");
       } else {
       if (Diagnostic.isOn())
              Diagnostic.println("Using Oracle8 query for constraints");
       }


        StringBuffer constraintsQuery = new StringBuffer("SELECT ");
        constraintsQuery
          .append("p.owner,")      // 1: TABLE_OWNER(String)
          .append("p.constraint_name,")        // 2: CONSTRAINT_NAME(String)
          .append("p.constraint_type,")        // 3: CONSTRAINT_TYPE(String)
          .append("p.table_name,")        // 4: TABLE_NAME(String)
          .append("p.search_condition,")        // 5: SEARCH_CONDITION(String)
          .append("decode(p.delete_rule, 'CASCADE', 1, 0) as delete_rule,")         // 6: DELETE_RULE(Integer)
          .append("decode(p.status, 'ENABLED', 1, 0) as status,")         // 7: STATUS(Integer)
          .append(just7 ? "2 as deferrable,": "decode(p.deferrable, 'NOT DEFERRABLE', 2, 0) as deferrable,")            // 8: DEFERRABLE(Integer)
          .append(just7 ? "0 as deferred," : "decode(p.deferred, 'IMMEDIATE', 0, 1) as deferred,")            // 9: DEFERRED(Integer)
          .append(just7 ? "1 as validated," : "decode(p.validated, 'VALIDATED', 1, 0) as validated,")            // 10: VALIDATED(Integer)

          .append("pc.column_name,")        // 11: COLUMN_NAME(String)
          .append("pc.position,")        // 12: POSITION(Integer)
          .append("p.r_constraint_name,")        // 13: RT_CONSTRAINT_NAME(String)
          .append("p.r_owner") // 14: RT_TABLE_OWNER(String)
	      .append(" FROM all_cons_columns pc,all_constraints p")
          .append(" WHERE ")
          .append("pc.owner = p.owner AND ")
          .append("pc.constraint_name = p.constraint_name AND ")
          .append("pc.table_name = p.table_name")
          .append((tablePos != 0 ? " AND p.table_name = ?" : ""))
          .append((ownerPos != 0 ? " AND p.owner = ?" : ""))
          .append(" ORDER BY p.owner, p.constraint_name, pc.position");

       // The table and owner are passed as bind values rather than concatenated into the text.
       ps = connection.prepareStatement( constraintsQuery.toString() );

	   if (tablePos != 0)
	    ps.setString(tablePos, tab);
           if (ownerPos != 0)
	    ps.setString(ownerPos, owner);
       
       rs = (OracleResultSet) ps.executeQuery();

       while (rs.next()) {
            Object[] row = new Object[14];
            int i = 0;
         
            // i always equals j, so row[j] is read from column j+1. Indices 0 to 4, 10, 12 and 13
            // are read as strings and the rest as Integers, matching the numbered select list.
            for (int j = 0; j < row.length; j++) {
                switch (j) {
                case 0:
		case 1:
                case 2:     
                case 3:
                case 4:
                case 10:
                case 12:
                case 13:
                    {
                        row[j] = rs.getString(i + 1);
                        break;
                    }
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
                case 11:
                    {
                        row[j] = new Integer(rs.getInt(i + 1));
                        break;
                    }
                }
                ++i;
            }
            al.add( row );
      
            dumpConstraint(row);
       }
      } finally {
        if (rs != null) rs.close();
        if (ps != null) ps.close();
      }

      if (Diagnostic.isOn())
        Diagnostic.println("OracleSQLBuilder: found " + al.size() +
            " constraints for table: '" + tab + "'");
      return al;
    }


    /**
     * Follows synonym chains to the object they finally name and returns it quoted when needed and
     * owner-qualified when the owner differs from findSchema.
     */
    public String getBaseTable( Connection connection, String findSchema, String aTable )
        throws SQLException {
        String sqlstmt;
        String tableName = aTable;
        // should come UPPERCASE!!!!
        String tableOwner = findSchema;
        PreparedStatement ps = null;
        ResultSet rs = null;
		int varCount = 1; // bind variable (running) position default
        // Any failure in the lookup, including query errors, returns tableName as it stood at that
        // moment, which may already be stripped and upper-cased.
        try {
            // construct the sql
            // see if tableName is schema qualified
            String p_tableOwner = JboDTUtils.getSchema(tableName);
            if (p_tableOwner != null) {
                tableOwner = p_tableOwner;
                tableName = JboDTUtils.getTable(tableName);
            }


            tableOwner = JboDTUtils.stripQuotesAndUpper(tableOwner);
            tableName = JboDTUtils.stripQuotesAndUpper(tableName);

			// Placeholder positions are assigned only for non-null parts, as in
			// getConstraintsList.
			final int pos_1 = (tableName != null ? varCount++ : 0);
			final int pos_2 = (tableOwner != null ? varCount++ : 0);

            sqlstmt =
                "SELECT syn.table_owner, syn.table_name"
                + "  FROM all_synonyms syn"
                + "  WHERE "
                + (pos_1 != 0 ? " syn.synonym_name = ?" : "")
                + (pos_2 != 0 ? " AND syn.owner = ?" : "");

			ps = connection.prepareStatement(sqlstmt);

            // find base table. 
            boolean isFound = tableName != null;
            String dummy;
            // Each found synonym's target owner and name become the next lookup key, so a chain A
            // to B to C resolves to C; the loop ends when no synonym row is found.
            while (isFound) {
                // try to find base table in all_synonyms
   	           if (pos_1 != 0)
			    ps.setString(pos_1,tableName);
   			   if (pos_2 != 0)
			    ps.setString(pos_2,tableOwner);

               rs = ps.executeQuery();
                
                // reset
                isFound = false;
            
                // if it's synonymed to another name, then keep looking
                if (rs.next()) {
                    tableOwner = rs.getString(1);
                    tableName = rs.getString(2);
                    isFound = true;     
                }
            } // while     
     
            // Names with lowercase letters or spaces are wrapped in double quotes.
            if (!tableName.toUpperCase().equals(tableName) || tableName.indexOf(" ")!=-1)
                dummy = "\"" + tableName + "\"";
            else
                    dummy = tableName;

            // Example: findSchema HR and a synonym resolving to SCOTT_X.EMP give "SCOTT_X.EMP";
            // when the owner equals findSchema ignoring case, only "EMP" is returned.
            if (findSchema!=null && !findSchema.equalsIgnoreCase(tableOwner)) {
                dummy = tableOwner + "." + dummy;
            }

            return dummy;
            
        } catch (Exception e) {
          // just ignore the synonyms stuff, assume not found?
          return tableName;
        } finally {
            try {
	        if (rs != null) {
		    rs.close();
		    rs = null;
	        }
		if (ps != null) {
			ps.close();
			ps = null;
		}
            } catch (Exception ex) {}
        }
    }


	 protected String getJDBCDriverClassName() {
		 return "oracle.jdbc.driver.OracleDriver";
	 }

	 public DataSource lookupDataSource(
					String connName,
					String factoryName,
					String userid,
					String dataSource) throws JboException {
		String urlString = null;
	  
		if (dataSource.startsWith("jdbc_access:"))
       		urlString = dataSource;
		else if (dataSource.startsWith("/"))
	    	urlString = "jdbc_access:/" + dataSource;
		else
	    	urlString = "jdbc_access://" + dataSource;

		try {

			Context jdbcAccessCtx = lookupJDBCAccessContext(connName, factoryName, userid);
		    return (DataSource) jdbcAccessCtx.lookup(urlString);
		} catch (NamingException ex) {
	  		// The naming failure becomes JboException 33007 carrying the URL, with the root cause
	  		// added to its details.
	  		JboException jboEx = new JboException(commonMessageBundleClass == null ? commonMessageBundleClass = OracleSQLBuilderImpl.classLiteral("oracle.jbo.common.CommonMessageBundle") : commonMessageBundleClass, "33007",
	                                             new Object[] { urlString });
	  		jboEx.addToDetails(ex.getRootCause());
	  		throw jboEx;
		}
 	}

	/*
	 * Answer TRUE if the data source is associated with a JTA OracleConnection,
	 * otherwise FALSE.
	 * @param dataSource the data source
	 */
	public boolean isDataSourceJTABased(DataSource dataSource) {

		if (mJTADataSourceClass == null) {
			try {
				mJTADataSourceClass = Class.forName(JTA_DATASOURCE_CLASSNAME);
			} catch (ClassNotFoundException e) {
				throw new JboException(e);
			} catch (SecurityException e) {
				throw new JboException(e);
			}
		}

		// True only when the data source is an instance of the JTA data source class, loaded by
		// name on first use.
		return mJTADataSourceClass.isInstance(dataSource);
	}

    	/**
    	 * Finds the static lookupContext(String, String, String) reflectively once and caches the
    	 * Method; the default driver is registered during that first resolution only.
    	 */
    	private Context lookupJDBCAccessContext(String connName, String factoryName, String userid) {
        if (mJdbcContextLookupMethod == null) {
            Class jdbcContextClass;
            try {
                jdbcContextClass = JBOClass.forName("oracle.jbo.server.JdbcAccessContext");
            
                mJdbcContextLookupMethod = jdbcContextClass.getMethod("lookupContext",
                   new Class[] {stringClass == null ? stringClass = OracleSQLBuilderImpl.classLiteral("java.lang.String") : stringClass, stringClass == null ? stringClass = OracleSQLBuilderImpl.classLiteral("java.lang.String") : stringClass, stringClass == null ? stringClass = OracleSQLBuilderImpl.classLiteral("java.lang.String") : stringClass});
                doRegisterDefaultDriver();
           
            } catch (ClassNotFoundException ex2) {
                throw new JboException(ex2);
            } catch (NoSuchMethodException ex3) {
                throw new JboException(ex3);
            } catch (SecurityException ex4) {
                throw new JboException(ex4);
            } catch (SQLException ex5) {
                throw new JboException(ex5);
            }
                
        }
        // A null target is passed because the method is static; the arguments are the connection
        // name, the factory name and the user id.
        try {
            return (Context) mJdbcContextLookupMethod.invoke( null, new Object[] { connName, factoryName, userid } );
        } catch (IllegalAccessException ex1) {
            throw new JboException(ex1);
        } catch (IllegalArgumentException ex2) {
            throw new JboException(ex2);
        } catch (InvocationTargetException ex3) {
            // The target exception is unwrapped, and a NamingException further to its root cause,
            // before being wrapped in JboException.
            Throwable ite = ex3.getTargetException();
            if (ite instanceof NamingException)
                ite = ((NamingException) ite).getRootCause();
            throw new JboException(ite);
        }
    }
    

    // overriding oracle-specific comparison methods
    
    static String TO_DATE_FRAG = "TO_D";
    
    /**
     * These overloads pass null view object and criteria, so the "vc != null" tests below treat a
     * missing criteria as not asking for the attribute's format hint.
     */
    protected String getFormattedRHSCompareFragment( AttributeDef attrDef, int jdbcType, String filterVal)
    { return getFormattedRHSCompareFragment( null, null, attrDef, jdbcType, filterVal); }
    
    protected String getFormattedLHSCompareFragment( AttributeDef attrDef, int jdbcType, String filterVal, Object attrFrag)
    { return getFormattedLHSCompareFragment( null, null, attrDef, jdbcType, filterVal, attrFrag); }

    /**
     * Cached on first use by either fragment method; a failed load becomes a JboException.
     */
    static Class dateClass;
    /**
     * For date-typed columns bound to the Date domain, the filter text becomes TO_DATE('<value>',
     * 'yyyy-mm-dd') with embedded quotes doubled, so "O'X" becomes "O''X"; other cases go to the
     * base class.
     */
    protected String getFormattedRHSCompareFragment( ViewObject viewObj, ViewCriteria vc, AttributeDef attrDef, int jdbcType, String filterVal)
    {
        if (JboTypeMap.isDateType(jdbcType))
        {
          if (dateClass == null)
          {
            try
            {
              dateClass = Class.forName("oracle.jbo.domain.Date");
            } 
            catch (Exception ex)
            {
              throw new JboException(ex);
            }
          }
        if (filterVal!=null && attrDef.getJavaType().equals(dateClass))
        {
          // don't format if the attr has an explicit format hint, unless the criteria
          // asks to use the attribute format hint
          Object attrDatePattern = attrDef.getProperty("FMT_FORMAT");
          if (attrDatePattern==null || (vc!=null && vc.isUseAttributeFormatHint()))
            return new StringBuffer("TO_DATE('").append(filterVal.replace("'", "''")).append("', 'yyyy-mm-dd')").toString();
        }
      }
      return super.getFormattedRHSCompareFragment(viewObj, vc, attrDef, jdbcType, filterVal);
    }

    protected String getFormattedLHSCompareFragment( ViewObject viewObj, ViewCriteria vc, AttributeDef attrDef, int jdbcType, String filterVal, Object attrFrag)
    {
        if (JboTypeMap.isDateType(jdbcType))
        {
          if (dateClass == null)
          {
            try
            {
              dateClass = Class.forName("oracle.jbo.domain.Date");
            } 
            catch (Exception ex)
            {
              throw new JboException(ex);
            }
          }
        // The column side is wrapped as TO_CHAR(col, 'yyyy-mm-dd') only when the fragment does not
        // already contain TO_DATE_FRAG, which keeps a date fragment from being converted twice.
        if (attrFrag !=null && attrDef.getJavaType().equals(dateClass)
            && (attrDef.getProperty("FMT_FORMAT")==null || (vc!=null && vc.isUseAttributeFormatHint()))  
            && (attrFrag.toString().indexOf(TO_DATE_FRAG)<0)) // don't CHAR() it again if DATE fragment was already added
          return new StringBuffer("TO_CHAR( ").append(filterVal).append( ", 'yyyy-mm-dd')").toString();
      }
      return super.getFormattedLHSCompareFragment(viewObj, vc, attrDef, jdbcType, filterVal, attrFrag);
    }    

    

    /**
     * Delegates to the no-argument form; doEntitySelect falls back to DEFAULT_LOCK_TRAILER when
     * either form returns null.
     */
    protected String getSqlVariantLockTrailer(EntityImpl entity) {
        return getSqlVariantLockTrailer();
    }
    protected String getSqlVariantLockTrailer() {
        return DEFAULT_LOCK_TRAILER;
    }

	/**
	 * Returns SQL statement for querying current database time.
	 * @return SQL statement for querying current database time.
	 */
	public String getDbTimeQuery() {
		// Returns the database's current date and time through the one-row dual table.
		return "select sysdate from dual";
	}
	
	/**
	 * Get drop table sql
	 * @param tableName The name of table
	 */
	public String getDropTableSQL(String tableName){
		// Null in gives null out; otherwise the result is, for example, "DROP TABLE T CASCADE
		// CONSTRAINTS", which also drops constraints that reference the table.
		if(tableName==null)
			return null;
		return new StringBuffer("DROP TABLE ").append(tableName).append(" CASCADE CONSTRAINTS").toString();
	}
	
	/**
	 * If true, then different SQLBuilder's will display the BindValueUI.
	 */
	public boolean isDisplayBindValueUI(){
		return false;
	}



	/**
	 * Example: trigger TRG, table T, sequence S and column ID give "create trigger TRG before
	 * insert on T for each row begin select S.nextval into :new.ID from dual; end;".
	 */
	public String getCreateSequenceInsertTriggerSQL(
		String triggerName, 
		String tableName, 
		String sequenceName, 
		String columnName){
			return new StringBuffer("create trigger ")
				.append(triggerName).append(" before insert on ")
				.append(tableName).append(" for each row begin select ")
				.append(sequenceName).append(".nextval into :new.")
				.append(columnName).append(" from dual; end;")
				.toString();
		}
		
		/**
		 * Gets the create sequence sql for a sequence.
		 * @param sequenceName The name of the sequence
		 */
		public String getCreateSequenceSQL(String sequenceName,int startValue){
				// Example: sequence S with start value 100 gives "create sequence S start with
				// 100".
				return new StringBuffer("create sequence ")
					.append(sequenceName).append(" start with ")
					.append(String.valueOf(startValue))
					.toString();
			}
	
	/**
	 * Gets the drop sequence sql
	 */
	public String getDropSequenceSQL(String sequenceName){
		return new StringBuffer("drop sequence ").append(sequenceName).toString();
		}

    public boolean isConnectionAlive(Connection conn) {
		if (conn == null)
			return false;
		boolean val = false;
		// has pingDatabase been implemented already?
		if (mPingDatabaseMethodExists < 0) {
			// Probes the class of the first connection checked and stores the result statically,
			// so every later connection uses the same branch; a failed probe leaves 0.
			mPingDatabaseMethodExists = 0;
			try {
				Method meth = 
					conn.getClass().getMethod("pingDatabase",new Class[] { int.class });
				if (meth != null)
					mPingDatabaseMethodExists = 1;
			} catch (Throwable t) {
				// dont check for existence of implementation of pingDatabase
			}
		}
		// Without pingDatabase the check falls back to the base class's liveness test.
		if (mPingDatabaseMethodExists == 0) {
			// no implementation of pingDatabase
			return super.isConnectionAlive(conn);
		}
		try {
			// call pingDatabase method
			OracleConnection oconn = (OracleConnection)conn;
			// pingDatabase is called with -1; a return of 0 means alive, and any other value or
			// any exception means dead.
			if ( oconn.pingDatabase( -1 ) == 0 )
				val = true; // alive
			else
				val = false; // db is dead
		} catch (Exception t) {
			val = false; // db is dead
		}
		return val;
	}



    /**
     * Oracle Datum values are already in storage form and pass through unchanged; everything else
     * is converted by the base class.
     */
    public Object convertValueToStorageType(Object attrValue) {
       return ((attrValue instanceof Datum) ? attrValue : super.convertValueToStorageType(attrValue));
    }

    /**
     * Copies five Oracle Net encryption and checksum settings from the environment into the
     * connection properties when present; existing values for those keys are replaced, and other
     * keys are ignored.
     */
    public void jdbcClientSideSecurity(Properties props, Hashtable env) {
        String[] toTransferOver = { "oracle.net.encryption_client",
                                                    "oracle.net.crypto_checksum_client",
                                                    "oracle.net.encryption_types_client",
                                                    "oracle.net.crypto_checksum_types_client",
                                                    "oracle.net.crypto_seed"};
                                                    
        for (int i = 0; i < toTransferOver.length; i++) {
            String curKey = toTransferOver[i];
            String theValue = (String) env.get(curKey);
            if (theValue != null)
                props.put(curKey, theValue);
        }
    }

    /**
     * compare two attr values we got from JDBC.<BR/>
     * An empty string in the entity matches a null fetched for a char column.
     */
    public boolean compareFetchedValue(EntityImpl entity, AttributeDefImpl attrToUpdate,  Object dbFetchedValue, Object dbTrueValue)
    {
          
          if (EntityImpl.compareAttrVals(dbFetchedValue, dbTrueValue))
            return true;
          // Example: a fetched "" against a null database value on a VARCHAR column compares
          // equal, while the same pair on a NUMBER column does not.
          if (dbTrueValue == null && dbFetchedValue != null &&
         JboTypeMap.isCharType(attrToUpdate.getSQLType())) {
          if (dbFetchedValue.toString().length() == 0) // "" == ''
         return true;
          }
          return false;
    }
	
}
