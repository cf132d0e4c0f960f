package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;

import java.io.ByteArrayOutputStream;

import oracle.jbo.ApplicationModule;
import oracle.jbo.DefinitionChangedException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.RepConversion;
import oracle.xml.parser.v2.XMLDOMException;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root Serializer using XML
 *
 */

abstract public class Serializer {
  ApplicationModuleImpl rootAM;
  DBTransactionImpl txn;

  // XML Tags, Attributes, and values
  final static String MOM_TS = "MomVer";

  final static String APPMOD = "AM";
  final static String TXN = "TXN";
  final static String VIEWLINK = "VL";
  final static String VIEWLINKREV = "rev";
  final static String VO_STATIC = "VO";
  final static String DB_CONN = "CONN";
  final static String DYNAMIC = "Dyn";
  /**
   * DEF also serves as the transaction's bundled-exception attribute through TXN_VAL_MODE, so
   * changing it changes both.
   */
  final static String DEF = "Def";    // Used both as an element name and an attribute - ouch!

  final static String ENTITY = "EO";
  final static String CONTAINEE = "CEO";
  final static String NAME = "Name";
  final static String KEY = "Key";
  final static String KEY_ATTRS = "Attrs";
  
  final static String ROWSET = "RS";
  final static String IS_EXECUTED = "Ex";
  final static String HAS_ITERATOR = "It";
  final static String RANGE_START = "St";
  final static String RANGE_SIZE = "Sz";

  final static String FK_PARAMS = "fk";
  final static String PARAMS = "args";
  final static String DIFF_PARAMS = "da";
  final static String EX_FK_PARAMS = "exFK";
  final static String EX_PARAMS = "exArgs";
  final static String PARAMCOUNT = "ct";
  final static String PARAM = "arg";
  /**
   * Compared by reference in activateDynamicVO; this works only because the clause strings are
   * interned there first.
   */
  final static String NULL_VALUE = "%null%";

  final static String CLIENTDATA = "cd";
  final static String VO_SIGNATURE = "sig";
  final static String CUSTOMDATA = "cud";
  
  final static String VIEW_CRITERIA = "VC";
  final static String VC_ROW = "Row";
  final static String VC_IDX = "i";
  final static String VC_VAL = "v";
  final static String VC_ATTR = "a";
final static String USER_QUERY = "uq";

final static String QUERY_SELECT = "Se";
final static String QUERY_FROM = "Fr";
final static String QUERY_WHERE = "Wh";
final static String QUERY_ORDER = "Or";

  // Txn Mode derived from DEF, but reused
  final static String TXN_VAL_MODE = DEF;
  final static String TXN_NEW_MODE = "New";
  final static String TXN_LOCKING_MODE = "Lok";

  final static String ST_FALSE = "0";
  final static String ST_TRUE = "1";

  final static String VO_MAXFETCHSIZE = "ms";
  final static String VO_FWDMODE = "fo";
  final static String VO_FETCHSIZE = "fs";
  final static String VO_FETCHMODE = "fm";
  final static String VO_ITERMODE = "im";
  final static String VO_ASSOC_CONS = "ac";
  final static String VO_ACCESSOR_RET = "acr";
  final static String VO_REMOTE = "cli";
  final static String VO_PARAM_TYPE = "t";
  final static String VO_MANAGEROWSBYKEY = "mk";

  final static String SNAPSHOT_STACK = "psc"; // passivation stack
  final static String SNAPSHOT = "ps";
  final static String SNAPSHOT_ID = "psi";
  final static String SNAPSHOT_NAME = "psn";
  final static String SNAPSHOT_TYPE = "pst";

  Serializer(ApplicationModuleImpl rootAM ) {
    this.rootAM = rootAM;
      this.txn = rootAM.getDBTransactionImpl();
  }
  
  abstract int snapCommittedEOs();
  abstract void replayCommittedEOs(int snapshotID);
  abstract void removeCommittedEOs(int snapshotID);
  abstract int passivateRootAM( byte[] clientData );
  abstract int passivateRootAM( byte[] clientData, int passivationFlags );
  abstract int passivateRootAM( int passivationFlags, byte[] clientData );
  abstract int passivateRootAM( int passivationFlags, byte[] clientData, int activationFlags );
  abstract byte[] activateRootAM( int snapshotID, boolean removeIfSucessful );
  abstract byte[] activateRootAM( int snapshotID, boolean removeIfSucessful, int activationFlags );
  abstract void removeRootAM( int snapshotID );
  abstract int reservePassivationId();

