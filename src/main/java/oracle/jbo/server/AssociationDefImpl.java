package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.PersistenceException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.domain.DataCreationException;
import oracle.jbo.domain.NullValue;
import oracle.jbo.mom.xml.DefElementImpl;

/**
 * Attribute definition for an entity association accessor or a view link accessor.
 */
public class AssociationDefImpl extends AttributeDefImpl {

    /**
     * The association between source and destination.
     */
    protected Association mAssociation;
    private String mEndName;

    /**
     * The other end name.
     */
    private String mOtherEndName;

    /**
     * The association class name, resolved on first use.
     */
    private String mTempAssocClassName;

    /**
     * If true, the view link is traversed from destination to source.
     */
    private boolean mReverseAccessor;

    /**
     * Positions of the other end's attributes in primary key order; empty when already in order.
     */
    private int[] mPKOrderArray;

    private String mViewLinkVOName;
    private String mEOAssocVOName;

    String mAssociationVOName;

    /**
     * No-arg constructor for runtime initialization.
     */
    public AssociationDefImpl() {
    }

    // Used for entity association accessors at runtime.
    AssociationDefImpl(String name, RowDef owner, Class returnType) {
        // -1 marks no attribute index and 0 no update rights; association name and other end are
        // resolved later.
        this(name, owner, null, null, returnType, -1, (byte) 0);
    }

    AssociationDefImpl(String name, RowDef owner, String associationName,
                       String otherEndName, Class returnType, int index, byte updateable) {
        initAccessorDef(name, owner, associationName, otherEndName, returnType, index, updateable);
    }

    // init just accessor stuff.

    void initAccessorDef(String name, RowDef owner, String associationName,
                         String otherEndName, Class returnType, int index, byte updateable) {
        // Row return types yield kind 2 (single row); anything else yields kind 6 (row set),
        // matching the kind check in get.
        initAttributeDef(name, name, owner, null, updateable,
                         false, false, false,
                         false, false, (byte) 0,
                         index, -1, (Row.class.isAssignableFrom(returnType) ?
                                     (byte) 2 :
                                     (byte) 6), returnType, null);
        // The association is not looked up here; resolveEntityAssociation finds it by this name on
        // first use.
        mTempAssocClassName = associationName;
        if (otherEndName != null) {
            // Only the last part of a qualified other-end name is kept, because end names are
            // looked up by their short form.
            mOtherEndName = JboNameUtil.getLastPartOfName(otherEndName);
        }
    }

    /**
     * Sets the association of this accessor.
     */
    public void setAssociation(Association assoc) {
        mAssociation = assoc;
    }

    /**
     * Returns the association between the source and the associated entity.
     */
    public EntityAssociation getEntityAssociation() {
        resolveEntityAssociation();
        // A view link association is not an EntityAssociation and gives null here.
        return mAssociation instanceof EntityAssociation ? (EntityAssociation) mAssociation : null;
    }

    /**
     * Returns the reverseAccessor
     */
    boolean isReverseAccessor() {
        return mReverseAccessor;
    }

    void setReverseAccessor(boolean reverseAccessor) {
        mReverseAccessor = reverseAccessor;
    }

