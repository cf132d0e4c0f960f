/*
 * Generates and runs the JDBC SQL for entity rows and gives the driver-specific subclasses their
 * default behaviour. doEntityDML posts inserts, updates and deletes and reads back returned
 * values, doEntitySelect runs the fault-in and lock selects, and doRefreshSQL re-reads retrieved
 * attributes with a select. The build*Statement and bind*Statement pairs must apply the same
 * attribute filters in the same order, because bind positions count up from 1 to match the ? marks
 * in the text. The class also answers metadata queries for tables, schemas and constraints, and
 * turns view criteria rows into WHERE fragments. Subclasses supply the driver class, the type map
 * name, the DDL text and the capability overrides.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeLoadException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.LocaleContext;
import oracle.jbo.RowAlreadyDeletedException;
import oracle.jbo.RowInconsistentException;
import oracle.jbo.RowNotFoundException;
import oracle.jbo.RowSet;
import oracle.jbo.TooManyObjectsException;
import oracle.jbo.Transaction;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.ViewObject;
import oracle.jbo.common.CommonMessageBundle;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboTypeMap;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.domain.BlobDomainInterface;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.NullValue;
import oracle.jbo.domain.TypeFactory;
import oracle.jbo.format.Formatter;

/**
 * Implements both SQLBuilder and ViewCriteriaAdapter, which is why getViewCriteriaAdapter can
 * return this same instance; building any subclass instance also loads the shared JboTypeMap
 * through the constructor.
 */
public abstract class BaseSQLBuilderImpl implements SQLBuilder, ViewCriteriaAdapter
{
  /* ***************************************************************
   * Base implementation of SQLBuilder. Subclasses supply the
   * driver-specific data and capabilities through the abstract
   * methods and the overridable capability methods below.
   * ***************************************************************
   */
  /**
   * Return the database and vendor version string.
   */
  public abstract String getVersion();

  /**
   * Return the vendor prefix for the supported database vendor,
   * for example: "ORACLE", "MSSQL", "MYSQL"
   */
  public abstract String getDbType();

  
  /**
   * Return the fully-qualified class name of the JDBC-driver to use for database access
   * against the target type.
   */
  protected abstract String getJDBCDriverClassName();  

  /**
   * Return the fully-qualified class name of the PersistManager for the target vendor.
   */
  public abstract String getPersistManagerClassName();

  /**
   * Return the sql query to use to fetch the database time. The timestamp value
   * is read from the column with index 1.
   */
  public abstract String getDbTimeQuery();

  /**
   * Return the SQL statement used to remove a table.
   */
  public abstract String getDropTableSQL(String tableName);

  /**
   * Return the SQL create of a 'sequence generator' for the target database. 
   * @param sequenceName the name to use for the sequence generator
   * @param startingValue the startingValue to use for the generator
   * @return the String to execute via a Statement object
   */
  public abstract String getCreateSequenceSQL(String sequenceName, int startingValue);

  /**
   * Return the SQL create of a 'sequence increment trigger' for the target database.
   * @param tableName the name of the table being created
   * @param columnName the name of the column
   * @param sequenceName the name of the sequence generator to which the trigger should be 
   * bound
   * @param triggerName the name to use for the trigger
   * @return the String to execute via a Statement object
   */
  public abstract String getCreateSequenceInsertTriggerSQL(String tableName, String columnName, String sequenceName, String triggerName);  

  /**
   * Return the SQL to drop a sequence generator associated with the passed name.
   */
  public abstract String getDropSequenceSQL(String sequenceName);  

  /**
   * Return the name of the JboTypeMap matched with the brand.
   */
  public abstract String getTypeMapName();

  public abstract boolean isDisplayBindValueUI();
  
  /**
   * Return the default binding style for statements. The default is 0 (JDBC binding).
   */  
  public int getDefaultBindingStyle()
  {
    // doStatementSetBindingStyleDefault passes this value to doStatementSetBindingStyle, so a
    // subclass that returns another style changes what that default call applies.
    return 0;    
  }  
/**
   * Returns true if this brand supports the "RETURNING" clause for returning 
   * values from an update/insert statement.
   */  
  public boolean supportsReturningClause()
  {
    // The base insert builder adds no RETURNING clause; when retrieved keys or columns are
    // requested, buildInsertStatement only writes warnings.
    return false;
  }  

  /*
   * Lock trailer appended to the LOCK select statement in doEntitySelect(),
   * null if none.
   */
  protected String getSqlVariantLockTrailer()   
  {
    // With null, doEntitySelect appends nothing, so a LOCK select has exactly the same text as a
    // FAULT-IN select.
    return null;
  }
      
  /*
   * Used by doEntitySelect(). Returns true if the lock trailer is appended
   * after the where clause, false if it goes before it.
   */
  protected boolean getLockTrailerIsAtEnd()
  {
    // Consulted only when getSqlVariantLockTrailer is non-null; true places the trailer after the
    // WHERE clause, and false places it between the FROM part and WHERE.
    return true;
  }
  

  /*
   * Method to determine if this SQL can cache its Prepared statements for
   * LOCK... and FAULT-IN operations in the entity cache. Default is true.
   */
  protected boolean capabilityCanReuseLockStatements()
  {
    // When false, doEntitySelect does not ask the entity cache for a prepared statement and builds
    // new select text on every call.
    return true;
  }
    
  /**
   * Type map population runs here, before any subclass constructor body runs, so a subclass
   * override of populateJboTypeMapEntries or getTypeMapName cannot rely on its own instance fields
   * being set yet.
   */
  public BaseSQLBuilderImpl()
  {
    /* 
     * Populate the JboTypeMap with the driver-specific entries
     */
    populateJboTypeMapEntries();
  }

  /**
   * A ClassNotFoundException for the driver class is caught and only logged, so a missing driver
   * does not make this method fail; any trouble shows up later, when a connection is made.
   */
  public void doRegisterDefaultDriver() throws SQLException
  {
   try
    {
      JBOClass.forName(getJDBCDriverClassName()); // load the JDBC driver
      if (Diagnostic.isOn())
        Diagnostic.println(getDbType() + " SQLBuilder: Registered driver: " + getJDBCDriverClassName());
    }
    catch (ClassNotFoundException e)
    {
      if (Diagnostic.isOn())
        Diagnostic.println(getDbType() + " SQLBuilder: Failed to load driver: " + getJDBCDriverClassName());
    }

    // The trace header is written whether or not the driver class loaded.
    if (JDBCInteract.mDoTrace)
      JDBCInteract.header();
  }

  /**
   * The base body changes nothing on the statement, whatever bindingMode is; only the diagnostic
   * check runs.
   */
  public void doStatementSetBindingStyle(Statement statement, int bindingMode)
  {    
    if (bindingMode != 0 && Diagnostic.isOn())
    {
    }    
  }  
  
  /**
   * The base body leaves the statement's row prefetch as it is; the rows value is not applied
   * here.
   */
  public void doStatementSetRowPrefetch(Statement statement, int rows) throws SQLException
  {
    if (Diagnostic.isOn())
    {
    }
  }

  /**
   * Sets the default binding style on the statement.
   */  
  public void doStatementSetBindingStyleDefault(Statement statement)
  {
    // Going through the two overridable methods lets a subclass change the default style, the way
    // a style is applied, or both.
    doStatementSetBindingStyle(statement, getDefaultBindingStyle());
  }
  
  public void doPreparedStatementDefines(PreparedStatement statement, AttributeDefImpl[] fields)
  {
    if (Diagnostic.isOn())
    {
    }
  }  

  /*
   * Column type definitions are not supported by this builder.
   */
  public void doPreparedStatementDefineColumnType(PreparedStatement statement, int columnIndex, int type) throws SQLException
  {
    if (Diagnostic.isOn())
    {
    }
  } 
   
  /**
   * Batch execution is not supported by this builder.
   */
  public void executeBatch(PreparedStatement stmt) throws SQLException
  {
    // Throws for every call, so batch execution needs a subclass that overrides this method.
    throw new JboException("SendBatch Not Implemented");
  }


  /**
   * Return true if you should skip doing DML for entity (ie. it was already posted).
   */
  protected boolean shouldSkipDML(EntityImpl thisEntity, int operation, TransactionEvent txe)
  {
    // Only the entity's posted flag decides, and operation and txe are not consulted. doEntityDML
    // sets the flag after a successful executeUpdate, so a second post of the same entity is
    // skipped.
    return thisEntity.isPostedToDB();              
  }