  /**
   * The flags are bit masks and combine with OR, for example PASSIVATE_TXN_FLAG |
   * PASSIVATE_CONN_FLAG gives 6.
   */
  final public static int PASSIVATE_STACK_FLAG = 1;
  final public static int PASSIVATE_TXN_FLAG = 1 << 1;
  final public static int PASSIVATE_CONN_FLAG = 1 << 2;
  final public static int DEFAULT_PASSIVATE_FLAGS = PASSIVATE_STACK_FLAG;

  final public static int ACTIVATE_ROLLBACK_FLAG = 1;
  final public static int ACTIVATE_TXN_FLAG = 1 << 1;
  final public static int ACTIVATE_CONN_FLAG = 1 << 2;
  final public static int ACTIVATE_SKIP_RESTORE_VO_FROM_DEF = 1 << 3;
  
  final public static int DEFAULT_ACTIVATE_FLAGS = ACTIVATE_ROLLBACK_FLAG;

  /**
   * Serialize or passivate the ApplicationModule state to a byte stream, using the
   * default set of passivation byte flags.
   * @param state, the current state object for the application module state
   */
  void passivate(XMLDocument root, byte[] state) {
    passivate(root, state, DEFAULT_PASSIVATE_FLAGS );
  }

  /**
   * Serialize or passivate the ApplicationModule state to a byte stream, using the
   * passivation flag mask to specify exactly what stake needs to be passivated
   * @param state, the current state object for the application module state
   * @param flags, the passivation flag mask
  */
  void passivate(XMLDocument root, byte[] state, int flags) {
    try {
      XMLElement rootElt = (XMLElement) root.createElement(APPMOD);

      // The client data element is always written, even when empty, because activate reads it as
      // the first child of the root.
      Element clientData = root.createElement(CLIENTDATA);
      if (state != null)
        clientData.appendChild(root.createTextNode(RepConversion.bArray2String(state)));
      rootElt.appendChild(clientData);
      
      // Passivation stores the current metadata version so activation can tell whether definitions
      // changed since then.
      rootElt.setAttribute(MOM_TS, MetaObjectManager.getSingleton().getVersionTimestamp().toString());

      // The CONN flag skips the transaction part and the TXN flag skips the application module
      // part, so each flag excludes the other section.
      if ((flags & PASSIVATE_CONN_FLAG) == 0) {
          passivateTxn(root, rootElt);
      }
      
      if ((flags & PASSIVATE_TXN_FLAG) == 0) {
        rootAM.doPassivateAMState(root, rootElt, flags);
      }
      
      root.appendChild(rootElt);

      if (Diagnostic.isOn()) {
        ByteArrayOutputStream bot = new ByteArrayOutputStream();
root.print(bot);
        Diagnostic.println(bot.toString());
      }
    }
    catch (JboException jbo) {
      throw jbo;
    }
    catch (Exception e) {
      throw new JboException(e);
    }
  }


  /**
   * Reestablish the ApplicationModule State from the serialized data in the
   * XML DOM 'document'.  Use the default set of activation flags.
   * @return byte[] the client state array
   */
  byte[] activate(XMLDocument document) {
    return activate( document, DEFAULT_ACTIVATE_FLAGS );
  }
  
