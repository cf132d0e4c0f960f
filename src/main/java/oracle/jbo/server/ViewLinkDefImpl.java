/*
 * Defines a link between two view definitions, loaded from an XML element and resolved on first
 * lookup. loadFromXML reads names, owners, attributes and clauses into the temporary descriptor.
 * resolveReferences later turns these into view definitions, an optional entity association
 * reference and attribute arrays, and buildLinkEnds makes the two ViewLinkEnd objects from them.
 * getAssociationClause then yields the WHERE text that joins one end to the other: either the
 * declared clause, or one generated by the end and cached in the clause fields. The reversed flag
 * decides which association end feeds which link end.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.PersistenceException;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.mom.xml.DefElementImpl;

public class ViewLinkDefImpl extends oracle.jbo.server.AssociationDefBase  {
      /**
       * Lazily filled caches of the Class objects loaded by loadClass; each stays null until its
       * first use.
       */
      static Class viewLinkImplClass;
      static Class viewLinkDefImplClass;
  protected oracle.jbo.server.EntityAssociationReference mAssocRef;
  protected String mAssocClause;
  protected String mReverseAssocClause;
  private boolean mEquiJoin;
  private boolean mIsEntityAssociationReversed;

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
   * checked-exception handling.
   */
  static Class loadClass(String className) {
      Class cl;
      try {
          cl = Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
          throw new NoClassDefFoundError(cnfe.getMessage());
      }
      return cl;
  }

    
    /**
     * Same lookup as findDefObject except that the final flag passed to findMetaObject is false. A
     * found but unresolved definition is resolved before it is returned, so callers get ready link
     * ends.
     */
    public static ViewLinkDefImpl findDefObjectNoSub( String packageFullName ) {
        ViewLinkDefImpl result = (ViewLinkDefImpl)MetaObjectManager.findMetaObject( packageFullName,
                                                              12,
                                                              (viewLinkDefImplClass == null?(viewLinkDefImplClass = loadClass( "oracle.jbo.server.ViewLinkDefImpl" )):viewLinkDefImplClass), false);
        if (result != null && !result.isObjectResolved()) {
            result.resolveReferences();
        }
        return result;
    }

    /**
     * Returns null when nothing is found; otherwise the result is resolved, and resolveReferences
     * rechecks under its own lock.
     */
    public static ViewLinkDefImpl findDefObject( String packageFullName ) {
        ViewLinkDefImpl result = (ViewLinkDefImpl)MetaObjectManager.findMetaObject( packageFullName,
                                                                  12,
                                                                  (viewLinkDefImplClass == null?(viewLinkDefImplClass = loadClass( "oracle.jbo.server.ViewLinkDefImpl" )):viewLinkDefImplClass), true);
        if (result != null && !result.isObjectResolved())
            result.resolveReferences();
        return result;
    }

    public Class getComponentClass() { 
      return (viewLinkImplClass == null?(viewLinkImplClass = loadClass( "oracle.jbo.server.ViewLinkImpl" )):viewLinkImplClass);
    }
    
   
    /**
     * Builds both ends with this definition as owner and the given view definition as each end's
     * view, then applies the association reference. That call must come after both ends exist,
     * because it writes accessors and attributes onto them. It also reads
     * mIsEntityAssociationReversed, which the caller has to set first. A null or empty
     * pAssocClause marks the link as an equi-join.
     */
    void buildLinkEnds( 
      ViewDefImpl pSrcViewDef,
      String pSrcAssocEndName,
      int pSrcCardinality,
      boolean pSrcIsPartitionUsingWhereClause,
      AttributeDefImpl[] pSrcAttributeDefImpls,
      ViewDefImpl pDstViewDef,
      String pDstAssocEndName,
      int pDstCardinality,
      boolean pDstIsPartitionUsingWhereClause,
      AttributeDefImpl[] pDstAttributeDefImpls,        
      EntityAssociationReference pAssocRef,
      String pAssocClause,
      String pReverseAssocClause  ) {
        setSourceEnd(
        new ViewLinkEnd(
          this,
          pSrcAssocEndName,
          this,
          pSrcViewDef,
          pSrcCardinality,
          pSrcIsPartitionUsingWhereClause,
          pSrcAttributeDefImpls  ));
        setDestinationEnd(
        new ViewLinkEnd(
          this,
          pDstAssocEndName,
          this,
          pDstViewDef,
          pDstCardinality,
          pDstIsPartitionUsingWhereClause,
          pDstAttributeDefImpls));
        if (pAssocRef != null)
          setEntityAssociationReference(pAssocRef);
        mAssocClause = pAssocClause;
        mReverseAssocClause = pReverseAssocClause;

        mEquiJoin = (pAssocClause == null || pAssocClause.length() == 0);
    }

    /**
     * Takes the style from the destination view definition; with no destination owner it is 0.
     */
    public int getBindingStyle() {
      ViewDefImpl lDstViewDefImpl = (ViewDefImpl) this.getDestinationOwner();
      if (lDstViewDefImpl != null)
        return lDstViewDefImpl.getBindingStyle();
      return 0;
    }

