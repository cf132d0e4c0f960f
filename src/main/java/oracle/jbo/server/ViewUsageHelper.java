/*
 * Builds view definitions and their attribute definitions for implicit view usages.
 * createViewObject makes a named ViewDefImpl, registers it in the dynamic objects package and,
 * when an entity definition is given, binds it to a single entity reference.
 * createViewAttributeDefImpls then fills in that definition's attributes. For a default view it
 * copies the exposed entity attributes; otherwise it prepares and runs the row set's query and
 * derives one attribute per result column from the result set metadata. Error messages use a
 * message bundle class that is looked up once and then cached in a static field.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oracle.jbo.JboException;
import oracle.jbo.SQLStmtException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.JboTypeMap;

// Helper class for creating implicit view usage objects.
class ViewUsageHelper {

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError with
     * the same message, so callers handle no checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Cached message bundle class. It is null until the first error path resolves it through
     * classForName, and later errors reuse it.
     */
    static Class csMessageBundleClass;

    /**
     * Private so that this helper, whose members are all static, cannot be instantiated.
     */
    private ViewUsageHelper() {
    }

    //
    // Return a viewDef for the given usagename and entity definition.
    //
    static ViewDefImpl createViewObject(String usageName, EntityDefImpl entdef, String entAlias) {

        // With no usage name given, the instance name is derived from the entity definition's
        // name.
        if (usageName == null) {
            usageName = JboNameUtil.getInstNameFromDefName(entdef.getName());
        }

        // The usage name serves as both the short and the full name of the new definition.
        ViewDefImpl vd = new ViewDefImpl();
        vd.setName(usageName);
        vd.setFullName(usageName);
        // Dynamic Viewobjects are added to the Dynamic Objects package in the MetaObjectManager
        MetaObjectManager.getDynamicObjectsPackage().addChild(vd, "ViewObject");

        EntityReference er;
        if (entdef != null) {
            vd.setBindingStyle(entdef.getBindingStyle());
            // Without an alias, the entity definition's source becomes the alias of the view's
            // only entity reference.
            if (entAlias == null) {
                entAlias = entdef.getSource();
            }
            er = (EntityReference)ComponentObjectImpl.createRef(entAlias, entdef);
            vd.setEntityReferences(new EntityReference[]{er});
        }

        return(vd);
    } // end of createViewObject


    // Method to get all ViewAttributeDefs for the View.
    static void createViewAttributeDefImpls(ViewRowSetImpl rs) {
        ViewObjectImpl vo = rs.getViewObjectImpl();
        ArrayList atlist = new ArrayList();

        EntityReference primer = null;
        EntityDefImpl entdef = null;
        int nvo = 0;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        ViewDefImpl vdi = vo.getViewDef();
        String vstmt = null;

        // The first entity reference is taken as the primary one. When there is none, primer and
        // entdef stay null, and the column lookups below then skip entity matching.
        if (vdi.hasPrimaryEntity()) {
            primer = vdi.getEntityReferences()[0];
            entdef = primer.getEntityDef();
        }

        // Attributes for Default VOC are the Entity Attributes
        if (vdi.isDefaultVO()) {
            AttributeDefImpl[] attr_defs = entdef.getAttributeDefImpls();
            nvo = 0;
            // Indexes come from nvo rather than i, so skipped attributes leave no gaps. For
            // example, if attributes 0 and 2 qualify and attribute 1 does not, they get indexes 0
            // and 1.
            for (int i = 0; i < attr_defs.length; i++) {
                // Only attributes of kind 0 or 1 are exposed
                AttributeDefImpl ad = attr_defs[i];
                if (ad.getAttributeKind() == 0 ||
                    ad.getAttributeKind() == 1) {
                    // Attributes with attribute load 2 are skipped.
                    if (ad.getAttrLoad() != 2) {
                        ViewAttributeDefImpl vad = primer.createViewAttribute(
                                               ad.getName(), 
                                               null, ad, nvo++,
                                               ad.getAttrLoad(),
                                               ad.getJavaType(), 
                                               ad.isDiscrColumn(), null, vdi);
                        atlist.add(vad);
                    }
                }
            }
            vdi.setViewAttributeDefImpls(atlist);
            return;
        }

        /**
         * The guts of this view object to get query columns via result set 
         * metadata.
         */
        byte restoreAccessMode = -1;
        // A value of -1 in restoreAccessMode means no access mode was changed. The finally block
        // restores the saved mode only when one was recorded, whether or not the statement could
        // be prepared.
        try {
            // For range paging the default rowset is switched to access mode 0
            // while the query is built; the original mode is restored afterwards.
            if (vo.hasDefaultRowSet() && vo.getDefaultRowSet().isRangePaging()) {
                            restoreAccessMode = vo.getAccessMode();         
                            vo.getDefaultRowSet().setAccessMode((byte) 0);   
            }
            // The query is built for the number of where-clause parameters the row set currently
            // has. A statement is prepared only when the resulting text is non-empty; otherwise
            // pstmt stays null and the view ends up with an empty attribute list.
            vstmt = vo.buildQuery(rs.getWhereClauseParams().length,false);
            if (vstmt != null && vstmt.length() > 0) {
                pstmt =
                        ((DBTransactionImpl)vo.getDBTransaction()).createPreparedStatement(vstmt,
                                                                                           1);
                vo.setBindingStyle(pstmt);
                pstmt.setMaxRows(0);  // no row limit
                Diagnostic.println("**********"+pstmt);
                // Set the parameters.
                ViewRowSetImpl.bindParameters(null, rs.getParametersAsStorageTypes(), pstmt);
            }
        } catch (SQLException sqle) {
            // The statement is closed before the error is rethrown as a SQLStmtException with
            // message 27122. A failure of that close is ignored, so the original error is the one
            // reported.
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (SQLException sqlex) {
            }
            if (Diagnostic.isOn()) {
                Diagnostic.println("ViewUsageHelper.createViewAttributeDefImpls failed...");
                Diagnostic.printStackTrace(sqle);
            }
            throw new SQLStmtException(
                    csMessageBundleClass == null ? (csMessageBundleClass =
                                                   classForName("oracle.jbo.CSMessageBundle")) : csMessageBundleClass,
                                                                                                               "27122",
                                                                                                               vstmt,
                                                                                                               sqle);
        } finally {
           if (restoreAccessMode > -1)
                            vo.getDefaultRowSet().setAccessMode(restoreAccessMode);
        }


        // The query is executed so that its result set metadata can supply one view attribute per
        // column.
        try {
            if (pstmt != null) {
                rset = pstmt.executeQuery();
                ResultSetMetaData mdata = rset.getMetaData();
                int cols = mdata.getColumnCount();
                if (Diagnostic.isOn())
                    Diagnostic.println("Column count: " + cols);
                for (int idx = 1; idx <= cols; idx++) {
                    String colname = mdata.getColumnName(idx);
                    // A column is matched to an entity attribute first by attribute name, then by
                    // column name, and a match takes that attribute's load setting and Java type.
                    // JDBC columns are 1-based, so column 1 becomes attribute index 0.
                    AttributeDefImpl ad = entdef == null ? null: entdef.getAttributeDefImpl(colname);
                    if (ad == null && entdef != null)
                       ad = entdef.getAttributeDefImplByColumnName(colname);
                       
                    // Create ViewAttributeDefImpl/s on the fly.
                    if (ad != null) {
                        ViewAttributeDefImpl vad = primer.createViewAttribute(
                                                colname,
                                                null, 
                                                ad, idx-1,
                                                ad.getAttrLoad(),
                                                ad.getJavaType(), false, null, vdi);
                        atlist.add(vad);

                    } else {

                        // An unmatched column gets a standalone attribute named by its column
                        // label and typed from the database type name through JboTypeMap. A type
                        // name with no mapping aborts with message 27125.
                        int col_type = mdata.getColumnType(idx);
                        String colname2 = mdata.getColumnLabel(idx);
                        JboTypeMap typeMap = 
                            JboTypeMap.findByColumnType(mdata.getColumnTypeName(idx));
                        if (typeMap == null) {
                            throw new JboException(csMessageBundleClass == null?(csMessageBundleClass=classForName("oracle.jbo.CSMessageBundle")):csMessageBundleClass,"27125",null);
                        }
                        typeMap.getAttrType();
                        String tclass = typeMap.getJavaType();
                        ViewAttributeDefImpl vd = new ViewAttributeDefImpl(colname2, idx-1, (byte) 1, col_type, JBOClass.findDataClass(tclass), false, null,vdi,null);

                        atlist.add(vd);
                        // Record the precision for character types.
                        if (JboTypeMap.isCharType(col_type))
                            vd.mPrecision = mdata.getColumnDisplaySize(idx);
                    }
                }
            }
        } catch (SQLException sqle) {
            if (Diagnostic.isOn()) {
                Diagnostic.println("ViewUsageHelper.createViewAttributeDefImpls failed...");
                Diagnostic.printStackTrace(sqle);
            }
            throw new SQLStmtException(csMessageBundleClass == null?(csMessageBundleClass=classForName("oracle.jbo.CSMessageBundle")):csMessageBundleClass,"27120", vstmt, sqle);
        } finally {
            // The result set and statement are closed on every path. Close failures are swallowed,
            // so they neither replace a thrown exception nor abort a successful build.
            try {
                if (rset != null) {
                    rset.close();
                    rset = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (SQLException sqlex) {
            }
        }
        
        // This line is reached only when no exception was thrown, and the list replaces the view's
        // attribute definitions in column order.
        vdi.setViewAttributeDefImpls(atlist);
    }
}