  /**
   *  Entry point for execute insert, update, delete, including refresh of
   *  retrieved-on-insert and retrieved-on-update attributes.
   */
  public void doEntityDML(EntityImpl thisEntity, int operation, TransactionEvent txe)
  {        
      // An already-posted entity returns with no SQL and no notification. The else below governs
      // only the following diagnostic statement, so the rest of the method runs for every call
      // that is not skipped.
      if (shouldSkipDML(thisEntity, operation, txe))
      {
        if (Diagnostic.isOn())
          Diagnostic.println("Skip posting ... ("+DMLException.getOperationString(operation)+")");
        return;
      } 
      else     
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilder Executing DML ... ("+DMLException.getOperationString(operation)+")");
                  

        PreparedStatement stmt = null;
        EntityDefImpl entDef = thisEntity.getEntityDef();        
        StringBuffer sbuff = null;

        // Maps bind positions of returned values to their attribute definitions
        HashMap pMap = new HashMap(10);
        // Both stay null for a delete, so after a DELETE nothing is read back, refreshed or
        // re-keyed.
        AttributeDefImpl[] retCols = null;
        AttributeDefImpl[] retKeyCols = null;


        if (Diagnostic.isOn())
          Diagnostic.println("Executing DML...");

        EntityCache batchCache = thisEntity.getEntityCache();
        // The batchable flag goes to both statement building and binding, and it also turns off
        // the zero-rows check after executeUpdate.
        boolean batchable =  batchCache.isBatchable(operation);

        try
        {
           // Any operation code other than 1, 2 or 3 throws IllegalArgumentException. That is not
           // a SQLException, so it leaves the method unwrapped, and the finally runs with stmt
           // still null.
           switch (operation)
          {
            // Case Delete
            case 3:
              break;

            // Case Update
            case 2:
              retCols = entDef.getRetrievedOnUpdateAttributes();
              retKeyCols = entDef.getRetrievedOnUpdatePrimaryKeys();
              break;

            // Case Insert
            case 1:
              retCols = entDef.getRetrievedOnInsertAttributes();
              retKeyCols = entDef.getRetrievedOnInsertPrimaryKeys();
              break;            
            default:
              // Unsupported operation.  
              throw new IllegalArgumentException("");              
          } // end Switch     

        // Build the sql using information on what attributes are refreshed post insert/update
        sbuff = thisEntity.buildDMLStatement(  operation,
                                               entDef.getAttributeDefImpls(),
                                               retCols,
                                               retKeyCols,
                                               batchable);
        // A null or empty buffer skips execution entirely: the entity is not marked as posted,
        // nothing is read back and no listeners are notified.
        if (sbuff != null && sbuff.length() != 0)
        {
          if (Diagnostic.isOn())
            Diagnostic.println(sbuff.toString());

          DBTransactionImpl trans = thisEntity.getDBTransactionImpl();
          // locking mode 3 is optimistic locking
          boolean optimisticCheck = trans.getLockingMode() == 3;

          // The statement is callable, and the values recorded in pMap are later read from it by
          // their bind position through loadFromStatement.
          stmt = trans.createCallableStatement(sbuff.toString(), 1);

          // Ok bind the query
          thisEntity.bindDMLStatement( operation,stmt ,entDef.getAttributeDefImpls(), retCols, retKeyCols, pMap, batchable);
                                         
          // execute the query
          int rowsProcessed = stmt.executeUpdate();
          // Under optimistic locking, a non-batched statement that matches no row throws
          // RowNotFoundException with the entity name and key. For example, an UPDATE whose WHERE
          // compares an old SAL of 100 returns 0 rows when SAL now holds another value.
          if (!batchable && optimisticCheck && rowsProcessed ==0)
            throw new RowNotFoundException(CSMessageBundle.class, "25057",
                                             new Object[] {entDef.getName(), thisEntity.getPrimaryKey()} );

          // The entity is marked as posted before any value is read back, so if loading or
          // notification fails later, shouldSkipDML still treats the entity as posted.
          thisEntity.setPostedToDB(true);
          if (JDBCInteract.mDoTrace)
            JDBCInteract.execute(stmt);

          // parallel arrays for old values of the attributes that really get refreshed
          int mappedCols = pMap.size();
          int index=0;
          int origIndex;
          // Both arrays are sized to the number of returned bind positions. Only attributes that
          // end up populated are recorded, so index can finish below mappedCols.
          int[] subsetIndexes  = new int[mappedCols];
          Object[] oldVals = new Object[mappedCols];
          // The key is captured before any returned value is stored, so it can be compared with
          // the key after the database has filled key columns.
          Key  originalPK = null;

          // Determine if there are values to retrieve
          boolean hasDerivedKey = retKeyCols != null && retKeyCols.length > 0;
          boolean hasRetVals = hasDerivedKey || ( retCols != null && retCols.length > 0);
          if (hasDerivedKey)
            originalPK = thisEntity.getPrimaryKey();

          // pMap contains a mapping between the bind location of the value and the attribute
          // whose value is returned there.

          if (pMap.size() > 0)
          {
            // HashMap iteration order is unspecified, so returned attributes are processed, and
            // recorded for notification, in no particular bind order.
            Iterator keyWalk = pMap.keySet().iterator();

            while (keyWalk.hasNext())
            {
              Integer ordinal = (Integer)keyWalk.next();
              AttributeDefImpl attr = (AttributeDefImpl)pMap.get( ordinal );
              origIndex = attr.getIndex();
              // oldVal is read before populateAttribute overwrites the slot; it is the value
              // reported as old in the change notification.
              Object oldVal = thisEntity.mData.get(origIndex);

              // Remember the current value as the original one unless the original is already
              // populated or the attribute is retrieved for this operation.

              if ( !thisEntity.mOrigData.isPopulated(origIndex) && 
                   !( operation == 1 && attr.isRetrievedOnInsert() ) &&
                   !( operation == 2 && attr.isRetrievedOnUpdate() )
                 )
              {
                  // Example: on an update, an attribute that is not retrieved-on-update, has no
                  // recorded original and holds 100 gets 100 as its original. bindWhereAttrValue
                  // prefers that original when it binds later comparisons.
                  thisEntity.mOrigData.set(origIndex, oldVal);
              }

              // The value the database put at this bind position, converted for the attribute,
              // becomes the entity's current value.
              thisEntity.populateAttribute(origIndex,
                                           attr.loadFromStatement(stmt, ordinal.intValue(), thisEntity.getDBTransaction()));

              // Record the populated attribute for change notification

              if ( thisEntity.isAttributePopulated(origIndex))
              {
                 subsetIndexes[index] = origIndex;
                 oldVals[index++] = oldVal;
              }
            }

          // The key check runs only inside this block, that is, only when at least one value came
          // back through a bind position.
          if (hasDerivedKey)
          {
            // A null original key, or one that differs from the key after population, moves the
            // entity's cache entry. Example: originalPK 10 and post-insert key 57 differ, so
            // replace re-registers the entity under 57, and an insert also fixes foreign keys in
            // new containees.
            if (originalPK == null || 
                ( originalPK != null && !originalPK.equals(thisEntity.getPrimaryKey())  ))
            {
              // The database filled in a key, so re-register the entity under the new key.

              batchCache.replace(thisEntity, originalPK);           

              // On an insert make sure that any containees are fixed for the new PK.
              if (operation == 1)
                thisEntity.refreshFKInNewContainees();
            }
          }

          // Dispatch the changes
          if (index == mappedCols)
          {
              // When every mapped attribute was recorded, the full arrays are passed as they are.
              thisEntity.notifyAttributesChanged(subsetIndexes, oldVals, false);
          }
          else
          {
            // The arrays are trimmed to the recorded count so unused slots are not reported.
            // Example: 3 mapped values with 2 populated gives index 2, so the first two entries of
            // each array are copied.
            int[] allsubsetIndexes  = new int[index];
            Object[] allOldVals = new Object[index];
            System.arraycopy( subsetIndexes, 0, allsubsetIndexes, 0, index);
            System.arraycopy( oldVals, 0, allOldVals, 0, index);

            thisEntity.notifyAttributesChanged(allsubsetIndexes, allOldVals, false);
          }
         }
          else if (hasRetVals)
            // No values returned so obviously have to refresh using SQL select
            thisEntity.internalRefreshSQL(operation, originalPK, retKeyCols, retCols);        

       } 
      }
        catch (SQLException e)
        {
          // Only SQLException is wrapped here; JboException types such as the RowNotFoundException
          // above leave the method unchanged.
          if (Diagnostic.isOn())
          {
            Diagnostic.println("SQL92SQLBuilderImpl.doEntityDML failed...");
            Diagnostic.println("X/Open SQL State is: " + e.getSQLState());
            Diagnostic.printStackTrace(e);
          }

          // Chained SQL errors only produce a diagnostic note; the first exception alone becomes
          // the cause of the DMLException.
          if (e.getNextException() != null)
          {
            if (Diagnostic.isOn())
              Diagnostic.println("more sqlerrors on stack");
          }
          // The DMLException carries the operation, the entity, its post handle and the SQL text,
          // with the SQLException as its cause.
          throw new DMLException(operation, thisEntity,thisEntity.getTransPostHandle(), sbuff.toString(),e);
        }
        finally
        {
          // The statement is created for each call, so it is closed on every path; close errors
          // are swallowed so they cannot replace an exception already in flight.
          if (stmt != null)
          {
            try
            {
              stmt.close();
              if (JDBCInteract.mDoTrace)
                JDBCInteract.closeStmt(stmt);
            }
            catch (SQLException ex)
            {
            }
          }
        }
      }