public boolean isEntityAssociationReversed()
{
  return mIsEntityAssociationReversed;
}

public EntityAssociationReference getEntityAssociationReference() {
  return mAssocRef;
}

/**
 * Copies accessors, end names and attribute arrays from the entity association onto the link ends.
 * Unreversed, the link's source end takes the association's source end. Reversed, they cross, so
 * the link's source end gets the association's destination accessor and attributes. Attribute
 * arrays are mapped to view attributes through the matching entity reference. Needs both link ends
 * and a non-null reference holding an association.
 */
public void setEntityAssociationReference(EntityAssociationReference pAssocRef)
{
    mAssocRef = pAssocRef;

    EntityAssociation lEntityAssociation = mAssocRef.getEntityAssociation();
    AssociationEnd lSrcAssociationEnd = lEntityAssociation.getSourceEnd();
    AssociationEnd lDstAssociationEnd = lEntityAssociation.getDestinationEnd();
    AttributeDefImpl[] lSrcAttrDefImpls = lSrcAssociationEnd.getAttributeDefImpls();
    AttributeDefImpl[] lDstAttrDefImpls = lDstAssociationEnd.getAttributeDefImpls();

    if (!mIsEntityAssociationReversed)
    {
      getSourceEnd().setAccessor(lSrcAssociationEnd.getAccessor());
      getDestinationEnd().setAccessor(lDstAssociationEnd.getAccessor());

      mAssocRef.setEndName(lSrcAssociationEnd.getName());
      mAssocRef.setOtherEndName(lDstAssociationEnd.getName());

      getSourceEnd().setAttributeDefImpls( mAssocRef.getViewAttributeDefImpls(lSrcAttrDefImpls, mAssocRef.getEntityReference()) );
      getDestinationEnd().setAttributeDefImpls( mAssocRef.getViewAttributeDefImpls(lDstAttrDefImpls, mAssocRef.getOtherEntityReference()) );
    }
    else
    {
      getSourceEnd().setAccessor(lDstAssociationEnd.getAccessor());
      getDestinationEnd().setAccessor(lSrcAssociationEnd.getAccessor());

      mAssocRef.setEndName(lDstAssociationEnd.getName());
      mAssocRef.setOtherEndName(lSrcAssociationEnd.getName());

      getSourceEnd().setAttributeDefImpls( mAssocRef.getViewAttributeDefImpls(lDstAttrDefImpls, mAssocRef.getEntityReference()) );
      getDestinationEnd().setAttributeDefImpls( mAssocRef.getViewAttributeDefImpls(lSrcAttrDefImpls, mAssocRef.getOtherEntityReference()) );
    }
}

public EntityAssociation getEntityAssociation()
{
  return (mAssocRef == null)?
         null:mAssocRef.getEntityAssociation();
}

public ViewAttributeDefImpl[] getDestinationBindVariables()
{
  return null;
}

public void setDestinationBindVariables( ViewAttributeDefImpl[] vadis )
{
}

/**
 * Entity reference of the first attribute on this end, or null when the end has no attributes;
 * getOtherEntityReference does the same for the other end.
 */
EntityReference getEntityReference()
{
  ViewAttributeDefImpl[] lViewAttrDefImpls = (ViewAttributeDefImpl[]) getAttributeDefImpls();
  if (lViewAttrDefImpls != null && lViewAttrDefImpls.length > 0)
    return lViewAttrDefImpls[0].getEntityReference();
  return null;
}

EntityReference getOtherEntityReference()
{
  ViewAttributeDefImpl[] lViewAttrDefImpls = (ViewAttributeDefImpl[]) getOtherAttributeDefImpls();
  if (lViewAttrDefImpls != null && lViewAttrDefImpls.length > 0)
    return lViewAttrDefImpls[0].getEntityReference();
  return null;
}