    ViewObjectImpl createAccessorVO(ViewDefImpl viewDefImpl,
                         ViewLinkDefImpl viewLink, EntityAssociation entityAssociation,
                         ViewObjectImpl view, ApplicationModuleImpl module,
                         Row row, String associationVOName, boolean reverseAccessor) {

        ViewObjectImpl avo;
        if (viewDefImpl != null) {

            // With neither a view nor an application module, the accessor view object is owned by
            // the entity row; row must then be an EntityImpl.
            if (view == null && module == null) {
              avo = ((EntityImpl)row).createEntityViewLinkAccessorVO(this, associationVOName, viewDefImpl, viewLink);
            } else if (view != null) {
              avo = view.createViewLinkAccessorVO(this, associationVOName, viewDefImpl, viewLink);
            } else {
              avo = (ViewObjectImpl)module.createViewObject(associationVOName, viewDefImpl);
            }

            avo.setInternal(true);
        } else {
            entityAssociation = getEntityAssociation();
            if (entityAssociation != null) {
              avo = ((EntityImpl)row).createAssociationAccessorVO(this, associationVOName, entityAssociation);

              avo.setInternal(true);
              avo.getViewDef().setDefaultVO(true);
            } else {
                return null;
            }
        }
        AssociationEnd otherEnd = getOtherAssociationEnd();
        // The other end asked for events to be suppressed, so this view object must not track
        // entity changes.
        if (entityAssociation != null && otherEnd != null && otherEnd.suppressEvent()) {
            avo.setListenToEntityEvents(false);
        }

        // determine if we can use an EQUI join and collect the join attributes
        // for both association and ViewLink case.
        boolean useEquiJoin = false;
        boolean isConsistent = avo.isDefaultAssocConsistent();
        if (viewLink != null) {
            avo.addViewLinkAttrs(null, viewLink, reverseAccessor);
            AssociationEnd ae = viewLink.getSourceEnd();
            // if the source end of the view link has a database object,
            if (ae != null && ae.getDBObjectName() != null) {
                avo.buildFromClause(ae);
            }

            // Only an equi-join view link allows the default association consistency below; entity
            // associations always count as equi-joins.
            if (viewLink.isEquiJoin()) {
                useEquiJoin = true;
            }
        }
        else {
            useEquiJoin = true;
            avo.addEntityAssocAttrs(this, false);
        }

        // An existing accessor info is kept, so a view object reused across calls keeps its first
        // link settings.
        if (avo.getViewLinkAccessorInfo() == null) {
            avo.setViewLinkAccessorInfo(new ViewLinkAccessorInfo(this, viewLink, reverseAccessor));
        }
        boolean usesWhereClause = isPartitionUsingWhereClause(viewLink, reverseAccessor);

        // The where clause is applied only in 9.0.3-compatible mode. When rows cannot be
        // partitioned by a where clause, the query runs now and rows are filtered in memory by the
        // other end's attributes.
        if (usesWhereClause) {
          if (MetaObjectManager.getSingleton().is903Compatible()) {
            String whereClause = getAssociationClause(viewLink, reverseAccessor);
            avo.setWhereClause(whereClause);
          }
        } else {
            // without a usable where clause, scan the rows and filter them
            // by the other end's attributes.
            avo.setForScan(true);
            avo.setScanRowFilterAttributeDefs(getOtherAttributeDefImpls(viewLink, reverseAccessor));
            avo.getDefaultRowSet().executeQuery();
        }

        // Consistency is only switched on, never off, and only when the view object already
        // allowed it before the link attributes were added.
        if (useEquiJoin && isConsistent) {
            avo.setDefaultAssocConsistent(true);
        }

        return avo;
    }

    /**
     * Gets the accessor value for the given row.
     */
    Object get(Row row) {
        return get(row, null, null,  null, null, false, (byte)-1);
    }