  /**
   * Reestablish the ApplicationModule State from the serialized data in the
   * XML DOM 'document', using the given activation flags.
   * @return byte[] the client state array
   */
  byte[] activate(XMLDocument document, int flags) {
    boolean momDiff = false;
    try {
        XMLElement rootElt = (XMLElement) document.getDocumentElement();
        
        // Assumes the first child of the root is the client data element; an empty element gives a
        // null text node and an empty array.
        Node cdNode = rootElt.getFirstChild().getFirstChild();
        byte[] cdArray;
        if (cdNode != null){ 
            cdArray = RepConversion.convertHexStringToByte(cdNode.getNodeValue());
        } else {
            cdArray = new byte[0];
        }

      Long mom_ts = new Long(rootElt.getAttribute(MOM_TS));
      // Only a newer current timestamp counts as changed; an older one is not treated as a
      // difference.
      momDiff = MetaObjectManager.getSingleton().getVersionTimestamp().compareTo(mom_ts) > 0;
      if (momDiff)
        rootAM.handleDefinitionChangedOnActivate(mom_ts);

      if ((flags & ACTIVATE_CONN_FLAG) == 0) {
          // With the rollback flag set, the live transaction is discarded before the passivated
          // entity data is replayed into it.
          if ( ( flags & ACTIVATE_ROLLBACK_FLAG ) > 0 ) {
              txn.rollback();
          }

          NodeList list = rootElt.getChildrenByTagName(TXN);
          if (list.getLength() > 0) {
            activateTxn((XMLElement) list.item(0));
          }
      }
      
      if ((flags & ACTIVATE_TXN_FLAG) == 0) {
        rootAM.doActivateAMState(rootElt, flags);
      }
      
      return cdArray;
    }
    catch (JboException jbo) {
      // Once definitions are known to differ, any failure is reported as
      // DefinitionChangedException so callers can tell stale state apart.
      throw momDiff ? new DefinitionChangedException(jbo) : jbo;
    }
    catch (Exception e) {
      throw momDiff ? new DefinitionChangedException(e) : new JboException(e);
    }
  }

  /**
   * Reestablish a Dynamic ViewObject that was dynamically created at runtime.
   */
  static ViewObjectImpl activateDynamicVO(ApplicationModule aMod, ViewObjectImpl vo, String voName, NodeList paramL, int[] rsRangeData){
    // Reference comparison with the ENTITY constant; entity-based dynamic VOs store five child
    // nodes: base EO, select, from, where, order.
    boolean queryMode = paramL.item(0).getNodeName() != ENTITY;
    if (vo == null) { // must create dynamic VO
        int qualifierLastIndex = voName.lastIndexOf('.');
        // A name with a dot prefix is resolved against the nested application module at that path;
        // a leading dot (index 0) is not treated as qualified.
        if(qualifierLastIndex > 0)  {
          // We have a partially or fully qualified VO name
          String qualifierAMPath = voName.substring(0, qualifierLastIndex);
          aMod = aMod.findApplicationModule(qualifierAMPath);
          voName = voName.substring(qualifierLastIndex+1);
        }

        if (queryMode) {
          String queryStmt = paramL.item(0).getFirstChild().getNodeValue();
          vo = (ViewObjectImpl) aMod.createViewObjectFromQueryStmt(voName, queryStmt);
        } else {
          Node whereClNode = paramL.item(3).getFirstChild();
          String whereClStr = whereClNode != null ? whereClNode.getNodeValue().intern() : null;
          Node orderClNode = paramL.item(4).getFirstChild();
          String orderClStr = orderClNode != null ? orderClNode.getNodeValue().intern() : null;

          vo = (ViewObjectImpl)
                   aMod.createViewObjectFromQueryClauses
                   (
                     voName,
                     paramL.item(0).getFirstChild().getNodeValue(), // base EO name
                     paramL.item(1).getFirstChild().getNodeValue(), // selectClause
                     paramL.item(2).getFirstChild().getNodeValue(), // fromClause
                     NULL_VALUE == whereClStr ? null : whereClStr,
                     NULL_VALUE == orderClStr ? null : orderClStr
                   );
        }
    }
    // row set activation flags for the caller
    rsRangeData[0] =
                queryMode ? 1 :
                5;
    return vo;
  }

