package oracle.jbo.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jbo.JboException;
import oracle.jbo.JboSerializationException;
import oracle.jbo.common.ContextUtil;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.common.WeakKeyHashtable;
import oracle.jbo.pcoll.PCollManager;
import oracle.jbo.pcoll.PCollPersistable;
import oracle.jbo.pcoll.PCollection;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

class DBSerializer extends Serializer {
    private static Object mStaticLock = new Object();
    private static WeakKeyHashtable mTableCreatedMap;
    private static boolean mTableCreated = false;
    PCollManager mPCollMgr;
    PCollection mPCollRows;

    /**
     * Constructor method
     * @param rootAM the root ApplicationModule this instance is associated with
     */
    DBSerializer(ApplicationModuleImpl rootAM) {
        super(rootAM);
    }

    /**
     * Close down the PCollRows, termintate the PCollManager, release connections
     */
    private void release() {
        if (mPCollRows != null) {
            mPCollRows.close();
            mPCollRows = null;
        }
        if (mPCollMgr != null) {
            txn.releaseInternalConnection(mPCollMgr.getConnection(), false);
            mPCollMgr.releaseConnection();
        }
    }

    /**
     * Set up the persist manager, connection and the collection associated
     * with the serializer
     * @param collId the PCollection ID to associated with;
     * use -1 not to have a particular preference and leave it up to the system.
     */
    void setup(int collId) {


        if (mPCollMgr == null) {
            // create shared persist collection manager
            String cls = txn.getPersistManagerClassName();
            // The manager is created once per serializer and reused; later calls only check its
            // connection. getTableCreated tells it whether the persistence table is already known
            // to exist.
            mPCollMgr = new PCollManager(txn, "TXN", cls, true, getTableCreated()) {
                public Connection getInternalConnection(boolean isRead) {
                    return txn.getInternalConnection(isRead);
                }
            };
            
            String txnTableName =(String)rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_TABLE_NAME.pName);
            String txnSeqName =(String)rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_SEQ_NAME.pName);
            // Names are overridden only when either configured name differs from its default.
            if(!PropertyMetadata.ENV_TXN_TABLE_NAME.pDefault.equals(txnTableName) || !PropertyMetadata.ENV_TXN_SEQ_NAME.pDefault.equals(txnSeqName)) {
              mPCollMgr.overrideObjectNames(txnTableName, txnSeqName);
            }
            String txnSeqInc = (String)rootAM.getSession().getEnvironment().get(PropertyMetadata.ENV_TXN_SEQ_INC.pName);
            if (txnSeqInc != null) 
            {
              // A non-numeric value throws NumberFormatException here; increments of 1 or less
              // leave the manager's setting as it is.
              long incVal = new Long(txnSeqInc);
              if (incVal > 1)
              {
                mPCollMgr.setSequenceIncrementSize(incVal);
              }
            }
            mPCollMgr.resolveName();
        } else {
            try { // if connection is bad, replace it with a new one
                if(mPCollMgr.getConnection() != null) {
                    // Creating and closing a statement probes the cached connection; a failure
                    // falls through to replace it.
                    mPCollMgr.getConnection().createStatement().close();
                }
                else mPCollMgr.resetConnection(txn.getInternalConnection(true));
            }
            catch (SQLException e) { 
                if( Diagnostic.isOn() )
                    Diagnostic.println("An invlalid JDBC connection was detected by the persistence manager");
                mPCollMgr.resetConnection(txn.getInternalConnection(true)); 
            }
        }
        
        // use just one collection for all serialization
        mPCollRows =
            mPCollMgr.createCollection("TXN", 1, 1, collId);
        // Each collection holds one row and commits after every element, so a single passivate
        // call persists the whole snapshot.
        mPCollRows.setCommitThreshhold(1);
        mPCollRows.enableIdAccess();
        mPCollRows.setCollectionOfOne(true);        
    }

    /**
     * Persist the committed EOs into the database
     * @return the newly saved passivated set id
     */
    int snapCommittedEOs() {
        // Stays -1 if setup or passivation throws, though the exception still propagates.
        int id = -1;
        try {
            setup(-1);

            // add row to collection and save it
            AMRow row = new AMRow(mPCollMgr, mPCollRows);
            passivateCommitList(row.xmlDoc);
            mPCollRows.addElement(row);
            mPCollRows.passivate();
            id = mPCollRows.getId();
            // Set only after a successful write, so later managers can skip the table check.
            setTableCreated(true);
        }
        finally {
            // close pcoll on exit, pcoll mgr caches connections
            release();
        }
        return id;
    }

    /**
     * Restore the committed EOs from the database
     */
    void replayCommittedEOs(int id) {
        PCollPersistable persistable = null;

        try {
            setup(id);

            // load collection
            mPCollRows.activate(-1L);
            // The single AMRow always has persistent id 1.
            persistable = mPCollRows.elementWithId(1L);
            setTableCreated(true);
        }
        finally {
            // close pcoll on exit, pcoll mgr caches connections
            release();
        }
        // Checked after release so the connection is returned before activation runs or the
        // exception is thrown.
        if (persistable instanceof AMRow) {
            AMRow row = (AMRow) persistable;
            if (row.xmlDoc != null) {
                activateCommitList(row.xmlDoc);
            }
        }
        else {
            throw new JboSerializationException(false,
                                                id,
                                                "Database",
                                                null);
        }
    }
   
  
    /**
     * Remove the committed EOs from the database
     * @param id the passivated collection id to manage
     */
    void removeCommittedEOs(int id) {
        try {
            setup(id);
            mPCollRows.removeAllElements();
            setTableCreated(true);
        } finally {
            release();
        }
    }

    /**
     * Method to get the Passivation Id that will used before clicking passivate
     * @return the reserved Id
     */
    int reservePassivationId() {
        int id = -1;
        try {
            // Passing -1 lets the system choose the collection id, which is returned without
            // storing any row.
            setup(id);
            id = mPCollRows.getId();
            setTableCreated(true);
        }
        finally {
            // close pcoll on exit, pcoll mgr caches connections
            release();
        }
        return id;
    }

    /**
     * Serialize the root application module and all related objects
     * runtime components
     * @param uoWork the UOW instance assicated with ApplicationModule
     * @return The persisted component Ids
     */
    int passivateRootAM(byte[] uoWork) {
        return passivateRootAM(-1, uoWork,
                               1);
    }

    /**
     * Serialize the root application module and all related objects
     * runtime components
     * @param uoWork the UOW instance assicated with ApplicationModule
     * @param passivationState the state to passivate
     * @return The persisted component Ids
     */
    int passivateRootAM(byte[] uoWork, int passivationState) {
        return passivateRootAM(-1, uoWork,
                               passivationState);
    }

    int passivateRootAM(int id, byte[] uoWork) {
        return passivateRootAM(id, uoWork, 1);
    }

    /**
     * Serialize the root application module and all related objects runtime
     * components
     * @param id the sequence number for the passivated collection
     * @param uoWork the UOW instance assicated with ApplicationModule
     * @param passivationState the state to passivate
     * @return The persisted component Id
     */
    int passivateRootAM(int id, byte[] uoWork, int passivationState) {
        int newid = id;

        try {
            // setup pcoll
            setup(id);

            // add row to collection and save it
            AMRow row = new DBSerializer.AMRow(mPCollMgr, mPCollRows);
            passivate(row.xmlDoc, uoWork, passivationState);
            mPCollRows.addElement(row);

            mPCollRows.passivate();

            newid = mPCollRows.getId();

            setTableCreated(true);
        }
        finally {
            release();
        }

        return newid;
    }

    /**
     * Restore an application module from a passivated collection
     * passed in the collid (ApplicationModule collection number and
     * respective subordinate objects associated with that collection (UOW)
     * @param id the sequence of the passivated collection to manage
     * @return the uoId associated with the ApplicationModule being activated
     */
    byte[] activateRootAM(int id, boolean final_activation) {
        return activateRootAM(id, final_activation, 1);
    }

    /**
     * Restore an application model from a passivated collection
     * @param id the sequence of the passivated collection to manage
     * @param final_activation  whether this collection should be removed or not
     * @param activationState the state of the activation to perform
     * activateRootAM gets the object and returns its uoWork
     * @return the uoId associated with the ApplicationModule being activated
     */
    byte[] activateRootAM(int id, boolean final_activation,
                          int activationState) {

        PCollPersistable persistable = null;
        byte[] uoId = new byte[0];

        try {
            setup(id);

            mPCollRows.activate(-1L);
            persistable = mPCollRows.elementWithId(1L);
            if (!(persistable instanceof AMRow)) {
                throw new JboSerializationException(false,
                                                    id,
                                                    "Database",
                                                    null);

            }
            AMRow row = (AMRow) persistable;
            uoId = activate(row.xmlDoc, activationState);
            // remove all elements from collection if this is final activation
            if (final_activation) {
                // Final activation deletes the stored snapshot so it cannot be activated twice.
                mPCollRows.removeAllElements();
            }
            setTableCreated(true);
        }
        finally {
            release();
        }

        return uoId;
    }

    /**
     * remove serialized app module and all associated EO/VO from persistence
     * @param id ApplicationModule collection seq number to remove
     */
    void removeRootAM(int id) {
        try {
            setup(id);
            mPCollRows.removeAllElements();
            setTableCreated(true);
        }
        finally {
            release();
        }
    }

    private static boolean getTableCreated() {
        synchronized (mStaticLock) {
            // Outside OC4J one static flag serves the whole JVM; inside, a flag is kept per
            // current context.
            if (!JboEnvUtil.inOC4J())
                return mTableCreated;
            if (mTableCreatedMap == null)
                mTableCreatedMap = new WeakKeyHashtable();
            Object context = ContextUtil.getInstance().findCurrentContext();
            Boolean flag = (Boolean) mTableCreatedMap.get(context);
            // An unseen context is treated as not yet having the table.
            if (flag == null)
                return false;
            return flag.booleanValue();
        }
    }

    private static void setTableCreated(boolean flag) {
        synchronized (mStaticLock) {
            if (JboEnvUtil.inOC4J()) {
                if (mTableCreatedMap == null)
                    mTableCreatedMap = new WeakKeyHashtable();
                Object context = ContextUtil.getInstance().findCurrentContext();
                // Keys are weak, so a flag disappears once its context is collected.
                mTableCreatedMap.put(context, new Boolean(flag));
        } else
                mTableCreated = flag;
        }
    }

    /**
     * Class whose instances will act as a top level row to the serialized
     * root ApplicationModule and whose SCO components represent first level
     * elements. XML representation of the serialized component is in the
     * xmlDoc data member which typically leads to a DER, just like the
     * Document would in a DOM implementation. xmlDoc is persisted in a
     * passivated collection.
     */
    class AMRow implements PCollPersistable, Serializable {
        static final long serialVersionUID = -1802067551534152697L;

        /**
         * Starts at 1 to match elementWithId(1L); 0 means unset and draws a new id from the
         * manager.
         */
        private long mPersistId = 1;
        XMLDocument xmlDoc = new XMLDocument();
        private transient long mPCollParentId; // always the collection id
        private transient boolean mHasBeenPersisted;
        private transient boolean mPCollChanged = true;
        transient PCollManager mPCollMgr;
        
        transient PCollection mPColls;

        AMRow() {
        }

        AMRow(PCollManager mgr, PCollection coll) {
            mPCollMgr = mgr;
            mPColls = coll;
        }

        public boolean canBePersisted() {
            return true;
        }

        // following are defined in interface PCollPersistable
        public boolean getHasBeenPersisted() {
            return mHasBeenPersisted;
        }

        public void setHasBeenPersisted(boolean hasBeenPersisted) {
            mHasBeenPersisted = hasBeenPersisted;
        }

        public boolean getPCollChanged() {
            return mPCollChanged;
        }

        // intentionally ignored
        public void setPCollChanged(boolean pCollChanged) {
        }

        public long getPersistentId() {
            if (mPersistId == 0) // if unset, get new id
                mPersistId = mPCollMgr.getNextObjId(mPColls.getId());
            return mPersistId;
        }

        public void setPersistentId(long id) {
            mPersistId = id;
        }

        public long getPCollParentId() {
            return mPCollParentId;
        }

        public void setPCollParentId(long id) {
            mPCollParentId = id;
        }

        private void writeObject(ObjectOutputStream stream) {
            try {
                // write the id followed by the length-prefixed XML text
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                xmlDoc.print(pw);
                stream.writeLong(mPersistId);
                // Uses the platform default charset; readObject must decode with the same one.
                byte[] buf = sw.toString().getBytes();
                stream.writeInt(buf.length);
                stream.write(buf);
                mPCollChanged = false;
            }
            catch (IOException e) {
                throw new JboSerializationException(true,
                                                    -1, "DB", e);
            }
        }

        private void readObject(ObjectInputStream stream) {
            int size = 0;
            try {
                mPersistId = stream.readLong();
                size = stream.readInt();
                // A size of 0 or less leaves the freshly constructed empty document in place.
                if (size > 0) {
                    DOMParser ps = JboXMLUtil.createDOMParser(false);
                    byte[] buf = new byte[size];
                    stream.readFully(buf);
                    ps.parse(new StringReader(new String(buf)));
                    xmlDoc = ps.getDocument();
                }
            }
            catch (JboException e) {
                throw e;
            }
            catch (Exception ex) {
                throw new JboSerializationException(false,
                                                    1,
                                                    "DB", ex);
            }
        }
    }
}