    Object get(Row row, ViewObjectImpl view, ViewDefImpl viewDefImpl, ViewLinkDefImpl viewLinkDefImpl,
                      Object[] params, boolean reverseAccessor, byte kind) {
        EntityRowSetImpl rs = null;
        ViewRowSetImpl vrs;
        Object arc = null;
        String associationVOName = getAssociationVOName(viewDefImpl);
        ViewObjectImpl avo = null;
        EntityAssociation entityAssociation = getEntityAssociation();
        // for viewlinks or entity view objects
        if (viewDefImpl != null) {
            if (view != null) {
                avo = view.findViewLinkAccessorVO(this, associationVOName, viewDefImpl, viewLinkDefImpl);
            } else {
                avo = ((EntityImpl)row).findEntityViewLinkAccessorVO(this, associationVOName,
                                                                           viewDefImpl, viewLinkDefImpl);
            }
        } else {
          avo = ((EntityImpl)row).findAssociationAccessorVO(this, associationVOName,
                                                            entityAssociation);
        }

        // create the accessor view object if none exists yet.
        boolean allocated = avo==null;
        if (allocated) {
          avo = createAccessorVO(viewDefImpl, viewLinkDefImpl, entityAssociation, view, null,
                                 row, associationVOName, reverseAccessor);
        }

        // copy dynamic view-link accessor attributes of the destination
        // view object into the accessor view object.
        if (viewDefImpl != null && viewLinkDefImpl != null && view != null) {
            addDynamicAttributes(view, viewLinkDefImpl, avo);
        }

        if (viewDefImpl == null) {
            rs = ((EntityImpl)row).createAssociationAccessorRS(this,
                                                avo, row, params);
            vrs = rs;
        } else {
          if (view != null) {
            vrs = view.createViewLinkAccessorRS(this, avo, row, params);
          } else {
            vrs = ((EntityImpl)row).createEntityViewLinkAccessorRS(this, avo, row, params);
          }
        }

        // -1 means "use this definition's kind". Kind 6 returns the whole row set, any other kind
        // returns only its first row.
        if (kind == -1) {
          kind = this.mKind;
        }

        if (kind == 6) {
            arc = viewDefImpl == null ?
                  (Object)rs :
                  (Object)vrs;
            // A forward-only row set is refreshed so the returned set starts from the first row
            // again.
            if (vrs.isForwardOnly()) {
                vrs.refresh(true, true);
            }
        } else {
            arc = viewDefImpl == null ?
                  (Object)rs.first() :
                  (Object)vrs.first();
        }
        return arc;
    }

    void set(Row row, Object element) {
        set(row, element, true);
    }

    void set(Row row, Object element, boolean doCardinalityValidation) {
        if (row == null)
            return;

        EntityAssociation entityAssociation = getEntityAssociation();
        AssociationEnd otherEnd = getOtherAssociationEnd();

        // A write needs an entity association. An other-end cardinality of -1 makes the accessor
        // read-only unless cardinality validation is turned off.
        if ((entityAssociation == null) ||
            ((otherEnd != null) && (otherEnd.getCardinality() == -1) &&
             (doCardinalityValidation))) {
            throw new ReadOnlyAttrException(125, CSMessageBundle.class,
                                            "27001",
                                            getDef().getFullName(), mName);
        } else {
            AttributeDefImpl[] destAttrs = getAttributeDefImpls();
              AttributeDefImpl[] sourceAttrs = getOtherAttributeDefImpls();
              int s = sourceAttrs.length;
              int[] sourcePositions = new int[s];
              Object[] values = new Object[s];
              for (int i=0; i < s; i++) {
                  // Each destination attribute position receives the matching source attribute
                  // value from element, taken by the same index. A null element clears all of
                  // them, which detaches the row.
                  sourcePositions[i] = destAttrs[i].getIndex();

                if (element != null) {
                  values[i] = ((EntityImpl)element).getAttribute(sourceAttrs[i].getIndex());
                } else {
                  values[i] = null;
                }
              }
              ((EntityImpl)row).setAttributeValues(sourcePositions, values);
        }

    }

    void setAssociationVOName(String associationVOName) {
        mAssociationVOName = associationVOName;
    }

    /**
     * Throws JboException since this method is no longer supported.
     * Please use ViewObjectImpl.createViewLinkAccessorVO
     * @param appMod ApplicationModule object where the viewRowSet will be performed.
     * @param associationVOName a logical name for the viewObject name
     */
    protected ViewObjectImpl createViewLinkAccessorVO(ApplicationModuleImpl appMod,
                                           String associationVOName,
                                           ViewDefImpl viewDefImpl,
                                           ViewLinkDefImpl viewLinkDefImpl) {
      throw new JboException("This method is no longer supported, use ViewObjectImpl.createViewLinkAccessorVO instead");
    }

    /**
     * Throws JboException since this method is no longer supported.
     * Please use ViewObjectImpl.createViewLinkAccessorRS.
     * @param avo The accessor VO with which to create the accessor RowSet
     * @param row The RowImpl that contains this Accessor def
     * @param params The parameters used to execute the query for the Accessor RowSet.
     */
    protected ViewRowSetImpl createViewLinkAccessorRS(ViewObjectImpl avo,
                                               Row row, Object[] params) {
      throw new JboException("This method is no longer supported, use ViewObjectImpl.createViewLinkAccessorRS instead");
    }