  /**
   * Serialize the eligible transactional data entity objects to XML
   * @param document the XML DOM
   * @param rootElt where the serialized TXN data is to be appended as a child.
   */
  void passivateTxn(XMLDocument document, XMLElement rootElt) throws Exception {
    // The listener lists are cloned so removals made here leave the transaction's own lists
    // untouched.
    ArrayList tempPostTransListeners = (ArrayList) txn.mTransPostListeners.clone();
    ArrayList tempTransListeners = (ArrayList) txn.mTransListeners.clone();
    // Each entity is passivated once: first the transaction listeners, then the
    // remaining post listeners, then the remaining validation listeners.

    HashMap tempValidationListeners = (HashMap) txn.mValidationListeners.clone();
    XMLElement txnElt = (XMLElement) document.createElement(TXN);
    txnElt.setAttribute(DEF, txn.isBundledExceptionMode() ? ST_TRUE : ST_FALSE);
    txnElt.setAttribute(TXN_NEW_MODE, txn.isTrackNewAndModifiedRowsOnly() ? ST_TRUE : ST_FALSE);
    txnElt.setAttribute(TXN_LOCKING_MODE, String.valueOf(txn.getLockingMode()));

    // This attribute mask is passed unchanged to entity.writeXML for every entity written here.
    final long writeAttributeMask = 268435456L;
    int postCount = 0;
    int listenerCount = tempTransListeners.size();
    for (int i = 0; i < listenerCount; i++) {
      Object obj = tempTransListeners.get(i);
      if (obj instanceof EntityImpl) {
        passivateEntity(document, txnElt, (EntityImpl) obj, writeAttributeMask);
        // Removing from the remaining collections keeps each entity from being written twice, once
        // per listener list it appears in.
        tempValidationListeners.remove(obj);
        tempPostTransListeners.remove(obj);
      }
    }
    // The size is read on each pass rather than cached.
    for (int i = 0; i < tempPostTransListeners.size(); i++) {
      Object obj = tempPostTransListeners.get(i);
      if (obj instanceof EntityImpl) {
        passivateEntity(document, txnElt, (EntityImpl) obj, writeAttributeMask);
        tempValidationListeners.remove(obj);
      }
    }
    //now only the validation listeners not yet passivated remain
    Iterator listenerEnum = tempValidationListeners.values().iterator();
    while (listenerEnum.hasNext()) {
      Object obj = listenerEnum.next();
      if (obj instanceof EntityImpl) {
        passivateEntity(document, txnElt, (EntityImpl) obj, writeAttributeMask);
      }
    }
    rootElt.appendChild(txnElt);
  }

  /**
   * Passivate the EntityImpl instance as an XML Element that is added to the txnElt.
   */
  static void passivateEntity(XMLDocument document, XMLElement txnElt, EntityImpl entity, long writeAttributeMask) throws Exception {
    byte state = entity.getPostState();
    // The entity state and post state codes are used as they stand: entity state 0 with post state
    // 3 or 4 is skipped.
    if (entity.getEntityState() == 0 &&
        (state == 3 || state == 4))
    { // new entities that are being or have been deleted are skipped
      return;
    }
    // Entities without a primary key are not written and so cannot be restored.
    Key k = entity.retrievePrimaryKey(true, false);
    if (k != null) {
      XMLElement eoElt = (XMLElement) document.createElement(ENTITY);
      eoElt.setAttribute(NAME, entity.mEbi.getFullName());

      Node keyNode = document.createCDATASection(KEY);
      keyNode.setNodeValue(k.toStringFormat(false));
      eoElt.appendChild(keyNode);

      Node eoTxt = entity.writeXML(-1, writeAttributeMask);
      try {
        eoElt.appendChild(eoTxt);
      }
      catch (XMLDOMException e) { // Node created from a different Document
        eoElt.appendChild(document.adoptNode(eoTxt)); // Reuse nodes whenever possible
      }
      
      txnElt.appendChild(eoElt);
    }
  }

  void activateTxn(XMLElement txnElt) throws Exception {
    boolean isBundledExceptions;

    // Note that these settings must be carried over from TXN elt
    // to this DBTxn instance.
    if (isBundledExceptions = ST_TRUE.equals(txnElt.getAttribute(DEF))) {
        txn.setBundledExceptionMode(isBundledExceptions);
    }
    boolean isTrackNewOnly;
    if (isTrackNewOnly = ST_TRUE.equals(txnElt.getAttribute(TXN_NEW_MODE))) {
      txn.setTrackNewAndModifiedRowsOnly(isTrackNewOnly);
    }
    String lockStr = txnElt.getAttribute(TXN_LOCKING_MODE);
    if (lockStr != null) {
      txn.setLockingMode(Integer.parseInt(lockStr));
    }

    
    NodeList nl = txnElt.getChildNodes();
    int cnt = nl.getLength();
    for (int i = 0; i < cnt; i++) {
      // Each child is cast to XMLElement, so the TXN element must contain only entity elements and
      // no whitespace text nodes.
      XMLElement eoNode = (XMLElement) nl.item(i);
      activateEntity(eoNode, txn, null, true);
    }
  }