/**
 * With pIsDestination false this returns the other end's attributes; with true it returns this
 * end's own.
 */
AttributeDefImpl[] getOtherAttributeDefImpls(boolean pIsDestination)
{
  return (!pIsDestination)?
    getOtherAttributeDefImpls():
    getAttributeDefImpls();
}

/**
 * Reads the flag from the end opposite to the one named: false reads the destination end, true
 * reads the source end.
 */
public boolean isPartitionUsingWhereClause(boolean isDestination) {
    AssociationEnd ae = (!isDestination? getDestinationEnd(): getSourceEnd());
    return ae.isPartitionUsingWhereClause();
}


/**
 * Purpose : Get StmtWithBindVars for the correct pUseSource or Dest end
 * @return StmtWithBindVars
 */
StmtWithBindVars getAssociationClause( int pAppDeftype, boolean pUseSource ) {
    // pUseSource false uses the forward clause, built on the destination end against the source
    // end; true uses the reverse clause on the source end. Example: with mAssocClause null and
    // binding style 2, the first forward call clears the end's cached where, generates a new one
    // and stores its text in mAssocClause. A second call finds that text and wraps it in a new
    // StmtWithBindVars. With binding style 1 nothing is stored, so each call regenerates.
    String lWhereClause = null;
    AssociationEnd pAssocEnd, pAssocEndOther;
    if (!pUseSource) {
      lWhereClause = mAssocClause;                                     
      pAssocEnd = getDestinationEnd();
      pAssocEndOther = getSourceEnd();
    }
    else {
      lWhereClause = mReverseAssocClause;
      pAssocEnd = getSourceEnd();
      pAssocEndOther = getDestinationEnd();
    }                                                  
    if (lWhereClause == null || lWhereClause.length() == 0) {
      pAssocEnd.setAssociationWhere(null);
      StmtWithBindVars lReturn = pAssocEnd.getAssociationWhere( pAssocEndOther, pAppDeftype );
      if ( getBindingStyle() != 1 )  {                      
        if (pUseSource==false)
          mAssocClause = lReturn.mStmt;
        else
          mReverseAssocClause = lReturn.mStmt;
      }                                                                        
      return lReturn;
    }
    else {                                  
      return new StmtWithBindVars(lWhereClause, pAppDeftype) ;
    }
}

/**
* Purpose : Sets the association clause.
* @param srcClause
*/
private void setAssociationClause(String srcClause) {

  mAssocClause = srcClause;

}

/**
* Purpose : Sets the reverse association clause.
* @param srcClause
*/
private void setReverseAssociationClause(String srcClause) {

  mReverseAssocClause = srcClause;

}

/**
 * Copies one end's name, owner view name, attribute names and partition flag into pEndDesc. A
 * missing Cardinality gives -1; text that is not an integer makes the Integer constructor throw
 * NumberFormatException.
 */
private static void getLinkEndInfoFromXML(DefElementImpl pViewLinkDefEnd, TempAssocEndDesc pEndDesc) {

  pEndDesc.mAssocEndName =  pViewLinkDefEnd.readString("Name");
  pEndDesc.mOwner =  pViewLinkDefEnd.readString("Owner");
  pEndDesc.mAttributes = pViewLinkDefEnd.readStringArrayList("Attributes");

  int cardinality = -1;
  String str = pViewLinkDefEnd.readString("Cardinality");
  if (str != null) cardinality = (new Integer(str)).intValue();
  pEndDesc.mCardinality = cardinality;

  pEndDesc.mIsPartitionUsingWhereClause = pViewLinkDefEnd.readBoolean("IsPartitionUsingWhereClause");

}

/**
 * Reads only raw names and flags and looks nothing up, so the result is marked unresolved and
 * resolveReferences fills in the ends later. Fewer than two ViewLinkDefEnd children throws
 * PersistenceException with the link name. The first child is the source when its Source flag is
 * true; otherwise the second child is. Children past the second are ignored.
 */