    /**
     * Throws JboException since this method is no longer supported.
     * Please use EntityImpl.createAssociationAccessorVO.
     * @param appMod The application module under which the accessor view
     * object is to be used.
     * @param associationVOName String name of the ViewDef
     * @param entityAssociation EntityAssociation between two entities
     */
    protected ViewObjectImpl createAssociationAccessorVO(ApplicationModuleImpl appMod,
                                                  String associationVOName,
                                                  EntityAssociation entityAssociation) {
      throw new JboException("This method is no longer supported, use EntityImpl.createAssociationAccessorVO instead");
    }

    /**
     * Throws JboException since this method is no longer supported.
     * Please use EntityImpl.createAssociationAccessorRS.
     */
    protected EntityRowSetImpl createAssociationAccessorRS(ViewObjectImpl avo,
                                                           Row row,
                                                           Object[] params) {
      throw new JboException("This method is no longer supported, use EntityImpl.createAssociationAccessorRS instead");
    }



    /**
     * Gets the name of the accessor view object. The format is
     * defName_attrName[_associationName][_viewDefName].
     */
    protected String getAssociationVOName(ViewDefImpl viewDefImpl) {
        resolveEntityAssociation();
        if (mAssociationVOName != null)
            return mAssociationVOName;
        // Entity association and view link names are cached separately, because the view link name
        // also carries the view definition name. Once set, an explicit association VO name
        // overrides both.
        if ((viewDefImpl == null && mEOAssocVOName == null) ||
            (viewDefImpl != null && mViewLinkVOName == null)) {

            StringBuffer sb = new StringBuffer(100);
            if (getDef() != null) {
                sb.append(getDef().getName()).append('_');
            }
            // Only the part after the last dot of the attribute name is used; with no dot,
            // lastIndexOf gives -1 and the whole name is kept. For example, def Emp, attribute
            // a.Dept and association EmpDept give "Emp_Dept_EmpDept".
            sb.append(getName().substring(getName().lastIndexOf('.')+1));
            if (mAssociation != null) {
                sb.append('_').append(mAssociation.getName());
            }

            if (viewDefImpl != null) {
                sb.append('_').append(viewDefImpl.getName());
            }
            if (viewDefImpl == null) {
                mEOAssocVOName = sb.toString();
            }else {
                mViewLinkVOName = sb.toString();
            }
        }
        return (viewDefImpl == null) ? mEOAssocVOName : mViewLinkVOName;
    }

    /**
     * Get the association between the source and destination, with no regard to
     * which ends is used.
     */
    public Association getAssociation() {
        return mAssociation;
    }

    /**
     * Gets the association end of this AssociationDefImpl.
     */
    public AssociationEnd getAssociationEnd() {
        AssociationEnd assocEnd = null;
        EntityAssociation ea = getEntityAssociation();
        if (ea != null) {
            assocEnd = ea.findEndByName(mEndName);
        }
        return assocEnd;
    }

    /**
     * Returns the row's values for this end's attributes, using NullValue for nulls.
     */
    protected Object[] getParamValues(Row row, Object[] pdb) {

        ArrayList params = null;

        params = new ArrayList();
        AttributeDefImpl[] attributedefs =  getAttributeDefImpls();
        for (int i=0; i < attributedefs.length; i++) {
            Object arc = row.getAttribute(attributedefs[i].getIndex());
            // Null row values become typed NullValue entries so each bind position keeps its SQL
            // type; pdb is not read.
            params.add(arc == null ? new NullValue(attributedefs[i].getSQLType()) : arc);
        }
        return params.toArray();
    }

    Object getContainerToLock(EntityImpl elem) {
      EntityAssociation ea = getEntityAssociation();
      // Locking the top container applies only when the association's source end requests it.
      if (ea != null &&
          ea.getSourceEnd().isLockTopContainer()) {
        return getContainer(elem);
      }
      return null;
    }