  /**
   * Entry point for the select used for fault-in and lock.
   */
  public void doEntitySelect(EntityImpl thisEntity, boolean lock)
  {
    // Reads one row by primary key, as a FAULT-IN select when lock is false and as a locking
    // select when true. Fetched values overwrite unchanged attributes and become the originals of
    // changed ones. Listeners are notified, and RowInconsistentException is thrown, only when
    // checkConsistency reports a mismatch.
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilderImpl Executing doSelect ... ("+lock+")");

      PreparedStatement stmt = null;
      EntityDefImpl entDef = thisEntity.getEntityDef();

      String objectName = entDef.getSource();
      AttributeDefImpl[] fields = entDef.getAttributeDefImpls();
      // The WHERE fields are the primary keys, so the text has one ? per key in key order, which
      // bindWhereClause below fills from position 1.
      AttributeDefImpl[] whereFields=  entDef.getPrimaryKeys();
      EntityCache batchCache = thisEntity.getEntityCache();
      DBTransactionImpl trans = thisEntity.getDBTransactionImpl();

      // locate an available prepared statement or allocate a new one.
      if (capabilityCanReuseLockStatements())
        stmt = batchCache.getPreparedSelectStatement(lock);
      else
	if (Diagnostic.isOn())
	  Diagnostic.println("Skipping attempt to reuse LOCK or FAULT-IN statement");
      

      // stmt is still null when statement reuse is off, or when the cache had no free statement
      // for this lock mode.
      if (stmt == null)
      {
        // No JDBC-ready statement found, generate a new one...
	if (Diagnostic.isOn())
	  Diagnostic.println("Generating new "+(lock?"LOCK":"FAULT-IN") + " statement");	

        // Build the select string
        StringBuffer select = new StringBuffer(100);
        // lock is passed as false, so no INTO list is produced; a LOCK select differs from a
        // FAULT-IN select only by the trailer.
        buildSelectString(select, objectName, fields, false);
        String sqlString = null;
        String sqlVariantLockTrailer = getSqlVariantLockTrailer();
	boolean lockTrailerIsAtEnd = getLockTrailerIsAtEnd();
	

        // With the trailer before the WHERE clause the text is SELECT cols FROM src trailer WHERE
        // pk=?; with it at the end it is SELECT cols FROM src WHERE pk=? trailer.
        if (lock && !lockTrailerIsAtEnd && sqlVariantLockTrailer !=null)
        {
	  select.append(" " + sqlVariantLockTrailer);
        }
	
	thisEntity.buildWhereClause( select, whereFields, null);

        if (lock && lockTrailerIsAtEnd && sqlVariantLockTrailer !=null)
        {
	  select.append(" " + sqlVariantLockTrailer);
        }
	
	sqlString = select.toString();

        if (Diagnostic.isOn())
          Diagnostic.println("Executing " + (lock?"LOCK":"FAULT-IN") + " "+"\""+sqlString+"\"");
	
        // The new statement is created through the entity cache and tagged with the lock flag; it
        // is handed back with freeStatement once the row has been read.
        stmt = batchCache.createPreparedStatement(sqlString, lock, 1);
      }
      else
      {
	if (Diagnostic.isOn())
	  Diagnostic.println("Reusing prepared " + (lock?"LOCK":"FAULT-IN") + " statement");
      }

     ResultSet rset = null;
     // The value 1 in isFault is passed as the first bind position, so primary key values bind
     // from position 1.
     int isFault = 1;

     try
     {
        // Parameters are cleared first because a reused statement can still hold the key values of
        // the entity it served last.
        stmt.clearParameters();

        // Bind the where clause
        bindWhereClause( thisEntity, stmt, null, isFault);

        if (Diagnostic.isOn())
        {
        }
        
	// execute the where clause
        rset = stmt.executeQuery();

        if (JDBCInteract.mDoTrace)
	  JDBCInteract.executeQuery(stmt);

        // A key that matches no row throws RowAlreadyDeletedException before any entity state is
        // changed.
        if (!rset.next())
        {
          throw new RowAlreadyDeletedException(true, entDef.getName(), thisEntity.getPrimaryKey());
        }

	// The entity is marked locked as soon as a row comes back, before the consistency check, so it
	// stays marked even when RowInconsistentException is thrown later.
	if (lock)
	  thisEntity.setLocked(true);


	AttributeDefImpl[] attrs = entDef.getAttributeDefImpls();
	// Fetched values are staged in a sparse array indexed by attribute index, so checkConsistency
	// can compare them with the entity before any value is applied.
	int attrCount = thisEntity.getAttributeCount();

        // Create a sparse array workspace for results
        SparseArray workspace =  new SparseArray(attrCount);

        // Note that positions are all 1 based
        int posWalk = 1;	  

        // iterate thru the attributes of the return set
        for (int i = 0; i < attrCount; i++)
        {
	  // kinds 0 and 1 are the fetched attributes
	  if (attrs[i].getAttributeKind() == 0 ||
	      attrs[i].getAttributeKind() == 1 )
          {
 	    // Result columns follow the kind 0 and 1 order that buildSelectString used, so posWalk
 	    // advances only for those kinds. Example: kinds [0, 2, 1] read columns 1 and 2 into
 	    // attributes 0 and 2.
 	    workspace.set(i, attrs[i].loadFromResultSet(rset, posWalk++,trans));
          }
        }

        // If any more rows
        if (rset.next())
          throw new TooManyObjectsException(entDef.getFullName(), thisEntity.getPrimaryKey());	

        // Free up the statement for future use (before checking consistency)
        batchCache.freeStatement(stmt);

        // Check consistency
        boolean consistent = true;
        // Consistency is checked for a lock, or for any post state other than 1; otherwise
        // consistent stays true and the fetched values are applied without notification.
        if (lock || (thisEntity.getPostState() != 1))        	
          consistent = thisEntity.checkConsistency( workspace, lock);

        // parallel arrays for old values
        int changeCount = 0;
        // Sized for the worst case, in which every attribute is refreshable, unchanged and
        // populated; changeCount tracks how many slots are used.
        int[] subsetIndexes = new int[attrCount];
        Object[] oldVals = new Object[attrCount];


        for (int i = 0; i < attrCount; i++)
        {

          // For any attribute which is refreshable
          if ((attrs[i].mKind == 0) ||
               (attrs[i].mKind == 1))
          {
	    // An unchanged attribute takes the database value as its current value; a locally changed
	    // one keeps its value and only gets a new original.
	    if (!thisEntity.isAttributeChanged(i))
            {
              // An old value is recorded only when the attribute was already populated, so values
              // loaded for the first time are not reported as changes.
              if (thisEntity.isAttributePopulated(i))
              {
                subsetIndexes[changeCount] = i;
                oldVals[changeCount++] = thisEntity.mData.get(i);
              }
	      
              thisEntity.populateAttribute(i, workspace.get(i));
            }            
	    else
            {              
	      // Locally changed attribute: only update the original (fetched) value.
              thisEntity.mOrigData.set(i, workspace.get(i));
            }
          }
        }

        // Listeners hear about refreshed values only when the row was inconsistent, and they are
        // notified before the exception is thrown.
        if (!consistent)
        {
          // changeCount equals attrCount only when every attribute was refreshable, unchanged and
          // populated; otherwise the arrays are trimmed to changeCount entries, as in doEntityDML.
          if (changeCount == attrCount)
            thisEntity.notifyAttributesChanged(subsetIndexes, oldVals, false);
          else 
          {            
            int[] allsubsetIndexes = new int[changeCount];
            Object[] allOldVals = new Object[changeCount];
            System.arraycopy( subsetIndexes, 0, allsubsetIndexes, 0, changeCount);
            System.arraycopy( oldVals, 0, allOldVals, 0, changeCount);            
            thisEntity.notifyAttributesChanged(allsubsetIndexes, allOldVals, false);
          }
          if (Diagnostic.isOn())
            Diagnostic.println("ERROR: RowInconsistency detected - throwing...");

          throw new RowInconsistentException(thisEntity.getPrimaryKey());
        }
      }
      catch (SQLException e)
      {
        if (Diagnostic.isOn())
        {
          Diagnostic.println("SQL failure in doSelect for "+(lock?"LOCK":"FAULT-IN")+"'" + e.getMessage() + "'");
          Diagnostic.println("SQLcode=" + e.getErrorCode());
        }

        // The statement goes back to the cache on a SQL failure too, and the error is wrapped in a
        // DMLException naming the entity definition.
        batchCache.freeStatement(stmt);
        throw new DMLException(CSMessageBundle.class, thisEntity,
                               thisEntity.getTransPostHandle(), "26080", new Object[]
                               {
                               entDef.getName()
                               }, e);
      }
      catch (Exception e)
      {
         if (Diagnostic.isOn())
         {
         }

         // Any JboException raised in the try is rethrown unchanged after the statement is freed;
         // any other exception becomes a DMLException.
         batchCache.freeStatement(stmt);

          if (e instanceof JboException)
            throw (JboException)e;
	  
          if (Diagnostic.isOn())
          {
            Diagnostic.println("SQL92SQLBuilderImpl.doEntitySelect failed...");
            Diagnostic.printStackTrace(e);
          }
	  
          throw new DMLException(CSMessageBundle.class, thisEntity,
                               thisEntity.getTransPostHandle(), "26080", new Object[]
                               {
                               entDef.getName()
                               }, e);         
      }
      finally
      {
        // Only the result set is closed here; the statement belongs to the entity cache and is
        // handed back through freeStatement.
        if (rset != null)
        {
          try
          {
            rset.close();
          }
          catch (SQLException e)
          {
          }
        }
      }
    }

  /*
   * Savepoints are not supported by this builder; the calls are ignored.
   */

  public void setSavepoint(Connection con, String name) throws SQLException
  {
    // The connection is not touched by any of the three savepoint methods; each one only writes a
    // diagnostic line.
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilder: " + "setSavepoint '"+name+"' ignored");
  }

  public void rollbackToSavepoint(Connection con, String name) throws SQLException
  {
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilder: " + "rollbackToSavepoint '"+name+"' ignored");
  }

  public void releaseSavepoint(Connection con, String name) throws SQLException
  {
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilder: " + "releaseSavepoint '"+name+"' ignored");
  }





/* ***************************************************************
 *         T Y P E   C O N V E R S I O N   A P I S               *
 * ****************************************************************
 * The following methods take care of converting JDBC types to Java.
 * **************************************************************** 
 */

  public boolean isNumericType(int type)
  {    
    // Delegates to the shared JboTypeMap, whose entries are loaded by populateJboTypeMapEntries.
    return JboTypeMap.isNumericType(type);
  }
  
  public boolean isStreamType(int type)
  {
    // The base builder treats no JDBC type as a stream type.
    return false;
  }

  public boolean isCharType(int type)
  {    
    return JboTypeMap.isCharType(type);
  }
  
  /**
   * Populates the JboTypeMap entries, from the configured SQL type map
   * property if set, otherwise from this brand's type map.
   */
  public void populateJboTypeMapEntries()
  {    
    // A non-empty configured SQL type map property takes precedence; when it is unset or empty,
    // this brand's getTypeMapName is used.
    String driverClassName = PropertyMetadata.PN_SQLTYPEMAP.getProperty();

    if (driverClassName!=null && driverClassName.length()>0)
      JboTypeMap.populateEntries(driverClassName);
    else
      JboTypeMap.populateEntries(getTypeMapName());
  }

  /**
   * Reads one column as a generic object and converts it to the attribute's Java type through
   * TypeFactory; columnType and trans are not consulted. A JboException is rethrown unchanged, and
   * any other failure becomes an AttributeLoadException with the position, the type and whether a
   * type factory was given.
   */
  public Object doLoadFromResultSet(Object paramfactoryref, Object param2factoryref, Class type, byte columnType, ResultSet statement, int position,
                                  DBTransactionImpl trans)
  {
    Object returnVal = null;

    if (Diagnostic.isOn())
    {
    }

    try
    {
      if (Diagnostic.isOn())
      {
      }

      Object dbValue = statement.getObject(position);  

      // Forcing null after wasNull means TypeFactory receives null for any SQL NULL, whatever
      // object getObject returned.
      if (statement.wasNull())
      {
        dbValue = null;
      }

      returnVal = TypeFactory.getInstance(type, dbValue);

      if (returnVal instanceof BlobDomainInterface)
      {

        if (Diagnostic.isOn())
        {
        }
      }

      if (Diagnostic.isOn())
      {
      }

      return returnVal;

    }
    catch (JboException jex)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadFromResultSet failed (" + position + ")");
      }

      throw jex;
    }
    catch (Exception e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadFromResultSet failed (" + position + ")");
      }

      throw new AttributeLoadException(position, type, paramfactoryref != null, e);
    }
  }

  /**
   * Loads the values of the attributes starting at firstDef from consecutive
   * result set columns starting at position.
   */
  public Object[] doLoadBulkFromResultSet(AttributeDefImpl[] defs, int firstDef, ResultSet statement, int position,
                                        DBTransactionImpl trans)
  {
    if (Diagnostic.isOn())
    {
    }

    Class type = null;
    Object factoryref = null;

    try
    {
      // The result holds one entry per def from firstDef to the end, read from consecutive
      // columns. Example: 5 defs, firstDef 2 and position 4 read defs 2, 3 and 4 from columns 4, 5
      // and 6 into a 3-element array; firstDef equal to defs.length gives an empty array.
      Object[] returnVal = new Object[defs.length - firstDef];
      int next = 0;

      while (firstDef < defs.length)
      {
        AttributeDefImpl def = defs[firstDef];

        // Remember the current metadata for the error message in the catch blocks.
        type = def.getJavaType();
        factoryref = def.getTypeFactory();

        returnVal[next] = doLoadFromResultSet(def.getTypeFactory(), def.getElemFactory(), type, def.getAttrLoad(), statement, position++,trans);
        firstDef++;
        next++;
      }

      if (Diagnostic.isOn())
      {
      }
      
      return returnVal;
    }
    catch (JboException jex)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadBulkFromResultSet failed (" + position + ")");
      }
      
      throw jex;
    }
    catch (Exception e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadBulkFromResultSet failed (" + position + ")");
      }

      throw new AttributeLoadException(position, type, factoryref != null, e);
    }
  }


  /**
   * Load a field from a previously executed callable statement.
   */
  public Object doLoadFromStatement(Object factoryref, Object param2factoryref, Class type, PreparedStatement statement, int position, 
                                    Transaction trans)
  {
    Object returnVal = null;
    // The cast sits outside the try, so a statement that is not callable throws ClassCastException
    // without being wrapped in AttributeLoadException.
    CallableStatement sstate = (CallableStatement)statement;

    if (Diagnostic.isOn())
    {
    }

    try
    {
      if (Diagnostic.isOn())
      {
      }

      // Unlike doLoadFromResultSet, this method has no wasNull check; the object from getObject
      // goes straight to TypeFactory.
      Object dbval = sstate.getObject(position);
      returnVal = TypeFactory.getInstance(type, dbval);

      if (returnVal instanceof BlobDomainInterface)
      {
        if (Diagnostic.isOn())
        {
        }
      }

      if (Diagnostic.isOn())
      {
      }

      return returnVal;
    }
    catch (JboException jex)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadFromStatement failed (" + position + ")");
      }

      throw jex;
    }
    catch (Exception e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("LoadFromStatement failed (" + position + ")");
      }

      throw new AttributeLoadException(position, type, factoryref != null, e);
    }
  }


  public boolean compareFetchedValue(EntityImpl currentEntity, AttributeDefImpl def,
                                                   Object oldValue, Object newValue)
  {
    // The entity and attribute definition are ignored; old and new fetched values are compared
    // with the entity's generic value comparison.
    return EntityImpl.compareAttrVals(oldValue, newValue);
  }