public static ViewLinkDefImpl loadFromXML(DefElementImpl pViewLinkDef)  {
  ViewLinkDefImpl lVLD = new ViewLinkDefImpl();
  lVLD.setName(pViewLinkDef.readString("Name"));
  lVLD.createTempAssocDesc();
  lVLD.mTempAssocDesc.mBaseAssocName =  pViewLinkDef.readString("EntityAssociation");
  lVLD.mTempAssocDesc.mBaseAssocReversed =  pViewLinkDef.readBoolean("EntityAssociationReversed");

  lVLD.mTempAssocDesc.mAssocClause =  pViewLinkDef.readString("Where");

  ArrayList linkEnds = pViewLinkDef.getChildrenList("ViewLinkDefEnd");
  if (linkEnds.size() >= 2) {
    DefElementImpl leSrc, leDst;
    if (((DefElementImpl)linkEnds.get(0)).readBoolean("Source")) {
      leSrc = (DefElementImpl)linkEnds.get(0);
      leDst = (DefElementImpl)linkEnds.get(1);
    }
    else {
      leSrc = (DefElementImpl)linkEnds.get(1);
      leDst = (DefElementImpl)linkEnds.get(0);
    }
    getLinkEndInfoFromXML(leSrc, lVLD.mTempAssocDesc.mSrc);
    getLinkEndInfoFromXML(leDst, lVLD.mTempAssocDesc.mDst);
  } else {
    throw new PersistenceException("26012", new String[] { lVLD.getName() });
  }
  lVLD.setObjectResolved(false);

  pViewLinkDef = null;
  return lVLD;
}

protected void resolveReferences()
{
    // The unresolved check is repeated under the instance lock so that concurrent first lookups
    // resolve only once. This matters because mTempAssocDesc is cleared at the end, and a second
    // pass would fail on it.
    synchronized (this)
    {
        if (!isObjectResolved())
        {
          ViewDefImpl lSrcViewDefImpl, lDstViewDefImpl;
          lSrcViewDefImpl = ViewDefImpl.findDefObject(mTempAssocDesc.mSrc.mOwner);
          if (lSrcViewDefImpl == null) throw new PersistenceException("26008", new String[] { mTempAssocDesc.mSrc.mOwner });
          lDstViewDefImpl = ViewDefImpl.findDefObject(mTempAssocDesc.mDst.mOwner);
          if (lDstViewDefImpl == null) throw new PersistenceException("26008", new String[] { mTempAssocDesc.mDst.mOwner });

          EntityAssociationReference lAssocRef = null;
          String lDBObjName=null;
          AttributeDefImpl[] lSrcAttrDefs = null;
          AttributeDefImpl[] lDstAttrDefs = null;

          // With an association, link attributes come from it through
          // setEntityAssociationReference, so the arrays here stay null. Without one, they are
          // resolved by name from each view definition.
          if ( mTempAssocDesc.mBaseAssocName != null ) {
            // Link has an EntityAssociation
            EntityAssociation lEntityAssoc = EntityAssociation.findEntityAssociation(mTempAssocDesc.mBaseAssocName);
            if (lEntityAssoc == null) throw new PersistenceException("26008", new String[] { mTempAssocDesc.mBaseAssocName });
            lAssocRef = (EntityAssociationReference)
                ComponentObjectImpl.createRef(JboNameUtil.getLastPartOfName(mTempAssocDesc.mBaseAssocName)+"Ref", lEntityAssoc );
            EntityDefImpl lSrcEntityDefImpl;
            EntityDefImpl lDstEntityDefImpl;
            // When reversed, the association's destination entity belongs to the link's source
            // view, so the owners are swapped before the entity references are looked up.
            if (!mTempAssocDesc.mBaseAssocReversed){
              lSrcEntityDefImpl = (EntityDefImpl) lEntityAssoc.getSourceOwner();
              lDstEntityDefImpl = (EntityDefImpl) lEntityAssoc.getDestinationOwner();
              }
            else {
              lSrcEntityDefImpl = (EntityDefImpl) lEntityAssoc.getDestinationOwner();
              lDstEntityDefImpl = (EntityDefImpl) lEntityAssoc.getSourceOwner();
            }
            EntityReference lSrcEntityRef = findEntityRef(lSrcViewDefImpl, lSrcEntityDefImpl, mTempAssocDesc.mSrc.mAssocEndName);
            EntityReference lDstEntityRef = findEntityRef(lDstViewDefImpl, lDstEntityDefImpl, mTempAssocDesc.mDst.mAssocEndName);
            lAssocRef.setEntityReference(lSrcEntityRef);
            lAssocRef.setOtherEntityReference(lDstEntityRef);
            AssociationEnd lAssociationEnd = lEntityAssoc.getSourceAssociationEnd();
            // The source association end's object name is kept and copied to both link ends after
            // they are built; ViewLinkEnd resolves it into table details on first use.
            lDBObjName = lAssociationEnd.getDBObjectName();
          } else {
            // Link is declared through view attributes
            lSrcAttrDefs = getViewAttributeDefImpls(lSrcViewDefImpl, mTempAssocDesc.mSrc.mAttributes);
            lDstAttrDefs  = getViewAttributeDefImpls(lDstViewDefImpl, mTempAssocDesc.mDst.mAttributes);
          }
          // Set before buildLinkEnds, which reads it when applying the association reference.
          mIsEntityAssociationReversed = mTempAssocDesc.mBaseAssocReversed;
          buildLinkEnds(
            lSrcViewDefImpl,
            mTempAssocDesc.mSrc.mAssocEndName,
            mTempAssocDesc.mSrc.mCardinality,
            mTempAssocDesc.mSrc.mIsPartitionUsingWhereClause,
            lSrcAttrDefs,
            lDstViewDefImpl,
            mTempAssocDesc.mDst.mAssocEndName,
            mTempAssocDesc.mDst.mCardinality,
            mTempAssocDesc.mDst.mIsPartitionUsingWhereClause,
            lDstAttrDefs,
            lAssocRef,
            mTempAssocDesc.mAssocClause,
            mTempAssocDesc.mReverseAssocClause);
          if (lDBObjName != null) {
            getSourceEnd().mDBObjectName = lDBObjName;
            getDestinationEnd().mDBObjectName = lDBObjName;
          }
          setObjectResolved(true);
          mTempAssocDesc = null;
        }
    }
}