    Object getContainer(EntityImpl elem) {
      // Without a container on this end there is no parent to return.
      if (!hasContainer()) {
          return null;
      }
      AssociationEnd otherEnd = getOtherAssociationEnd();
      Object parent;
      // Only when the other end is its primary key can the parent be looked up directly by key;
      // otherwise the accessor itself is traversed.
      if (otherEnd != null && otherEnd.isPrimaryKeys()) {
        EntityDefImpl otherEntity = (EntityDefImpl)getEntityAssociation().findEndOwnerByName(mOtherEndName);
        AttributeDefImpl[] parents = getOtherAttributeDefImpls();
        AttributeDefImpl[] foreignKeys = getAttributeDefImpls();
        Object[] findKeys = new Object[foreignKeys.length];
        Object elemVal;
        // Fetch the parent by its primary key.
        int nszParents = parents.length;
        if (mPKOrderArray == null) {
          AttributeDefImpl[] keys = otherEntity.getPrimaryKeys();
          int[] order = new int[nszParents];
          boolean orderArray = false;
          for (int k=0;k < nszParents; k++) {
            // Reference comparison: a mismatch at slot k means key k sits elsewhere in the parents
            // list, found by the inner loop. For example, keys (A, B) with parents (B, A) gives
            // order {1, 0}.
            if (keys[k] != parents[k]) {
              orderArray = true;
              for (int x=0;x < nszParents; x++) {
                if (keys[k] == parents[x]) {
                  order[k] = x;
                  break;
                }
              }
            }
            else {
              order[k] = k;
            }
          }
          // Caches the mapping on first use; an empty array records that the other end's
          // attributes already match primary key order, so later calls skip both the search and
          // the remap.
          mPKOrderArray = orderArray ? order : new int[0];
        }

        if (mPKOrderArray.length == 0) {
          for (int i=0; i < nszParents ; i++) {
            int idx = foreignKeys[i].mIndex;
            elemVal = elem.getAttribute(idx);
            // A null foreign key value becomes a typed NullValue so the key still holds one entry
            // per attribute; non-null values are converted to the parent attribute's Java type.
            findKeys[i] = elemVal == null ? new NullValue(parents[i].mType) : parents[i].convertToJava(elemVal);
          }
        }
        else {
          // The key attributes are in a different order; map them
          // into primary key order.
          for (int i=0; i < nszParents ; i++) {
            // order[i] names which foreign key/parent pair feeds the i-th primary key slot, so the
            // Key is built in the order findByPrimaryKey expects.
            int idx = mPKOrderArray[i];
            elemVal = elem.getAttribute(foreignKeys[idx].mIndex);
            findKeys[i] = elemVal == null ? new NullValue(parents[idx].mType) : parents[idx].convertToJava(elemVal);
          }
        }

        parent = otherEntity.findByPrimaryKey(elem.getDBTransactionImpl(),new Key(findKeys));
      }
      else {
        parent = get(elem);
      }
      return parent;
    }


    /**
     * Test if this end has a container.
     */
    public boolean hasContainer() {
        EntityAssociation assoc = getEntityAssociation();
        return (assoc == null ? false : assoc.hasContainer(mEndName));
    }

    /**
     * Gets the attribute definitions for this end of the association.
     */
    AttributeDefImpl[] getAttributeDefImpls() {
        return mAssociation != null ?
               mAssociation.getAttributeDefImplsByEndName(mEndName) : null;
    }

    /**
     * Gets the attribute definitions for the other end of the association.
     */
    AttributeDefImpl[] getOtherAttributeDefImpls() {
        return mAssociation != null ?
               mAssociation.getAttributeDefImplsByEndName(mOtherEndName) : null;
    }

    AttributeDefImpl[]
    getOtherAttributeDefImpls(ViewLinkDefImpl viewLinkDefImpl,
                              boolean reverseAccessor) {
        if (viewLinkDefImpl != null)
            return viewLinkDefImpl.getOtherAttributeDefImpls(reverseAccessor);
        else {
            // Without a view link this needs the other association end; a null end throws here.
            return getOtherAssociationEnd().getAttributeDefImpls();
        }
    }