  /**
   * Activate an XML node into an Entity instance tied to the 'txn' Transaction.  When
   * restoring, an existing entity is looked up by primary key and a new instance is
   * created if none is found or its post state is not 1 or 2.  Otherwise the cached
   * entity is refreshed from the XML data if its post state is 1 and it is not locked.
   */
  static void activateEntity(XMLElement eoElt, DBTransactionImpl txn, EntityImpl parent, boolean restore) throws Exception
  {
    EntityDefImpl entityDef = EntityDefImpl.findDefObject(eoElt.getAttribute(NAME));
    Node keyNode = eoElt.getFirstChild();
    Key theKey = new Key(keyNode.getNodeValue(), entityDef.getPrimaryKeys());
    EntityImpl eo = null;
    Node dataNode = keyNode.getNextSibling();

    if (restore) {
      // A nonzero stored PS value means the row existed in the database, so the cached or database
      // copy is looked up first.
      boolean entityExistsRemotely = Byte.valueOf(((XMLElement) dataNode).getAttribute("PS")).byteValue() != 0;
      if (entityExistsRemotely) {
        // Find this entity if it already exists.
        eo = entityDef.findByPrimaryKey(txn, theKey);
      }
      boolean createNewEntity = eo == null;
      if (!createNewEntity) {
        byte status = eo.getPostState();
        // A cached entity is reused only while its post state is 1 or 2; otherwise a fresh
        // instance replaces it.
        createNewEntity = status != 1 && status != 2;
      }
      boolean pkChanged = false;
      if (createNewEntity) {
        eo = entityDef.newInstance(txn);
        eo.initActivatedEntity(parent);
        eo.setStateToNew();
        if (entityExistsRemotely) {
          // check for missing rows. If it did, the row must have been deleted out from under us.
          EntityImpl newEO = eo.activateMissingEntity(theKey);
          if (newEO != eo) {
            eo.remove(); // we don't want to inject this EO into the user TXN; remove it from there
            eo = newEO;
          }
        }
      } else if (parent == null) {
        String pkStatus = ((XMLElement) dataNode).getAttribute(EntityImpl.XML_PK_CHANGED);
        boolean pkStatusSet = pkStatus != null && pkStatus.length() > 0;
      }

      eo.readAttrsFromXML((XMLElement) dataNode, entityDef.getAttributeDefImpls(), 1);
      eo.notifyEntityActivated(false);
    } else {
        EntityCache cache = txn.findEntityCache(entityDef);
        if (cache != null) {
            eo = cache.get(theKey);
            if (eo != null) {
                switch (eo.getPostState()) {
                case 1:
                    // In commit-list mode only cached entities with post state 1 that are not
                    // locked are refreshed; all others keep their current values.
                    if (!eo.isLocked()) {
                        eo.readAttrsFromXML((XMLElement)dataNode, entityDef.getAttributeDefImpls(), -1);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
  }

  /**
   * @param document the XML DOM
   */
  void passivateCommitList(XMLDocument document) {
    try {
      XMLElement rootElt = (XMLElement) document.createElement(TXN);
      ArrayList listeners = (ArrayList) txn.mTransListeners.clone();
      int listenerCount = listeners.size();
      for (int i = 0; i < listenerCount; i++) {
        Object obj = listeners.get(i);
        if (obj instanceof EntityImpl) {
          EntityImpl entity = (EntityImpl) obj;
          // Mask 0 is passed here instead of the write mask used by passivateTxn.
          passivateEntity(document, rootElt, entity, 0);
        }
      }
      // The TXN element is attached even when no entity was written, so the document always has
      // a root.
      document.appendChild(rootElt);
    }
    catch (JboException jbo) {
      throw jbo;
    }
    catch (Exception e) {
      throw new JboException(e);
    }
  }

  /**
   * @param document the XML DOM
   */
  void activateCommitList(XMLDocument document) {
    try {
      // Expects the document root to be the TXN element written by passivateCommitList; an empty
      // document has no root element.
      XMLElement rootElt = (XMLElement) document.getDocumentElement();
      if (rootElt == null)
        return;
      NodeList nl = rootElt.getChildNodes();
      int cnt = nl.getLength();
      for (int i = 0; i < cnt; i++) {
        XMLElement eoNode = (XMLElement) nl.item(i);
        activateEntity(eoNode, txn, null, false);
      }
    }
    catch (JboException jbo) {
      throw jbo;
    }
    catch (Exception e) {
      throw new JboException(e);
    }
  }

}