/**
 * Returns the first entity reference in the view whose entity definition has pEntityDefImpl as its
 * base, per isBaseDefFor. Throws PersistenceException with the link, entity and end names when
 * none matches.
 */
private EntityReference findEntityRef(ViewDefImpl pViewDefImpl, EntityDefImpl pEntityDefImpl,String pAssociationEndName ) {
  EntityReference[] lEntityReferences = pViewDefImpl.getEntityReferences();
  for (int i = 0; i < lEntityReferences.length; i++) {
    if (pEntityDefImpl.isBaseDefFor(lEntityReferences[i].getEntityDef()))
       return lEntityReferences[i];
  }
  throw new PersistenceException("26038", new String[]{getName(), pEntityDefImpl.getName(), pAssociationEndName } ) ;
}

/**
 * Each name is qualified. Its container part, cut to its last segment, names an entity reference,
 * which is searched first for the short attribute name. If there is no such reference, or it lacks
 * the attribute, the view definition's own attribute of that short name is used. If that is also
 * absent, PersistenceException names the full attribute. An empty list gives an empty array.
 */
private static ViewAttributeDefImpl[] getViewAttributeDefImpls(ViewDefImpl pViewDef, ArrayList pAttrNames) {
  ViewAttributeDefImpl[] lViewAttributeDefImpls = new ViewAttributeDefImpl[pAttrNames.size()];
  for (int i = 0; i < pAttrNames.size(); i++) {
    String lAttributeName = pAttrNames.get(i).toString();
    String lShortAttributeName = JboNameUtil.getLastPartOfName(lAttributeName);
    String lEntityReferenceName = JboNameUtil.getContainerPartOfName(lAttributeName);
    EntityReference er = pViewDef.getEntityReference(JboNameUtil.getLastPartOfName(lEntityReferenceName));
    if (er != null) 
    lViewAttributeDefImpls[i] = er.findViewAttributeDefImpl(lShortAttributeName);
    if (lViewAttributeDefImpls[i] == null)
    lViewAttributeDefImpls[i] = (ViewAttributeDefImpl) pViewDef.findAttributeDef(lShortAttributeName);
    if (lViewAttributeDefImpls[i] == null) throw new PersistenceException("26008", new String[] { pAttrNames.get(i).toString() });
  }
  return lViewAttributeDefImpls;
}

/**
 * Resolves the definition here if no lookup has done so yet.
 */
void setDefForComponent(ComponentObjectImpl pcoi) {
  if (!isObjectResolved())
    resolveReferences();
}

/**
 * Only dynamic definitions are removed from their package, under the child kind ViewLink.
 */
void unsetDefForComponent(ComponentObjectImpl pcoi) {
  if (isDynamic()) {
    getPackageDef().removeChild(this,"ViewLink");
  }
}
  
/**
 * True when buildLinkEnds received no explicit forward clause.
 */
boolean isEquiJoin() {
    return mEquiJoin;
}
}