    /**
     * Gets the other end of this association.
     */
    public AssociationEnd getOtherAssociationEnd() {
        AssociationEnd assocEnd = null;
        EntityAssociation ea = getEntityAssociation();
        if (ea != null)
            assocEnd = ea.findEndByName(mOtherEndName);
        return assocEnd;
    }

    static AttributeDefImpl loadFromXML(DefElementImpl xmlElement,
                                          RowDef owner, int index) {
        AttributeDefImpl ad = new AssociationDefImpl();
        ((AssociationDefImpl)ad).initFromXML(xmlElement, owner, index);
        return ad;
    }

    protected void initFromXML(DefElementImpl xmlElement,
                               RowDef owner, int index) {
        String associationName, otherEndName;

        String name = xmlElement.readString("Name");
        associationName = xmlElement.readString("Association");
        otherEndName = xmlElement.readString("AssociationOtherEnd");
        String type = xmlElement.readString("Type");
        byte updateable = AttributeDefImpl.convertUpdateableStringToFlag(xmlElement.readString("IsUpdateable"));

        Class returnType = null;
        String typeName = JboNameUtil.getLastPartOfName(type);
        // RowIterator accessors return row sets and are always read-only.
        if (type.equals("oracle.jbo.RowIterator")) {
            returnType = RowIterator.class;
            updateable =0;
        } else if (typeName.length() == type.length()) {
            // unqualified type name: qualify it with the row class's package
            String entityNameOfAssoc = JboNameUtil.
                             getContainerPartOfName(owner.getRowClass().getName());
            StringBuffer sb = new StringBuffer(entityNameOfAssoc);
            sb.append(".").append(typeName);
            type = sb.toString();
        }

        if (returnType == null) {
          returnType = JBOClass.findCustomClass(type, null);
        }

        initAccessorDef(name, owner, associationName, otherEndName,
                        returnType, index, updateable);
    } // initFromXML

    /**
     *Loads a ViewLink accessor definition from an XML element and returns an AttributeDefImpl
     *@param xmlElement XMLElement obtained from a definition file
     *@param owner RowDef in which the AttributeDefImpl belongs
     *@param index index of the AttributeDefImpl
     */
    static AttributeDefImpl loadViewLinkFromXML(DefElementImpl xmlElement,
                                          RowDef owner, int index) {
      Class dataClass;
      try {
        dataClass = JBOClass.findDataClass(xmlElement.readString("Type"));
      } catch (DataCreationException e) {
         // A type that cannot be loaded as a data class falls back to Row, so the accessor returns
         // a single row.
         dataClass=Row.class;
      }

      class EntityViewLinkDefImpl extends AssociationDefImpl {

        EntityViewLinkDefImpl(String name,
                              RowDef owner,
                              String viewLinkName,
                              String viewLinkOtherEnd,
                              Class returnType,
                              int index) {
          // The association name is null so resolveEntityAssociation never runs; this accessor
          // resolves its view link by name on first get.
          super(name,owner,null,viewLinkOtherEnd,returnType,index,(byte) 0);
          mVOName = viewLinkName;
        }

        ViewLinkDefImpl mViewLinkDef;
        String mVOName;

        AttributeDefImpl[] getAttributeDefImpls() {
          // map the view link attributes to their underlying attribute definitions
          ViewAttributeDefImpl values[] = (ViewAttributeDefImpl[]) (isReverseAccessor() ?
                                          mViewLinkDef.getOtherAttributeDefImpls() :
                                          mViewLinkDef.getAttributeDefImpls());
          AttributeDefImpl[] results = new AttributeDefImpl[values.length];
          for  (int i=0; i < values.length; i++) {
            results[i] = values[i].getAttributeDefImpl();
          }
          return results;
        }

        Object get(Row row) {
          return get(row, null, null,  null, null, isReverseAccessor(), (byte)-1);
        }

        Object get(Row row, ViewObjectImpl view, ViewDefImpl viewDef, ViewLinkDefImpl vlDefImpl,
                          Object[] params, boolean reverseAccessor, byte kind) {

          // resolve the view link on first use; reverse the accessor when
          // the view link's destination is the other end.
          if (mViewLinkDef == null) {
            mViewLinkDef = ViewLinkDefImpl.findDefObject(mVOName);
            // When the view link's destination is the other end, this accessor walks destination
            // to source, so the reverse flag is stored for later calls and also applied to this
            // call.
            if (mViewLinkDef.getDestinationEnd().getName().equals(getOtherEndName())) {
              setReverseAccessor(true);
              reverseAccessor = true;
            }
          }
          if (viewDef == null) {
            // Without an explicit view definition, the accessor rows come from the end being
            // navigated to: the source owner when reversed, else the destination owner.
            viewDef = (ViewDefImpl)(reverseAccessor ? mViewLinkDef.getSourceOwner() :
                                                    mViewLinkDef.getDestinationOwner());
          }

          return super.get(row, view, viewDef, mViewLinkDef, params, reverseAccessor,kind);
        }


      } // EntityViewLinkDefImpl
      return new EntityViewLinkDefImpl(xmlElement.readString("Name"),
                                  owner,
                                  xmlElement.readString("ViewLink"),
                                  xmlElement.readString("ViewLinkOtherEnd"),
                                  dataClass,
                                  index);
    } // loadViewLinkFromXML