/* **************************************************************
 * *          S T A R T   D M L   S U P P O R T                 *                
 * ***************************************************************
 */

  /**
   * Not supported by this builder; always throws.
   */
  public Object generatePKBasedRef(EntityImpl instance)
  {
    //--Any entity using a PK-based REF needs a vendor-specific
    //--SQLBuilder with a method to generate the REF attribute.
    throw new DMLException(CSMessageBundle.class, instance, instance.getTransPostHandle(),
                           "26046", new Object[]
                           {
                           instance.getEntityDef().getName()
                           }, null);
  }

  /**
   * Not supported by this builder; always throws.
   */
  public Object[] generateRefAndOID(EntityImpl instance)
  {
    throw new DMLException(CSMessageBundle.class, instance, instance.getTransPostHandle(), "26043",
                           new Object[]{instance.getEntityDef().getName()},null);
  }


  public Object generateRowID(EntityImpl instance)
  {
    return new Long(Math.round(Math.random() * 1000000));
  }

/* ****************************************************************
 * *    U T I L I T Y   A P I S   F O R   D M L  S   F O L L O W *  
 * **************************************************************** 
 */

  /*
   * subclasses can override this method to return true if their driver needs identifiers 
   * to be quoted
   */
  protected boolean needsQuotedTableName( String name ) 
  {
    // By default no name is quoted, so checkTableNameForQuotes returns every name unchanged.
    return false;
  }

  protected String getQuotationMarkLeft ()  
  {
    // Both marks default to the double quote; a subclass can override either side on its own.
    return "\"";

  }
  
  protected String getQuotationMarkRight ()  
  {
    return "\"";
  }

  /* 
   * Checks if the name needs to be quoted and quotes it using the quote characters
   * obtained by the implemented methods
   * Returns the quoted name if the name needed to be quoted otherwise returns the
   * original name
   */
  public String checkTableNameForQuotes (String name)
  {
    String checkedName = name ;

    if (needsQuotedTableName(name))
    {
      String quoteLeft = getQuotationMarkLeft();
      String quoteRight = getQuotationMarkRight();

      // Example: with quoting on and the default marks, emp becomes "emp".
      checkedName = quoteLeft+name+quoteRight;
    }

    return checkedName ;

  }

  public Vector getTableList(Connection connection, 
                             String sysUsername, 
                             String owner,
                             boolean tables,
                             boolean aliases,
                             boolean views,
                             boolean snapshots) throws Exception
  {
    return JboEnvUtil.convertArrayListToVector(getTables(connection,sysUsername,owner,tables,aliases,views,snapshots));
  }
  
  
  protected String[] convertFlags(boolean tables,boolean aliases,boolean views,boolean snapshots)
  {
    // Two passes: the first counts the set flags to size the array exactly, and the second fills
    // it in the fixed order TABLE, ALIAS, VIEW, SNAPSHOT. Example: tables and views set gives
    // [TABLE, VIEW], and no flags gives an empty array.
    int count = 0;
    
    if (tables) count++;
    if (aliases) count++;
    if (views) count++;
    if (snapshots) count++;
    
    String[] found = new String[count];
    
    int pos = 0;
    if (tables)
      found[pos++]="TABLE";
    if (aliases)
      found[pos++]="ALIAS";
    if (views)
      found[pos++]="VIEW";
    if (snapshots)
      found[pos++]="SNAPSHOT";
    
    return found;
  }  
  
  public ArrayList getTables(
          Connection connection,
          String username, String owner,
          boolean tables, boolean aliases,
          boolean views, boolean snapshots)
    throws Exception
  {

    ArrayList tlist = new ArrayList();

    try
    {
      DatabaseMetaData dbmed = connection.getMetaData();
      // A null catalog means the catalog does not narrow the JDBC search, and the pattern %
      // matches every table name.
      String catalog = null;
      String schemaPattern = owner;
      String tableNamePattern = "%";

      // Derive the types array
      String[] types = convertFlags(tables,aliases,views,snapshots);

      // Determine if we have schemas or not
      if (!dbmed.supportsSchemasInTableDefinitions() || owner == null || owner.length()==0)
      {
        if (Diagnostic.isOn())
          Diagnostic.println("Ignoring database schema for this query");

        // A null schema pattern likewise drops the schema from the search, so tables from all
        // schemas the driver reports are listed.
        schemaPattern = null;
      }
      
      // The catalog separator reported by the driver is used to join schema and table names, and
      // it falls back to a dot when the driver reports none.
      String schemaSeparator = dbmed.getCatalogSeparator();
      if (schemaSeparator==null || schemaSeparator.length()==0)
        schemaSeparator = ".";

      if (Diagnostic.isOn())
      {
        String query = "JDBC getTables('"+catalog+"','"+schemaPattern+"','"+tableNamePattern+"','"
                            + (tables?"TABLE ":" ")
                            + (aliases?"ALIAS ":" ")
                            + (views?"VIEW ":" ")
                            + (snapshots?"SNAP ":" ")
                            +"')";
        Diagnostic.println( query );
      }

      ResultSet schemaTables = dbmed.getTables(catalog, 
                                               schemaPattern,
                                               tableNamePattern,
                                               types
                                              );

      while (schemaTables.next())
      {
        String schema = null;
        try
        {
          // A failure to read TABLE_SCHEM is treated as no schema, which leaves the table name
          // unqualified.
          schema = schemaTables.getString("TABLE_SCHEM");
        }
        catch (SQLException sex)
        {
          schema = null;
        }
        
        String table = schemaTables.getString("TABLE_NAME");
        // Tables in the connecting user's own schema keep their bare name and all others are
        // qualified. Example: as user SCOTT, SCOTT.EMP is listed as EMP and a table JOBS in HR as
        // HR.JOBS.
        if (dbmed.supportsSchemasInTableDefinitions() && 
            schema != null && !username.equals(schema))
        {
          table = schema+schemaSeparator+table;
        }
          tlist.add(table);
      }
    }
    catch (Exception e)
    {
      // Any failure, including one from getMetaData, is only logged, and the tables collected so
      // far are returned, so the result may be partial or empty instead of an exception.
      if (Diagnostic.isOn())
        Diagnostic.printStackTrace(e);
    }
    return tlist;
  }

  public Vector getSchemaList(Connection connection) throws Exception
  {
    return JboEnvUtil.convertArrayListToVector(getSchemas(connection));
  }

  public ArrayList getSchemas(Connection connection) throws Exception
  {
    ArrayList slist = new ArrayList();

    // A null connection, or a database without schema support in table definitions, yields an
    // empty list.
    if (connection != null)
    {
      DatabaseMetaData dbmed = connection.getMetaData();
      if (dbmed.supportsSchemasInTableDefinitions())
      {
        ResultSet schemas = dbmed.getSchemas();
        while (schemas.next())
        {
          slist.add(schemas.getString(1));
        }
        schemas.close();
        return slist;
      }

      if (Diagnostic.isOn())
        Diagnostic.println("WARNING: database doesn't use schemas");
    }
    return slist;
  }

  protected String getWarningText(String text)
  {
    return "WARNING: SQLBuilder '" + getDbType() + "' " + text;
  }

  /**
   * Get an ordered list of the constraints on the table.
   */
  public Vector getConstraints(
          Connection connection,
          String catalog, String schema,
          String tableName) throws SQLException
  {
    return JboEnvUtil.convertArrayListToVector(getConstraintsList(connection, catalog, schema, tableName));
  }
  
  /**
   * Get an ordered list of the constraints on the table: primary keys and
   * imported foreign keys, falling back to the best row identifier if the
   * metadata query fails.
   */
  public ArrayList getConstraintsList(
          Connection connection,
          String catalog, String schema,
          String tableName) throws SQLException
  {
    String accessSchema = null;
    String baseTable = null;

    ArrayList list = new ArrayList();
    
      // Strip any schema information out of the database tableName
      int location = tableName.indexOf( "." );

      // A dotted name overrides the schema argument, and only the first dot counts. Example:
      // HR.EMPLOYEES gives schema HR and table EMPLOYEES, while EMPLOYEES alone keeps the schema
      // that was passed in.
      if (location == -1)
      {
        accessSchema = schema;
        baseTable = tableName;
      }
      else
      {
        accessSchema = tableName.substring( 0, location );
        baseTable = tableName.substring( location + 1 );
      }

      DatabaseMetaData dbmd = connection.getMetaData();

      Object[] oneTuple = null;
      ResultSet results = null;
      try
      {
        results = dbmd.getPrimaryKeys(catalog, accessSchema, baseTable);
        while (results.next())
        {
          // Each constraint column becomes a 14-slot tuple. From the JDBC getPrimaryKeys layout,
          // slot 0 takes TABLE_SCHEM, slot 3 TABLE_NAME, slot 10 COLUMN_NAME, slot 11 KEY_SEQ and
          // slot 1 PK_NAME, and slot 2 is set to P; the other slots hold fixed values.
          oneTuple = new Object[14];
          oneTuple[0] = trimOrNull(results.getString(2));
          oneTuple[3] = results.getString(3).trim();
          oneTuple[10] = results.getString(4).trim();
          oneTuple[11] = new Integer(results.getInt(5));
          oneTuple[1] = trimOrNull(results.getString(6));
          oneTuple[2] = "P";                 // primary key
          oneTuple[4] = "";
          oneTuple[5] = new Integer(0);
          oneTuple[6] = new Integer(1);
          oneTuple[7] = new Integer(2);
          oneTuple[8] = new Integer(0);
          oneTuple[9] = new Integer(1);
          oneTuple[12] = "";
          oneTuple[13] = "";
          list.add(oneTuple);
          dumpConstraint(oneTuple);
          if (Diagnostic.isOn())
          {

          }
        }

        results.close();

        // Imported keys are the foreign keys of this table and are read in the JDBC
        // getImportedKeys column order; their tuples are appended after the primary key tuples,
        // with R in slot 2.
        results = dbmd.getImportedKeys( catalog, accessSchema, baseTable);
        while (results.next())
        {
          oneTuple = new Object[14];
          oneTuple[0] = results.getString(2);   // primary-key-owner
          oneTuple[13] = results.getString(6);  // primary-key-name
          oneTuple[3] = results.getString(7);   // foreign-key-table-name
          oneTuple[10] = results.getString(8);  // foreign-key-column-name
          oneTuple[11] = new Integer(results.getInt(9));    // position in key
          // Column 11 is DELETE_RULE; only importedKeyCascade gives 1 in slot 5, and every other
          // rule gives 0.
          int cascade = results.getInt(11);
          int deleteCascade = ( cascade == DatabaseMetaData.importedKeyCascade )? 1 : 0;
          oneTuple[5] = new Integer(deleteCascade);       // cascadingAction    
          oneTuple[1] = results.getString(12);  // foreign key name
          // In the JDBC layout column 13 is PK_NAME, stored here in slot 12.
          oneTuple[12] = results.getString(13);
          // Column 14 is DEFERRABILITY: not deferrable puts 2 in slot 7, initially deferred puts 1
          // in slot 8, and initially immediate leaves 0 in both.
          int deferrability = results.getInt(14);
          int deferred = (deferrability == DatabaseMetaData.importedKeyNotDeferrable) ? 2 : 0;
          int initiallyDeferred = (deferrability == DatabaseMetaData.importedKeyInitiallyDeferred) ? 1 : 0;
          
          oneTuple[2] = "R";                    // foreign key
          oneTuple[4] = null;          
          oneTuple[6] = new Integer(1);
          oneTuple[7] = new Integer(deferred);
          oneTuple[8] = new Integer(initiallyDeferred);
          oneTuple[9] = new Integer(1);
          list.add( oneTuple );
          dumpConstraint(oneTuple);
          if (Diagnostic.isOn())
          {            
          }
        }

        results.close();
      }
      catch(SQLException e)
      {
        // Any SQLException from either metadata query, even after some tuples were added, switches
        // to getBestRowIdentifier. Tuples already in the list are kept, and an exception from the
        // fallback leaves the method.
        if (Diagnostic.isOn())
        {
          Diagnostic.println("SQL-92 Metadata query failed: trying getBestRowIdentifier ...");                                           
	  Diagnostic.println( e.getMessage() ); 
        }
        
        // The fallback passes null catalog and schema; column 1 of each row (SCOPE) goes into slot
        // 11 and column 2 (COLUMN_NAME) into slot 10.
        results = dbmd.getBestRowIdentifier(null, null, baseTable, 0, false );
        while (results.next())
        {
          oneTuple = new Object[14];          
          oneTuple[11] = new Integer(results.getInt(1));          
          oneTuple[10] = results.getString(2);                 
          oneTuple[0] = accessSchema;
          oneTuple[3] = baseTable;
          // A key name is made up from the table and slot 11. Example: table EMP with slot 11
          // holding 2 gives EMPpk2.
          oneTuple[1] = baseTable + "pk" + (oneTuple[11]).toString();
          oneTuple[2] = "P";                 // primary key
          oneTuple[4] = "";
          oneTuple[5] = new Integer(0);
          oneTuple[6] = new Integer(1);
          oneTuple[7] = new Integer(2);
          oneTuple[8] = new Integer(0);
          oneTuple[9] = new Integer(1);
          oneTuple[12] = "";
          oneTuple[13] = "";
          list.add( oneTuple );
          dumpConstraint(oneTuple);
          if (Diagnostic.isOn())
          {
          }
        }
        results.close();
      }

      if (Diagnostic.isOn())
        Diagnostic.println("SQL-92: found "+list.size()+" constraints for table: '"+baseTable+"'");    
      
      return list;
  }

  private static String trimOrNull(String s)
  {
    return s == null ? null : s.trim();
  }

  /**
   * Get the name of the base table that this object (table or view) references.
   * Returns the passed table.
   */
  public String getBaseTable(Connection connection, String user, String table) throws SQLException
  {
    return table;
  }

  
  // DataSource lookup
  public DataSource lookupDataSource(String context, String jndiDataSource, String dataSourceProtocol, String expectedExtraHubProtocol)
     throws JboException
  {
    // do not know default naming convention
    throw(new JboException(CommonMessageBundle.class, "33006", new Object[]{expectedExtraHubProtocol}));      
  }

  public boolean isDataSourceJTABased(DataSource dataSource)
  {    
    return false;
  }

  public boolean supportsRowNumQuery()
  {
    return false;
  }

  public void doRefreshSQL(EntityImpl thisEntity, int operation, AttributeDefImpl[] updateRetrieveAttrs,
                         AttributeDefImpl updateRetrieve2Attrs[])
  {
    // Runs a single-row select built by the entity's buildRefreshSQL and copies result columns 1
    // to n into updateRetrieveAttrs in array order. The WHERE attributes that buildRefreshSQL
    // returns are bound from position 1.
    if (Diagnostic.isOn())
      Diagnostic.println("BaseSQLBuilder.doRefreshSQL, Executing Select for Refresh-on-insert or update attributes");  
    
    EntityDefImpl entDef = thisEntity.getEntityDef();
    EntityCache entityCache= thisEntity.getEntityCache();
    DBTransactionImpl trans = thisEntity.getDBTransactionImpl();
    
    // The result set must hold one column per updateRetrieveAttrs entry, in array order; count
    // sizes the workspace and every loop below.
    int count = updateRetrieveAttrs.length;
    int attrIndex;
    
    PreparedStatement stmt = null;
    StringBuffer sbuff = new StringBuffer(200);
    
    // Build refresh SQL returns an array of attrdefs in the where clause
    AttributeDefImpl[] appendVals =
    thisEntity.buildRefreshSQL(sbuff, operation,  updateRetrieveAttrs, updateRetrieve2Attrs, false);
    
    if (Diagnostic.isOn()) {
      Diagnostic.println("Executing Refresh SQL..."+sbuff);
    }

    // This statement is created for one use and closed through the transaction in the finally,
    // unlike the cached lock and fault-in statements.
    stmt = entityCache.createRefreshPreparedStatement(sbuff.toString());
    ResultSet rset = null;    

    try
    {    
      // bind the where clause attributes
      bindWhereClause(thisEntity, stmt, appendVals, null, 1 );
      
      if (Diagnostic.isOn())
      {
      }
      
      rset = stmt.executeQuery();
      
      if (JDBCInteract.mDoTrace)
        JDBCInteract.executeQuery(stmt);
      
      // Both zero rows and more than one row are errors, and each throws before any attribute is
      // changed.
      if (!rset.next())
      {
        throw new RowAlreadyDeletedException(true, entDef.getName(), thisEntity.getPrimaryKey());
      }
      
      
      // Create a sparse array workspace for results
      SparseArray workspace =  new SparseArray(count);
      
      int posWalk = 1;      
      for (int i = 0; i < count; i++)
      {        
        workspace.set(i, updateRetrieveAttrs[i].loadFromResultSet(rset, posWalk++,trans));
      }
      
      // If any more rows
      if (rset.next())
        throw new TooManyObjectsException(entDef.getFullName(), thisEntity.getPrimaryKey());
      

      for (int i = 0; i < count; i++)
      {
        // Every fetched value is stored before the notification arrays are built.
        thisEntity.populateAttribute(updateRetrieveAttrs[i].getIndex(), workspace.get(i));
      }
      
      int[] allsubsetIndexes = new int[count];
      Object[] allOldVals = new Object[count];
      
      for (int i = 0; i < count; i++)
      {
        attrIndex = updateRetrieveAttrs[i].getIndex();
        allsubsetIndexes[i] = attrIndex;
        // The old values sent to listeners are read from mOrigData, not from the current values
        // that populateAttribute just replaced.
        allOldVals[i] = thisEntity.mOrigData.get(attrIndex);
      }
      thisEntity.notifyAttributesChanged(allsubsetIndexes, allOldVals, false);
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("SQL failure in doRefreshSQL - '" + e.getMessage() + "'");
        Diagnostic.println("SQLcode=" + e.getErrorCode());
      }			
    throw new DMLException(CSMessageBundle.class, thisEntity,
				thisEntity.getTransPostHandle(), "26080", new Object[]
				{
					entDef.getName()
				}, e);
    }
    catch (Exception e)
    {

      if (Diagnostic.isOn())
        Diagnostic.println("General failure in select : " + e.getMessage());

      if (e instanceof JboException)
        throw (JboException)e;

      if (Diagnostic.isOn())
      {
        Diagnostic.println("EntityImpl.doRefreshSQL failed...");
        Diagnostic.printStackTrace(e);
      }
      throw new DMLException(CSMessageBundle.class, thisEntity,
              thisEntity.getTransPostHandle(), "26080", new Object[]
              {
              entDef.getName()
              }, e);
    }
    finally
    {      
      if (rset != null)
      {
        try
        {
          rset.close();
        }
        catch (SQLException e)
        {
        }
      }
      
      if ( stmt != null )
      {
        try{
          if (Diagnostic.isOn())
            Diagnostic.println("Close prepared statement for refresh SQL");
          // Closing goes through the transaction, and any exception from it is swallowed so it
          // cannot hide the outcome of the select.
          trans.closeStatement(stmt,true);
        }
        catch(Exception x){}
      }
      
    }
  } 

  
  protected boolean getSupportsAliasInUpdateStatements()
  {
    // When true, buildUpdateStatement writes UPDATE src alias SET; when false, the alias is left
    // out.
    return true;
  }

  public StringBuffer buildUpdateStatement(EntityImpl thisEntity,  AttributeDefImpl[] updateAttrs,
			 AttributeDefImpl[] retrieveOnUpdateAttrs,
			 AttributeDefImpl[] toBeRetrievedKeys, boolean printNulls)
  {
    EntityDefImpl entDef = thisEntity.getEntityDef(); 
    String srcName = entDef.mSource;
    String aliasName = entDef.getAliasName();
    AttributeDefImpl[] writeBackFields = entDef.mPrimaryKeys;
      
    DBTransactionImpl trans = thisEntity.getDBTransactionImpl();
    // locking mode 3 is optimistic locking
    boolean locking =  trans.getLockingMode()  == 3;
    boolean first = true;
    StringBuffer sbuff = new StringBuffer(100);  
    boolean honorChangeFlags = false;
    // Optimistic locking or update-changed-columns limits SET to changed attributes; otherwise
    // every populated column is written. Example: with A and B populated and only B changed,
    // locking gives SET B=? and no locking gives SET A=?,B=?.
    if (locking || entDef.isUpdateChangedColumns())
      honorChangeFlags = true;

    sbuff.append("UPDATE ").append(srcName);
   
    if (getSupportsAliasInUpdateStatements())
      sbuff.append(" ").append(aliasName);
    
    sbuff.append(" SET ");

    for (int i=0; i  < updateAttrs.length; i++) 
    {           
      AttributeDefImpl targetDef = updateAttrs[i];
 
      // Only kind 0 attributes other than the ROWID column are written; bindUpdateStatement
      // applies the same test, so the values line up with the ? marks.
      if (targetDef.getAttributeKind() == 0 &&
          !targetDef.getColumnName().equals(ORACLE_ROWID_COLUMN) )
      {
        int index = targetDef.getIndex();
        if ((honorChangeFlags && thisEntity.isAttributeChanged(index)) ||
            (!honorChangeFlags && (thisEntity.isAttributePopulated(index))))
        {
          if (first)
            first = false;
          else
            sbuff.append(",");
          
          sbuff.append(targetDef.getColumnName()).append("=?");
        }
      }
    }
    
    if (first) // No updates
      return null;
    
    // Key predicates follow the SET list. getROWID returns null in the base builder, so no ROWID
    // value is passed.
    thisEntity.buildWhereClause( sbuff, writeBackFields, getROWID(thisEntity));
    
    // The old-value predicates added here are bound after the keys by bindOptUpdateWhereClause.
    if (locking)
      buildOptUpdateWhereClause(thisEntity, sbuff, updateAttrs);    
    
    return sbuff;
  }

  public StringBuffer buildInsertStatement(EntityImpl thisEntity,  
                                            AttributeDefImpl[] insertableFields,
                                            AttributeDefImpl[] retrieveOnInsertAttrs,
                                            AttributeDefImpl[] toBeRetrievedKeys,
                                            boolean printNulls)
  {    
    
    EntityDefImpl entDef = thisEntity.getEntityDef(); 
    String srcName = entDef.mSource;
    String aliasName = entDef.getAliasName();
    AttributeDefImpl[] writeBackFields = entDef.mPrimaryKeys;
    
    
    boolean honorChangeFlags = false;
    boolean first = true;
    StringBuffer sbuff = new StringBuffer(100);      
    StringBuffer values = new StringBuffer(100);      
    
    // Unlike the update builder, the locking mode plays no part here: only update-changed-columns
    // limits the column list to changed attributes.
    if (entDef.isUpdateChangedColumns())
      honorChangeFlags = true;

    sbuff.append("INSERT INTO ").append(srcName).append("(");
    
    for (int i=0; i < insertableFields.length; i++) 
    {

      AttributeDefImpl targetDef = insertableFields[i];
      
      if (targetDef.getAttributeKind() == 0 &&
          !targetDef.getColumnName().equals(ORACLE_ROWID_COLUMN) )
      {
        int index = targetDef.getIndex();
        
        if ((honorChangeFlags && thisEntity.isAttributeChanged(index)) ||
            (!honorChangeFlags && (thisEntity.isAttributePopulated(index))))
        {
          if (first)
          {
            first = false;
            // The column list and the VALUES placeholders grow together, so their counts always
            // match. Example: qualifying columns A and C give INSERT INTO T(A,C) VALUES (?,?).
            values.append("?");
          }
          else
          {
            sbuff.append(",");
            values.append(",?");
          }            
          
          sbuff.append(targetDef.getColumnName());
        }
      }
    }
    
    // When no column qualifies, InvalidOperException is thrown instead of producing INSERT INTO
    // T() VALUES ().
    if (first) // No columns to insert
      throw new InvalidOperException(CSMessageBundle.class, "26018", new Object[]{entDef.getName()});

    sbuff.append(") VALUES (").append(values.toString()).append(")");

    // Requested keys and retrieved columns only produce warnings; the statement text carries no
    // RETURNING clause.
    if (toBeRetrievedKeys != null && toBeRetrievedKeys.length > 0)
    {
      if (Diagnostic.isOn())
        Diagnostic.println("Warning: BaseSQLBuilder does not support RETURNING (key-cols) clause....");
    }
    if (retrieveOnInsertAttrs!= null && retrieveOnInsertAttrs.length != 0)
    {    
      if (Diagnostic.isOn())
        Diagnostic.println("Warning: BaseSQLBuilder does not support RETURNING (cols) clause....");
    }
  
    return sbuff;
    
  }

  public StringBuffer buildDeleteStatement(EntityImpl thisEntity)
  {    
    EntityDefImpl entDef = thisEntity.getEntityDef(); 
    String srcName = entDef.mSource;
    String aliasName = entDef.getAliasName();
    AttributeDefImpl[] writeBackFields = entDef.mPrimaryKeys;
    StringBuffer sql = new StringBuffer(100);
      
    // No alias is written for DELETE, whatever getSupportsAliasInUpdateStatements returns.
    sql.append("DELETE FROM ").append(srcName);
    
    thisEntity.buildWhereClause( sql, writeBackFields, getROWID(thisEntity));
    // Under optimistic locking every attribute def is passed, so without a change indicator all
    // populated non-key attributes are compared.
    if (thisEntity.getDBTransactionImpl().getLockingMode() == 3)
      buildOptUpdateWhereClause(thisEntity, sql, entDef.getAttributeDefImpls());
      
    return sql;
    
  }

    /**
     * Build a row specific select statement based on the fields of the entity.
     */
  public void buildSelectString(DBTransactionImpl trans, StringBuffer buff,
                                String table,
                                String alias,
                                AttributeDefImpl[] fields,
                                boolean lock, int index )
  {
    // The transaction, alias and index arguments are not used; only table, fields and lock reach
    // the protected overload.
    buildSelectString(buff, table, fields, lock);
  }
  
  
    /**
     * Build a row specific select statement based on the fields of the entity.
     */
  protected void buildSelectString(StringBuffer buff,
                                 String objectName,
                                 AttributeDefImpl[] fields,
                                 boolean lock)
  {
    buff.append("SELECT ");

    boolean first = true;
    for (int i = 0; i < fields.length; i++)
    {
      // Only kinds 0 and 1 are selected, the same filter doEntitySelect uses to assign result
      // positions. Example: columns A and B of kinds 0 and 1 give SELECT A, B FROM T.
      if (fields[i].getAttributeKind() == 0 ||
          fields[i].getAttributeKind() == 1)
      {
        if (!first)
        {
          buff.append(", ");
        }
        first = false;
        buff.append(fields[i].getColumnName());
      }
    }

    // With lock true, an INTO list with one ? per selected column follows the columns, for example
    // SELECT A, B INTO ?, ? FROM T.
    if (lock)
    {
      // SQL-92 Select INTO fragment
      buff.append(" INTO ");

      first = true;
      for (int i = 0; i < fields.length; i++)
      {
        if (fields[i].getAttributeKind() == 0 ||
            fields[i].getAttributeKind() == 1)
        {
          if (!first)
          {
            buff.append(", ");
          }
          first = false;
          buff.append("?");
        }
      }
    }

    buff.append(" FROM ").append(objectName);

    if (Diagnostic.isOn())
      Diagnostic.println("Built select: '"+buff.toString()+"'");
    
  }
  protected static void dumpConstraint(Object[] oneTuple)
  {
    if (true)
      return;

    StringBuffer sb = new StringBuffer(100);
    for (int i =0; i < 5; i++)
    {
      String val = "X";
      if (oneTuple[i] != null)
        val =  oneTuple[i].toString();
      sb.append( i + "-" + val + " " );
    }
    sb.setLength(0);
    for (int i =5; i < oneTuple.length; i++)
    {
      String val = "X";
      if (oneTuple[i] != null)
        val =  oneTuple[i].toString();
      sb.append( i + "-" + val + " " );
    }
  }
  
  protected Object getROWID(EntityImpl entity)
  {
    // Returning null means this class's buildWhereClause adds no ROWID=? term for values obtained
    // here.
    return null;
  }
  
  public void buildWhereClause(EntityImpl entity, StringBuffer strbuf, 
                               AttributeDefImpl[] whereFields, Object synthParm)
  {
    boolean firstField = true;

    // The text comes out as WHERE [ROWID=? AND] key1=? AND key2=?, in array order. Example: keys
    // DEPTNO and EMPNO with no synthParm give WHERE DEPTNO=? AND EMPNO=?.
    strbuf.append(" WHERE ");
    if (synthParm != null)
    {
       strbuf.append(ORACLE_ROWID_COLUMN).append("=?");
       firstField = false;
    }
    
    for (int i=0; i < whereFields.length; i++)
     {

      if (!firstField)
        strbuf.append(" AND ");

      // An unpopulated key throws a JboException naming Entity.attribute, instead of writing a
      // predicate that has no value to bind.
      if (entity.isAttributePopulated(whereFields[i].getIndex()))
          strbuf.append(whereFields[i].getColumnName()).append("=?");
      else
          throw new JboException("Key attribute \""
                               +entity.getEntityDef().getName()+"."+whereFields[i].getName()
                               +"\" not populated");
      firstField = false;
    }
  }
  
  public void buildOptUpdateWhereClause(EntityImpl entityObj, StringBuffer sb, AttributeDefImpl[] entityAttrsThatWantedUpdate)
  {
    AttributeDefImpl mutableAttr = null;
    EntityDefImpl entDef = entityObj.getEntityDef();    
    
    // When a change indicator column is defined, a single AND col=? replaces the per-attribute
    // comparison.
    mutableAttr = entDef.getChangeIndicatorColumn();
        
    if (mutableAttr == null) // Fall back to comparing all populated non-key attributes
    {
      for (int i=0; i < entityAttrsThatWantedUpdate.length; i++)
      {        
        mutableAttr = entityAttrsThatWantedUpdate[i];
        int index = mutableAttr.getIndex();
        if (!mutableAttr.isPrimaryKey() && entityObj.isAttributePopulated(index))
        {
          // The compared value is the original when one was recorded and otherwise the current
          // value; bindWhereAttrValue picks its value the same way.
          Object currentValue = entityObj.mOrigData.isPopulated(index)?
                                      entityObj.mOrigData.get(index):
                                      entityObj.mData.get(index);
          sb.append(" AND ").append(mutableAttr.getColumnName());
          // A null or NullValue old value becomes IS NULL with no placeholder, and the binder
          // skips such values so positions stay aligned. Example: old SAL 100 and old COMM null
          // give AND SAL=? AND COMM IS NULL.
          if (currentValue == null || currentValue instanceof NullValue)
          {
            sb.append(" IS NULL");
          }
          else
        sb.append("=?");

        }
      }
    }
    else
    { // Compare the change indicator column only
      // An unpopulated change indicator throws InvalidOperException with the entity name and key.
      if (!entityObj.isAttributePopulated(mutableAttr.getIndex()))
        throw new InvalidOperException(CSMessageBundle.class,
		 "26047",
	   new Object[]{ entDef.getName(), entityObj.getPrimaryKey()});
	
      sb.append(" AND ").append(mutableAttr.getColumnName()).append("=?");
    }
  }

  public int bindInsertStatement(EntityImpl thisEntity, PreparedStatement stmt,
                                 AttributeDefImpl[] insertableFields,
                                 AttributeDefImpl[] retrieveOnInsertAttrs,
                                 AttributeDefImpl[] toBeRetrievedKeys,
                                 HashMap pMap, boolean batchable) throws SQLException
  {
    // Positions start at 1; the returned value is the next free position, one past the last one
    // bound.
    int pos = 1;
    EntityDefImpl entDef = thisEntity.getEntityDef();
    boolean honorChangeFlags = entDef.isUpdateChangedColumns();
    DBTransactionImpl trans = thisEntity.getDBTransactionImpl();

    for (int i=0; i < insertableFields.length; i++)
    {
      AttributeDefImpl targetDef = insertableFields[i];

      // This is the same filter buildInsertStatement uses, so each ? receives exactly one value.
      if (targetDef.getAttributeKind() == 0 &&
          !targetDef.getColumnName().equals(ORACLE_ROWID_COLUMN) &&
          (honorChangeFlags ? thisEntity.isAttributeChanged(targetDef.getIndex())
                            : thisEntity.isAttributePopulated(targetDef.getIndex())))
      {
        Object value = thisEntity.getAttributeInternal(targetDef.getIndex());
        if (Diagnostic.isOn())
        {
        }
        // A null value skips conversion and is bound with setNull using the attribute's SQL type;
        // a conversion that yields null is bound the same way.
        if (value != null)
          value = targetDef.convertToStorage(value, trans);

        if (value != null)
        {
          stmt.setObject(pos++, value);
          if (JDBCInteract.mDoTrace)
            JDBCInteract.setObject(stmt, pos - 1, value, targetDef);
        }
        else
        {
          int sqlType = targetDef.getSQLType();
          stmt.setNull(pos++, sqlType);
          if (JDBCInteract.mDoTrace)
            JDBCInteract.setNull(stmt, pos - 1, sqlType, targetDef);
        }
      }
    }
    return pos;
  }

  public int bindUpdateStatement(EntityImpl thisEntity, PreparedStatement stmt,
                                 AttributeDefImpl[] updateAttrs,
                                 AttributeDefImpl[] retrieveOnUpdateAttrs,
                                 AttributeDefImpl[] toBeRetrievedKeys,
                                 HashMap pMap, boolean batchable) throws SQLException
  {
    int pos = 1;
    EntityDefImpl entDef = thisEntity.getEntityDef();
    AttributeDefImpl[] writeBackFields = entDef.mPrimaryKeys;
    DBTransactionImpl trans = thisEntity.getDBTransactionImpl();
    // locking mode 3 is optimistic locking
    boolean locking = trans.getLockingMode() == 3;
    // This must give the same result as buildUpdateStatement's honorChangeFlags, or the number of
    // SET values bound would differ from the number of ? marks.
    boolean honorChangeFlags = locking || entDef.isUpdateChangedColumns();

    for (int i=0; i < updateAttrs.length; i++)
    {
      AttributeDefImpl targetDef = updateAttrs[i];

      if (targetDef.getAttributeKind() == 0 &&
          !targetDef.getColumnName().equals(ORACLE_ROWID_COLUMN) &&
          (honorChangeFlags ? thisEntity.isAttributeChanged(targetDef.getIndex())
                            : thisEntity.isAttributePopulated(targetDef.getIndex())))
      {
        Object value = thisEntity.getAttributeInternal(targetDef.getIndex());
        if (value != null)
          value = targetDef.convertToStorage(value, trans);

        if (value != null)
        {
          stmt.setObject(pos++, value);
          if (JDBCInteract.mDoTrace)
            JDBCInteract.setObject(stmt, pos - 1, value, targetDef);
        }
        else
        {
          int sqlType = targetDef.getSQLType();
          stmt.setNull(pos++, sqlType);
          if (JDBCInteract.mDoTrace)
            JDBCInteract.setNull(stmt, pos - 1, sqlType, targetDef);
        }
      }
    }
    // Key values follow the SET values. Example: with two SET columns, the keys start at position
    // 3.
    pos = bindWhereClause(thisEntity, stmt, getROWID(thisEntity), pos);
    // Under optimistic locking the old-value predicates are bound after the keys, and the next
    // free position is returned.
    return locking ? bindOptUpdateWhereClause(thisEntity, stmt, pos) : pos;
  }

  public int bindDeleteStatement(EntityImpl thisEntity, PreparedStatement stmt) throws SQLException
  {
    int pos = 1;
    // locking mode 3 is optimistic locking
    boolean locking = thisEntity.getDBTransactionImpl().getLockingMode() == 3;
    // Delete binds keys from position 1 with no synthetic parameter, then binds any optimistic
    // predicates after them.
    pos = bindWhereClause(thisEntity, stmt, null, pos);
    if (locking)
      pos = bindOptUpdateWhereClause(thisEntity, stmt, pos);
    return pos;
  }
  
  protected int bindWhereAttrValue(EntityImpl entity, 
                                  DBTransactionImpl trans,
                                  PreparedStatement stmt, 
                                  AttributeDefImpl pkDef, 
                                  int pos, 
                                  boolean skipNull) throws SQLException
  {
     int ord =  pkDef.getIndex();    
     Object value = null;
     int type = pkDef.mType;
     
     // An original value takes precedence, so the WHERE clause finds the row as it was fetched
     // even when the attribute was changed locally.
     if (entity.mOrigData.isPopulated(ord))
       value = entity.mOrigData.get(ord);
     else
      value = entity.mData.get(ord);

      // With skipNull, a null value binds nothing and pos stays where it is, matching an IS NULL
      // predicate in the text; without it, setNull takes one position.
      if (value == null || value instanceof NullValue)
      {
  		  if (!skipNull)
  		  {
  		    if (JDBCInteract.mDoTrace)
  		      JDBCInteract.setNull(stmt, pos, type, pkDef);

          stmt.setNull(pos++, type);
  		  }
      }
      else
      {
        // convertToStorage can return null for a non-null value; that case is then handled like a
        // null under skipNull.
        value = pkDef.convertToStorage(value, trans);

        if (value != null)
        {
          if (JDBCInteract.mDoTrace)
          {
            JDBCInteract.setObject(stmt, pos, value, pkDef);
          }

          stmt.setObject(pos++, value);
        }
        else
        {
          // skip the null in the where clause if requested
          if (!skipNull)
          {
            stmt.setNull(pos++, type);
          }
        }
      }

      return pos;
  }
 
  public int bindWhereClause(
          EntityImpl entity, PreparedStatement stmt,
          Object synthParm, int pos) throws SQLException
  {
    // Delegates to the entity with its primary keys, so the entity decides how synthParm and the
    // keys are bound.
    return entity.bindWhereClause( stmt, entity.getEntityDef().getPrimaryKeys(), synthParm, pos);
  }

  public int bindWhereClause(
          EntityImpl entity, PreparedStatement stmt, 
          AttributeDefImpl[] attrs,
          Object synthParm, int pos) throws SQLException
  {
    
    DBTransactionImpl trans = entity.getDBTransactionImpl();
    
    for (int i=0; i < attrs.length; i++)
    {
      // Nulls are not skipped here, so a null value still takes one position through setNull.
      pos = bindWhereAttrValue( entity, trans, stmt, attrs[i], pos, false);
    }
    
    return pos;
  }

  public int bindOptUpdateWhereClause(
          EntityImpl entity, PreparedStatement stmt,
          int pos) throws SQLException
{
  AttributeDefImpl pkDef = null;
  EntityDefImpl entDef = entity.getEntityDef();  
  AttributeDefImpl[] attrs = entDef.getPrimaryKeys();
  DBTransactionImpl trans = entity.getDBTransactionImpl();

  pkDef = entDef.getChangeIndicatorColumn();

  // Without a change indicator, each populated non-key attribute is bound with skipNull true,
  // which agrees with the IS NULL form written by buildOptUpdateWhereClause.
  if (pkDef == null)
  {
    AttributeDefImpl[] attrDefImpls = entDef.getAttributeDefImpls();
    for (int i=0; i < attrDefImpls.length; i++)
    {
      pkDef = attrDefImpls[i];
      int index = pkDef.getIndex();

      if (!pkDef.isPrimaryKey() && entity.isAttributePopulated(index))
      {
        pos = bindWhereAttrValue(entity, trans, stmt, pkDef, pos, true);
      }
    }
  }
  else
  {
    if (!entity.isAttributePopulated(pkDef.getIndex()))
      throw new InvalidOperException(CSMessageBundle.class,
              "26047",
             new Object[]{ entDef.getName(), entity.getPrimaryKey()});

    pos = bindWhereAttrValue(entity, trans, stmt, pkDef, pos, false);
  }

  return pos;
}

  public boolean isConnectionAlive(Connection con)
  {
    Statement testStmt = null;
    boolean alive = true;
    
    try
    {
      // Liveness is judged only by whether createStatement succeeds; no query is sent to the
      // database.
      testStmt = con.createStatement();
      
    }
    catch (SQLException e)
    {
      alive = false;
    }
    finally
    {
      try
      {
        if (testStmt != null)
          testStmt.close();
      }
      catch (SQLException ignore)
      {
        // (ignore)
      }
    }    

    return alive;
  }
  
  public Object convertValueToStorageType(Object fromValue)
  {
    // unwrap domain values; NullValue is returned unchanged
    if (!(fromValue instanceof NullValue) && fromValue instanceof DomainInterface)
       fromValue = ((DomainInterface)fromValue).getData();
    return fromValue;
  }
  /**
   * Build the SQL that counts the rows of the row set's query.
   */
  public String getQueryHitCountSQL(RowSet rs)
  {
    ViewObject vw = rs.getViewObject();
    int bindParams = rs.getWhereClauseParams().length;
    ViewObjectImpl impl = (ViewObjectImpl)vw;
    // buildQuery receives the number of where-clause parameters; a null base query makes this
    // method return null.
    String baseQuery = impl.buildQuery(bindParams, true);

    if (baseQuery == null)
      return null;
          
    // The optimizer hint is fetched but not used in the count query
    String queryHintClause = vw.getQueryOptimizerHint();

    StringBuffer buf = new StringBuffer(100);

    // The base query is wrapped as a subquery. Example: SELECT * FROM EMP becomes SELECT count(1)
    // FROM (SELECT * FROM EMP).
    buf.append("SELECT count(1) FROM (");
    buf.append(baseQuery);
    buf.append(") ");
    return buf.toString();
  }
  
  public void jdbcClientSideSecurity(Properties info,
                                     Hashtable hints)
  {              
  }

  /**
   * This column name is left out of INSERT and UPDATE column lists, and buildWhereClause writes it
   * as the synthetic parameter column.
   */
  static final String ORACLE_ROWID_COLUMN = "ROWID";

  /**
   * Characters to use for quote characters
   */
   static final char QOT = '\'';
   static final String QOTSTR = "'";
   /**
    * LIKE_QOT opens a quoted LIKE pattern, and the fragment code closes it with QOT or QOTSTR.
    */
   static final String LIKE_QOT = "LIKE '";

  /*
    reserved sql keywords that can appear at the start of a criteria value
  */
  static final String LIKE = "LIKE";
  /**
   * These keywords are compared with the upper-cased first word of a criteria value in
   * convertValueToWhereFragment.
   */
  static final String IS = "IS";
  static final String IN = "IN";
  static final String NOT = "NOT";
  static final String NULL = "NULL";
  static final String BETWEEN = "BETWEEN";

  /* ***************************************************************
   * *             V I E W   C R I T E R I A   A D A P T E R       *
   * *************************************************************** 
   */


  /**
   * Return the ViewCriteriaAdapter instance for a particular JDBC driver.
   */
  public ViewCriteriaAdapter getViewCriteriaAdapter()
  {

    return this;
  }


  /**
   * Translate a value entered by the user into a where clause fragment.
   */
  protected Object convertValueToWhereFragment(AttributeDef field, String value)
  {
    // Passing no view object or criteria means no locale parsing or formatting is attempted.
    return convertValueToWhereFragment(null, null, field, value);
  }

  /**
   * Translate a value entered by the user into a where clause fragment.
   * Also, make some effort to reformat it according to locale format.
   */  
  protected Object convertValueToWhereFragment(ViewObject vo, ViewCriteria vc, AttributeDef field, String strVal)
  {
    // An empty value means no condition; getViewCriteriaClause then skips the attribute.
    if (strVal.length() == 0)
      return null;

    // if the expression starts with a special sql key word, assume
    // user typed in whole expr
    String sangUpper = strVal.toUpperCase();

    // Only the first space-separated word is tested. Example: IN (1,2) yields IN and counts as a
    // keyword, while INDIA yields INDIA and does not.
    StringTokenizer st = new StringTokenizer(sangUpper, " ");
    String firstWord = null;
    if (st.hasMoreTokens())
      firstWord  = st.nextToken();
    else
      firstWord = sangUpper;

    boolean specialExp = false;

    // Check for known tokens
    switch (firstWord.charAt(0))
    {
      default:
        break;
      // A leading operator character means the user wrote the comparison, so a value such as > 100
      // is returned as typed and placed after the column name.
      case '=':
      case '~':
      case '!':
      case '<':
      case '>':
        return strVal; // Found an operator char return string as-is
      case 'I':
        if (firstWord.equals(IS) || firstWord.equals(IN))
          specialExp = true;
        break;
      case 'N':
        if (firstWord.equals(NOT) || firstWord.equals(NULL))
          specialExp = true;
        break;
      case 'B':
        if (firstWord.equals(BETWEEN))
          specialExp = true;
        break;
      case 'L':
        if (firstWord.equals(LIKE))
          specialExp = true;
        break;
    } // end switch

    // Keyword expressions keep their text with * turned into %, so LIKE A* becomes LIKE A%.
    // Otherwise a * or % makes a quoted LIKE pattern with single quotes doubled: O'B* becomes LIKE
    // 'O''B%'.
    if (specialExp) 
    {
        if (strVal.indexOf('*') >= 0)
            return strVal.replace('*','%');
        return strVal;
    }
    else if (strVal.indexOf('*') >= 0)
        return new StringBuffer(LIKE_QOT).append(strVal.replace('*','%').replace("'", "''")).append(QOTSTR);
    else if (strVal.indexOf('%') >= 0)
        return new StringBuffer(LIKE_QOT).append(strVal.replace("'", "''")).append(QOTSTR);

    // From here on the value is a plain literal, compared according to the column's SQL type.
    int dataType = field.getSQLType();
    Object value = strVal;
    // try to format prior to parse; only done for queries
    if (vo != null && vc.isUseAttributeFormatHint())
    {
      try
      {
        // Parsing and reformatting use the session locale; any failure is ignored and leaves
        // whatever value was reached, possibly the raw string.
        AttributeDefImpl f = (AttributeDefImpl)field;
        LocaleContext locCon = vo.getApplicationModule().getSession().getLocaleContext();
        value = f.parseFormattedAttribute(strVal,locCon);
        if (f.hasFormatInformation(locCon))
        {
          Formatter formatter = f.getFormatter(locCon);
          value = formatter.format(formatter.getDefaultFormatString(),value);
        }
      }
      catch(Exception e) 
      {
        // ignore
      }
      // This is a reference comparison: strVal is replaced only when parsing or formatting
      // produced a different object.
      if (strVal != value)
        strVal = value.toString();
    }
    // Character columns compare with LIKE even without wildcards, and quotes are doubled. Example:
    // O'NEIL becomes LIKE 'O''NEIL'.
    if (isCharType( (dataType) ))
      return new StringBuffer(LIKE_QOT).append(strVal.replace("'", "''")).append(QOT);

    // Other types compare with =, and getFormattedRHSCompareFragment formats the right side.
    // Example: 100 on a numeric column gives = 100, and X on a non-numeric column gives = 'X'.
    if (vo != null && vc.isUseAttributeFormatHint())
      return new StringBuffer("= ").append(getFormattedRHSCompareFragment(vo, vc, field, dataType, strVal));
    else
      return new StringBuffer("= ").append(getFormattedRHSCompareFragment(field, dataType, strVal));
  }

  /**
   * Builds one parenthesized group per criteria row that has data, joined by that row's
   * conjunction, with the row's non-empty attributes joined by AND inside it. Returns null when no
   * attribute in any row produced a fragment.
   */
  public String getViewCriteriaClause(ViewObject vo, ViewCriteria vc)
  {
    AttributeDef field;
    int lastRowWritten = -1;
    StringBuffer sbuff = new StringBuffer(100);

    boolean atLeastAColumn = false;
    ViewCriteriaRow row;

    AttributeDef[]  allFields = vo.getAttributeDefs();
    int rowCount = vc.size();
    int fieldCount = allFields.length;

      for (int r = 0; r < rowCount; r++)
      {
        boolean notConjunction = false;
        row = (ViewCriteriaRow)vc.elementAt(r);

        if (row.hasData())
        {
          int rowConj = row.getConjunction();

          // NOT is a bit inside the conjunction. It is cleared so the remaining value can be
          // compared with OR and AND, and the row is wrapped in NOT ( ).
          if ((rowConj & row.VCROW_CONJ_NOT) != 0)
          {
            notConjunction = true;
            rowConj &=  ~row.VCROW_CONJ_NOT;
          }
          lastRowWritten++;

          // The first written row's conjunction is ignored and it opens with a bare parenthesis.
          // Example: rows R1 (AND) and R2 (OR) give ( R1 ) OR ( R2 ).
          if (lastRowWritten > 0)
          {
            if (rowConj == row.VCROW_CONJ_OR) 
               sbuff.append(" OR ("); 
            else if (rowConj == row.VCROW_CONJ_AND)
               sbuff.append(" AND ("); 
            else
            sbuff.append(" (");
          }
          else
          {
            sbuff.append(" (");
          }

          if (notConjunction)
            sbuff.append(" NOT (");

          boolean noPrevFields = true; // check to see if there are any previous columns

          for (int f = 0; f < fieldCount; f++)
          {
            Object fldval = row.getAttribute(f);
            field = allFields[f];
            String fieldName = null;
            // Query criteria use the column name for the query and other criteria use the
            // attribute name; an attribute that has neither is skipped.
            if (vc.isCriteriaForQuery())
            {
              fieldName = field.getColumnNameForQuery();
            }
            else
            {
              fieldName = field.getName();
            }

            if (fldval != null && fieldName != null)
            {
              Object dbValue = null;
              // A non-string value is converted with toString, and every value is trimmed before
              // translation.
              if (vc.isUseAttributeFormatHint() && fldval instanceof String)
                dbValue = convertValueToWhereFragment(vo, vc, field, ((String)fldval).trim());
              else
                dbValue = convertValueToWhereFragment(field, fldval instanceof String ? ((String)fldval).trim() : fldval.toString());
              if (dbValue != null)
              {
               
              // There is value in this column
              atLeastAColumn = true;
              int sqlType    = field.getSQLType();
              // For upper-cased rows, character columns are wrapped as UPPER(col); the value
              // itself is not upper-cased here.
              if ( row.isUpperColumns() && isCharType(sqlType) )
                  fieldName = "UPPER("+fieldName + ")";
              String fragment = null;
              
              if (vc.isUseAttributeFormatHint())
                  fragment = getFormattedLHSCompareFragment(vo, vc, field, sqlType,fieldName,dbValue);
              else
                  fragment = getFormattedLHSCompareFragment(field, sqlType,fieldName,dbValue);
              // Each attribute adds (column value), joined by AND. Example: ENAME S* and numeric
              // SAL 100 give ( (ENAME LIKE 'S%') AND (SAL = 100) ).
              if (noPrevFields)
                sbuff.append(" (");
              else
                sbuff.append(" AND (");
              
                sbuff.append(fragment).append( " " );
              
              sbuff.append(dbValue).append(") ");
                noPrevFields = false;
              }
            }
          } // for each column in row
          if (notConjunction)
            sbuff.append(") ");
          sbuff.append(") "); // needed to hold row
        }
      }

    // atLeastAColumn is set when any attribute in any row produced a fragment; without one, null
    // is returned.
    if (atLeastAColumn == true)
      return sbuff.toString();

    return null;
  }
 
  // subclasses can override this method to return the value enclosed in special characters
  protected String getFormattedRHSCompareFragment(AttributeDef attrdef, int type, String dbColName)
  {
    return getFormattedRHSCompareFragment(null, null, attrdef, type, dbColName);
  }
  
  protected String getFormattedRHSCompareFragment(ViewObject vo, ViewCriteria vc, AttributeDef attrdef, int type, String dbColName)
  {
    // Numeric values go in unquoted; all others are single-quoted with embedded quotes doubled.
    // Example: 42 stays 42, and O'B becomes 'O''B'.
    if (isNumericType(type))
    {
      // is numeric type so can do compare straight - no need to enclose in single quotes
      return dbColName;
    }
    else
    {
      // all other types, enclose in single quotes
      StringBuffer buf = new StringBuffer();
      buf.append(QOTSTR).append(dbColName.replace("'", "''")).append(QOT);
      return buf.toString();
    }

  }

  // subclasses can override this method to wrap the column name; default returns it unchanged
  protected String getFormattedLHSCompareFragment(AttributeDef attrdef, int type, String dbColName, Object rhs)
  {
    return dbColName;
  }
  // default returns the column name unchanged
  protected String getFormattedLHSCompareFragment(ViewObject vo, ViewCriteria vc, AttributeDef attrdef, int type, String dbColName, Object rhs)
  {
    return dbColName;
  }

  protected String getColumnNameWithFormatForQuery(String dbColName, AttributeDef attrdef,int type)
  {
    // Uses the four-argument left-side formatter with no right-hand value.
    return getFormattedLHSCompareFragment(attrdef,type,dbColName,null);
  }

  public Timestamp getCurrentDbTime(Connection conn)
  {
    Statement stmt = null;
    ResultSet rs = null;
    Timestamp dbTime = null;

    String sqlStmt = getDbTimeQuery();

    // A brand with no time query gets null back without any SQL being run.
    if (sqlStmt == null || sqlStmt.length() == 0)
    {
      return null;
    }

    if (Diagnostic.isOn())
    {
    }

    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sqlStmt);

      // Only column 1 of the first row is read; an empty result throws JboException.
      if (rs.next())
      {
        dbTime = rs.getTimestamp(1);
      }
      else
      {
        // Error accessing the current time from the db.
        throw new JboException(CommonMessageBundle.class, "33020", null, null);
      }
    }
    catch (SQLException e)
    {
      if (Diagnostic.isOn())
      {
        Diagnostic.println("**getCurrentDbTime** failed, sqlStmt=" + sqlStmt);
        Diagnostic.printStackTrace(e);
      }

      // Error accessing the current time from the db.
      JboException je = new JboException(CommonMessageBundle.class, "33020",
                                          null, null);
      // SQL errors are wrapped in a JboException with the same message key, and the SQLException
      // is attached as a detail.
      je.addToDetails(e);
      throw je;
    }
    finally
    {
      // The result set and the statement are closed separately, each swallowing its own close
      // error, and both are closed before the time is returned.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException e)
        {
        }
        rs = null;
      }

      if (stmt != null)
      {
        try
        {
          stmt.close();
          if (JDBCInteract.mDoTrace)
            JDBCInteract.closeStmt(stmt);
        }
        catch (SQLException e)
        {
        }

        stmt = null;
      }
    }
    return dbTime;
  }

} // class