    /**
     * Reads an association end description from XML.
     */
    protected static void loadFromXML(DefElementImpl xmlElement, String className,
                                      TempAssocEndDesc tempAssoc) {

        tempAssoc.mAssocEndName = xmlElement.readString("Name");
        tempAssoc.mCardinality = xmlElement.readInt("Cardinality");
        tempAssoc.mOwner = xmlElement.readString("Owner");
        tempAssoc.mSource = xmlElement.readBoolean("Source");
        tempAssoc.mUpdateable =
                AttributeDefImpl.convertUpdateableStringToFlag(xmlElement.readString("IsUpdateable"));
        tempAssoc.mHasContainer = xmlElement.readBoolean("HasOwner");

        tempAssoc.mCascadeDelete = xmlElement.readBoolean("CascadeDelete");
        tempAssoc.mCascadeUpdate = xmlElement.readBoolean("CascadeUpdate");
        tempAssoc.mDeleteContainee = xmlElement.readBoolean("DeleteContainee");
        tempAssoc.mLockTopContainer = xmlElement.readBoolean("LockTopContainer");
        tempAssoc.mSuppressEvent = xmlElement.readBoolean("SuppressEvent");
        tempAssoc.mDBObjectName = xmlElement.readString("IntersectEntity");
        tempAssoc.mAliasName = xmlElement.readString("AliasName");

        tempAssoc.mAttributes = xmlElement.readStringArrayList("Attributes");
        tempAssoc.mUpdateHistoryColumn = xmlElement.readBoolean("UpdateHistoryColumn");

        // An association end with no attributes cannot be joined, so loading fails.
        if ((tempAssoc.mAttributes == null) ||
            (tempAssoc.mAttributes.size() == 0)) {
            throw new PersistenceException("26017", new String[]{className});
        }

        if (tempAssoc.mDBObjectName != null) {
            tempAssoc.mColumns =
                    xmlElement.readStringArrayList("IntersectAttributes");
            // An empty intersect attribute list is stored as null, so an empty list and a missing
            // one are treated alike.
            if ((tempAssoc.mColumns != null) &&
                (tempAssoc.mColumns.size() == 0)) {
                tempAssoc.mColumns = null;
            }
        }
    } // loadFromXML

    protected void resolveEntityAssociation() {

        // Resolution runs once: the class name is cleared after lookup, so later calls only return
        // the cached association.
        if (mTempAssocClassName != null && mAssociation == null) {

            mAssociation = EntityAssociation.findEntityAssociation(mTempAssocClassName);
            mTempAssocClassName = null;

            EntityAssociation easc = (EntityAssociation)mAssociation;
            if (mEndName == null) {
                // The XML names the other end; this end is whichever of source and destination
                // that name does not match. If neither matches, this end is taken to be the
                // destination.
                if (easc.getDestinationName().equals(mOtherEndName)) {
                    setEndName(easc.getSourceName());
                    setOtherEndName(easc.getDestinationName());
                }
                else {
                  setEndName(easc.getDestinationName());
                  setOtherEndName(easc.getSourceName());
                }
            }
        }
    }

    /**
     * Returns the AssociationDefImpl that was referenced in the AssocEndDesc.
     * @return The AssociationDefImpl
     */
    protected static AssociationDefImpl resolveReference (String fullDefName, TempAssocEndDesc tempRef) {
         EntityDefImpl refToEntity = EntityDefImpl.findDefObject(fullDefName);
         // Referenced entity definitions must exist; a missing one fails loading instead of
         // returning null.
         if (refToEntity == null) {
            throw new PersistenceException("26008", new String[] {fullDefName});
         }
         else {
            return (AssociationDefImpl)refToEntity.getAttributeDefImpl(tempRef.mAssocEndName);
         }
    }

    /**
     * Returns whether the accessor rows can be selected with a generated WHERE clause;
     * otherwise a table scan is used.
     */
    public boolean isPartitionUsingWhereClause(ViewLinkDefImpl viewLinkDefImpl, boolean reverseAccessor) {
        if (viewLinkDefImpl != null)
            return viewLinkDefImpl.isPartitionUsingWhereClause(reverseAccessor);
        else {
            // Without a view link the other association end must exist, or this throws.
            return getOtherAssociationEnd().isPartitionUsingWhereClause();
        }
    }


    /**
     * Gets the WHERE-clause used to query the other end of the association.
     * @return the WhereClause
     */
    public String getAssociationClause(ViewLinkDefImpl viewLinkDefImpl, boolean reverseAccessor) {
        return getAssociationClause(viewLinkDefImpl, reverseAccessor,  0);
    }

    String getAssociationClause(ViewLinkDefImpl viewLinkDefImpl, boolean reverseAccessor, int startParIdx) {

        StmtWithBindVars result;
        if (viewLinkDefImpl != null) {
            result =  viewLinkDefImpl.getAssociationClause(startParIdx, reverseAccessor);
        }
        else {
          // The clause is built from the other end against this end, with bind parameters numbered
          // from startParIdx.
          result = getOtherAssociationEnd().getAssociationWhere(getAssociationEnd(), startParIdx);
        }
        return result.mStmt;
    }

    /**
     * Get the association end name.
     */
    String getEndName() {
        return mEndName;
    }

    /**
     * Get the association other end name.
     */
    String getOtherEndName() {
        return mOtherEndName;
    }

    void setEndName (String endname) {
        mEndName = endname;
    }

    void setOtherEndName(String thatName) {
        mOtherEndName = thatName;
    }

    /**
     * Copies the dynamic view-link accessor attributes of the destination view object
     * into the accessor view object.
     */

    private void addDynamicAttributes(ViewObjectImpl srcview,
                                        ViewLinkDefImpl viewLinkDefImpl,
                                        ViewObjectImpl destview) {

        EntityAssociation entityAssoc = getEntityAssociation();
        ViewObjectImpl destLevel = null;
        // For a self association the dynamic attributes come from the source view itself;
        // otherwise they come from the destination of the view link instance, if one exists.
        if (entityAssoc != null && entityAssoc.isSelfAssociation()) {
            // it must be the level of the source view.
            destLevel = srcview;
        } else {
            ViewLinkImpl viewLinkInstance = srcview.findViewLink(viewLinkDefImpl);
            if (viewLinkInstance != null) {
                destLevel = (ViewObjectImpl)viewLinkInstance.getDestination();
            }
        }

        if (destLevel != null && destLevel.getDynamicAttributeCount() > 0) {
            ViewAttributeDefImpl[] dynaAttributes = destLevel.getViewAttributeDefImpls();
            for (int i=0; i < dynaAttributes.length; i++) {
                // Only attributes of kind 4 that the accessor view object lacks are added, so
                // repeated calls add no duplicates.
                if (dynaAttributes[i].getAttributeKind() == 4 &&
                    destview.lookupAttributeDef(dynaAttributes[i].getName()) == null) {

                    destview.addDynamicAttribute(dynaAttributes[i].getName());
                }
            }
        }
    }

  } // AssociationDefImpl
