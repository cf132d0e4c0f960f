package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import oracle.jbo.AttributeList;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.DMLException;
import oracle.jbo.InvalidOperException;
import oracle.jbo.Row;
import oracle.jbo.SQLStmtException;
import oracle.jbo.ViewCriteria;
import oracle.jbo.ViewCriteriaRow;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.EventGroup;
import oracle.jbo.common.InstrumentedEvent;
import oracle.jbo.common.ViewObjectDynAttr;
import oracle.jbo.common.ws.WSRowSetIteratorMarshaller;
import oracle.jbo.common.ws.WSRowSetMarshaller;

public class ViewObjectImpl extends ComponentObjectImpl implements ViewObject, EntityListener, TransactionListener,
    TransactionPostListener, WSRowSetMarshaller, WSRowSetIteratorMarshaller, ViewObjectDynAttr
{
    protected ViewDefImpl mViewDef;

    // references to associations
    protected ArrayList mAssocRefs = new ArrayList(4); // List<ViewLinkImpl>

    // Optimizer hint as defined by the OPTIMIZER Poperty
    protected String mOptimizerHint;

    // The appended from clause defined with respect by associations
    protected String mAssocFromClause;

    // A user defined query
    protected String mUserDefinedQuery;

    // If true, full statement subselect is re-worked with
    // nest-select to provide ROWNUM compatibility. This
    // caters for queries such as "UNION" queries and such...
    private boolean mNestedSelectForFullSql = true;

    /**
     * used only for view accessor attributes
     */
    private int mViewLinkAccessorRetained = -1; // -1 == unset, 0 == false, 1 == true

    private ViewCriteria mCriteria;

    // Full SQL mode, 0 means off
    private int mFullSqlMode = 0;

    // Initial estimate on SQL_STMT BUFFER len to avoid reallocation during
    // stringBuffer.append() operations while constructing the full sql
    // statement
    private int mInitSQLStmtBufLen = -1;

    // Holds implicit view link defintion ------------------------------
    private ViewLinkAccessorInfo mViewLinkAccessorInfo;
    // -----------------------------------------------------------------
    private boolean mAllWhereFragments = true; // include view-def, view criteria and association where fragments
    private boolean mIsForScan;

    /**
     * For attributes of kind 2 or 6, a passivatable transient result attribute of type
     * RetainAccessorDomain is added if none exists yet. The lookup keeps repeat calls from adding
     * it twice.
     */
    void processViewLinkAccessors()
    {
        ViewAttributeDefImpl[] viewAttributeDefs = getViewAttributeDefImpls();
        for (int index = 0; index < viewAttributeDefs.length; index++)
        {
            ViewAttributeDefImpl lViewAttributeDefImpl = viewAttributeDefs[index];
            byte vlAcNature = lViewAttributeDefImpl.getAttributeKind();
            if (vlAcNature == 2 || vlAcNature == 6)
            {
                String resultAttrName = vlAccResultAttrName(lViewAttributeDefImpl);
                ViewAttributeDefImpl viewLinkAttrDef = (ViewAttributeDefImpl)lookupAttributeDef(resultAttrName);
                if (viewLinkAttrDef == null)
                {
                    viewLinkAttrDef = (ViewAttributeDefImpl)addDynamicAttribute(resultAttrName);
                    viewLinkAttrDef.mJavaType = RetainAccessorDomain.class;
                    setPassivatableTransientAttribute(viewLinkAttrDef, true);
                }
            }
        }
    }

    /**
     * Three-state flag: -1 defers to the view definition, 1 means retained, 0 means not retained.
     */
    public boolean isViewLinkAccessorRetained()
    {
        return (mViewLinkAccessorRetained == -1) ? getViewDef().isViewLinkAccessorRetained() :
               (mViewLinkAccessorRetained == 1);
    }

    public void setViewLinkAccessorRetained(boolean pRetain)
    {
        mViewLinkAccessorRetained = pRetain ? 1 : 0;
        if (pRetain)
            processViewLinkAccessors();
    }


    public String getQuery()
    {
        // The default row set's where-clause parameter count sets where bind numbering starts.
        return buildQuery(getDefaultRowSet().getWhereClauseParams().length, false);
    }

    /**
     * @return number of bytes to use as initial SQL Statement buffer length
     */
    private int computeInitSQLStmtBufLen(int noBindVars, String selectClause, String fromClause, StmtWithBindVars qry)
    {
        ViewDefImpl viewDef = getViewDef();
        int len = (qry != null) ? qry.mStmt.length() : selectClause.length() + fromClause.length();
        len += 40; // add slop
        if (mOptimizerHint != null)
            len += mOptimizerHint.length();
        //whereClause
        StmtWithBindVars whereProperty = viewDef.getWhereClause(noBindVars);
        String whereClauseStr;
        int whereClauseLen;
        if ((whereClauseStr = whereProperty.mStmt) != null && (whereClauseLen = whereClauseStr.length()) > 0)
        {
            len += 10 + whereClauseLen;
        }
        whereClauseStr = getWhereClause();
        // This is the where clause that the user may have changed for the VO by hand.
        if (whereClauseStr != null && (whereClauseLen = whereClauseStr.length()) > 0)
        {
            len += 10 + whereClauseLen;
        }

        //viewcriteria
        if (mCriteria != null && addViewCriteriaToWhereClause())
        {
            for (int i = 0; i < mCriteria.size(); i++)
            {
                ViewCriteriaRow vcr = (ViewCriteriaRow)mCriteria.elementAt(i);
                if (vcr != null)
                {
                    int attrCount = vcr.getAttributeCount();
                    for (int j = 0; j < attrCount; j++)
                    {
                        if (vcr.getAttribute(j) != null)
                            len += 60;
                    }
                }
            }
        }

        //associations per view link
        if (mAssocRefs != null)
            len += mAssocRefs.size() * 60;


        // attributes of the implicit view link's destination end
        if (!MetaObjectManager.getSingleton().is903Compatible() && mViewLinkAccessorInfo != null && !mIsForScan)
        {
            AssociationEnd ae;
            if (mViewLinkAccessorInfo.mViewLinkDef != null)
                ae = mViewLinkAccessorInfo.mViewLinkDef.getDestinationEnd();
            else
                ae = mViewLinkAccessorInfo.mAccessorDef.getOtherAssociationEnd();

            AttributeDefImpl[] aAttributeDefs;
            if (ae != null && (aAttributeDefs = ae.getAttributeDefImpls()) != null)
                len += aAttributeDefs.length * 60;
        }

        // orderByClause...
        String orderByClauseStr = getOrderByClause(); // user OrderByClause();
        int orderByClauseLen;
        // Only one ORDER BY source is counted: the one set on this object wins over the view
        // definition's.
        if (orderByClauseStr != null && (orderByClauseLen = orderByClauseStr.length()) > 0)
        {
            len += 10 + orderByClauseLen;
        } else
        {
            orderByClauseStr = viewDef.getOrderByClause();
            if (orderByClauseStr != null && (orderByClauseLen = orderByClauseStr.length()) > 0)
            {
                len += 10 + orderByClauseLen;
            }
        }
        return len;
    }

    /**
     * @param noBindVars - the number of bind vars (if applicable)
     * @param forCount   - do we build the query for a count(*) select or not
     */
    protected String buildQuery(int noBindVars, boolean forCount)
    {
        StringBuffer str;
        // IF we have a user defined query then use that instead, unless
        // the full SQL mode is on.
        if ((mUserDefinedQuery != null) && (mFullSqlMode == 0))
        {
            if (Diagnostic.isOn())
                Diagnostic.println(new StringBuffer("ViewObject: ").append(mObjName).append(" UserDefined Query: ").append(mUserDefinedQuery).toString());

            return mUserDefinedQuery;
        }
        ViewDefImpl viewDef = getViewDef();

        String selectClause = viewDef.getSelectClause();
        String fromClause = buildFromClause();
        boolean isFullQuery = false;
        StmtWithBindVars fullQuery = null;
        // The full statement is used when full SQL mode is on, or when the definition lacks a
        // select or from clause. If that statement is empty too, null is returned.
        if (isFullSql() ||
            (selectClause == null || selectClause.length() == 0 || fromClause == null || fromClause.length() == 0))
        {
            fullQuery = getQueryStmt(noBindVars);
            isFullQuery = true;
            if (fullQuery.mStmt == null || fullQuery.mStmt.length() == 0)
                return null;
        }

        // 1. Estimate strbuffer size...
        boolean stmtBufLenWasComputed = false;
        int estimatedStmtBufLen = mInitSQLStmtBufLen;
        if (estimatedStmtBufLen <= 0)
        {
            estimatedStmtBufLen = computeInitSQLStmtBufLen(noBindVars, selectClause, fromClause, fullQuery);
            stmtBufLenWasComputed = true;
        }

        str = new StringBuffer(estimatedStmtBufLen);

        // 2. build the query, based on locallized things
        boolean nested = false;
        if (isFullSql()) // fullSQL statement in the VO
        {
            if (mNestedSelectForFullSql)
            {
                if (mOptimizerHint != null && forCount == false)
                {
                    nested = true;
                    str.append("SELECT ");
                    str.append("/*+ ").append(mOptimizerHint).append(" */ * FROM (");
                } else
                {
                    str.append("SELECT * FROM ("); // nested sub-select
                }
            }
            str.append(fullQuery.mStmt);
            if (mNestedSelectForFullSql)
            {
                str.append(") QRSLT "); // nested sub-select
            }
            // Later where-clause binds are numbered after the binds that the full statement
            // already holds.
            noBindVars = fullQuery.mNoBindVars;
        } else if (isFullQuery) // no select or from clause: use the full query statement
        {
            str.append(fullQuery.mStmt);
            noBindVars = fullQuery.mNoBindVars;
        } else // not fullSQL Statement
        {
            str.append("SELECT ");
            if (mOptimizerHint != null)
            {
                str.append("/*+ ").append(mOptimizerHint).append(" */ ");
            }
            str.append(selectClause); // select ..., ..., ...
            str.append(" FROM "); // from ..., ..., ...
            str.append(fromClause);
        }
        // a hinted nested select also needs the built statement
        boolean hasWhereClause = nested | buildWhereClause(str, noBindVars);

        if (!forCount)
        {
            // The view definition's ORDER BY is passed only when no ORDER BY was set on this
            // object. In that case buildOrderByClause finds nothing local to add, so exactly one
            // source is used.
            hasWhereClause |= buildOrderByClause(str, (getOrderByClause() == null) ? viewDef.getOrderByClause() :
                                                      null);
        }

        String strStr;
        // Full SQL with nothing appended is returned as the raw statement, without the SELECT *
        // FROM (...) QRSLT wrapper. Every other case uses the built buffer.
        if (hasWhereClause || !isFullSql())
            strStr = str.toString();
        else
            strStr = fullQuery.mStmt;

        int strLen = strStr.length();
        // Caches the real length plus 30 as the buffer size for the next build, so the estimate is
        // computed only on the first build. For example, a 200-character statement stores 230. A
        // count query also adds the hint length, plus 30 more in full SQL mode.
        mInitSQLStmtBufLen = strLen + 30; // add 30 to handle late adjustments...
        if (forCount)
        {
            if (mOptimizerHint != null)
                mInitSQLStmtBufLen += mOptimizerHint.length();
            if (isFullSql())
                mInitSQLStmtBufLen += 30;
        }

        if (Diagnostic.isOn())
        {
            Diagnostic.println(new StringBuffer(String.valueOf(getName())).append(">#q ").append((stmtBufLenWasComputed ? "computed" :
                                                                                  "old")).append(" SQLStmtBufLen: ").append(estimatedStmtBufLen).append(", actual=").append(strLen).append(", storing=").append(mInitSQLStmtBufLen).append((strLen > estimatedStmtBufLen ?
                    " ACT > COMP (QRY)!!!" : "")).toString());
        }

        if (!forCount && getDefaultRowSet().isRangePaging())
        {
            strStr = buildRangePagingQuery(strStr, noBindVars);
        }

        if (Diagnostic.isOn())
            Diagnostic.println(strStr);

        return strStr;
    }

    /**
     * Wraps the query so that only one page of rows comes back. The inner SELECT caps ROWNUM below
     * the first bind and tags each row as Z_R_N. The outer SELECT keeps rows whose Z_R_N is above
     * the second bind. The placeholders take the numbers noBindVars and noBindVars+1, after every
     * bind the query already uses. The upper bound is written first, and bindRangePagingParams
     * binds in that same order. When the SQL builder has no ROWNUM support, the query is returned
     * as it is.
     */
    protected String buildRangePagingQuery(String query, int noBindVars)
    {
        if (getSQLBuilder().supportsRowNumQuery())
        {
            StringBuffer rowNumQuery = new StringBuffer(100 + query.length());
            rowNumQuery.append("SELECT * FROM (SELECT /*+ FIRST_ROWS */ IQ.*, ROWNUM AS Z_R_N FROM (");
            rowNumQuery.append(query).append(") IQ ");
            rowNumQuery.append(" WHERE ROWNUM < :").append(Integer.toString(noBindVars++)).append(") ");
            rowNumQuery.append("WHERE Z_R_N > :").append(Integer.toString(noBindVars));
            return rowNumQuery.toString();
        } else
        {
            return query;
        }
    }

    /**
     * @param stmt         - the PreparedStatement
     * @param indexToStart - start binding anonymous parameters...
     * @param startRange   - start range
     * @param numParams    - added to the start range for the upper bound
     */
    protected void bindRangePagingParams(PreparedStatement stmt, int indexToStart, int startRange, int numParams)
    {
        if (getSQLBuilder().supportsRowNumQuery())
        {
            if (Diagnostic.isOn())
                Diagnostic.println(new StringBuffer("setting rownum query between (").append(startRange).append(", ").append(startRange + numParams + 3).append(")").toString());

            try
            {
                // Upper bound first, then the start, matching the placeholder order in
                // buildRangePagingQuery. With startRange 20 and numParams 10, ROWNUM < 33 and
                // Z_R_N > 20 give rows 21 to 32. The +3 lets a few rows past the range come back.
                stmt.setInt(indexToStart++, startRange + numParams + 3);
                stmt.setInt(indexToStart, startRange); // (R_START)
            } catch (SQLException sqx)
            {
                // Remember to properly close Statement-object
                try
                {
                    if (stmt != null)
                        stmt.close();

                    stmt = null;
                } catch (SQLException e)
                {
                    // Ignore secondary problems, since we are about to
                    // throw a SQL-Exception...
                }
                if (Diagnostic.isOn())
                {
                    Diagnostic.println("ViewUsageHelper.createViewAttributeDefImpls failed...");
                    Diagnostic.printStackTrace(sqx);
                }
                throw new SQLStmtException(CSMessageBundle.class, "27122", getQuery(), sqx);
            }
        }
    }

    public long getQueryHitCount(ViewRowSetImpl rowSetImpl)
    {
        return getQueryHitCount(rowSetImpl, null);
    }

    public long getQueryHitCount(ViewRowSetImpl rowSetImpl, Row[] entries)
    {
        long count = 0;
        int instEvtId = 0;
        // A null SQL means no count can be built, and 0 is returned.
        String sqlResult = getSQLBuilder().getQueryHitCountSQL(rowSetImpl);
        if (sqlResult == null)
        {
            return 0; // Cannot get row count for this ViewObject
        }
        if (InstrumentedEvent.isActive)
        {
            instEvtId = InstrumentedEvent.startEvent(EventGroup.JDBC_SELECT,
                                                     new StringBuffer("getQueryHitCount for ").append(rowSetImpl.getName()).toString());
        }
        DBTransactionImpl trans = (DBTransactionImpl)((ApplicationModuleImpl)getApplicationModule()).getDBTransaction();
        PreparedStatement sqlStmt = null;
        try
        {

            if (Diagnostic.isOn())
            {
                Diagnostic.println(new StringBuffer("ViewObject: ").append(mObjName).append(" Estimated Row Count Query Statement:").toString());
                Diagnostic.println(new StringBuffer("\"").append(sqlResult).append("\"").toString());
            }
            sqlStmt = getDBTransaction().createPreparedStatement(sqlResult, 1);
            setBindingStyle(sqlStmt);

            // The single count column is defined as BIGINT and read as a long.
            getSQLBuilder().doPreparedStatementDefineColumnType(sqlStmt, 1, Types.BIGINT);
            ViewRowSetImpl.bindParameters(null, rowSetImpl.getParametersAsStorageTypes(entries), sqlStmt);

            ResultSet results = sqlStmt.executeQuery();

            results.next();
            count = results.getLong(1);
        } catch (SQLException e)
        {
            // failed
            if (Diagnostic.isOn())
            {
                Diagnostic.println("ViewObjectImpl.getQueryHitCount failed...");
                Diagnostic.printStackTrace(e);
            }
            throw new DMLException(CSMessageBundle.class, "26044", new Object[] {getName(), sqlResult}, e);
        } finally
        {
            // Always closed. A close failure is ignored so the DMLException, or the count, still
            // goes through.
            if (sqlStmt != null)
            {
                try
                {
                    sqlStmt.close();
                } catch (SQLException e1)
                {
                    // ignore
                }
            }
        }
        if (Diagnostic.isOn())
        {
            Diagnostic.println(new StringBuffer("ViewObject: ").append(getName()).append(" Estimated Row Count: ").append(count).toString());
        }
        if (InstrumentedEvent.isActive)
        {
            InstrumentedEvent.endEvent(instEvtId,
                                       new StringBuffer("ViewObject: ").append(getName()).append(" Estimated Row Count: ").append(count).toString());
        }
        return count;
    }

    // build AssocFromClause
    void buildFromClause(AssociationEnd pAssociationEnd)
    {
        if (mAssocFromClause == null)
        {
            // This call fills mAssocFromClause with a non-null string before it is copied below. A
            // source alias is added only if it is absent from the full FROM clause.
            String fromClause = buildFromClause();
            String otherBase = pAssociationEnd.getDBObjectName();
            String otherAlias = pAssociationEnd.getAliasName();
            if (otherAlias != null && fromClause.indexOf(otherAlias) < 0)
            {
                StringBuffer afc = new StringBuffer(mAssocFromClause);
                if (afc.length() > 0)
                    afc.append(", ");
                afc.append(otherBase).append(" ").append(otherAlias);
                mAssocFromClause = afc.toString();
            }
        }
    }

    /**
     * The association part of the FROM clause is cached in mAssocFromClause. Once it is non-empty,
     * it is reused without walking mAssocRefs again.
     */
    protected String buildFromClause()
    {
        String viewClause = mViewDef.getFromClause();
        // check whetehr we already have our clause string.
        if (mAssocRefs == null)
        {
            // Reset mAssocFromClause if assoc refs haven't been set.
            mAssocFromClause = "";
        }
        if (mAssocFromClause != null && mAssocFromClause.length() > 0)
        {
            return new StringBuffer(String.valueOf(viewClause)).append(", ").append(mAssocFromClause).toString();
        }
        StringBuffer afc = new StringBuffer("");
        for (int i = 0; i < mAssocRefs.size(); i++)
        {
            ViewLinkImpl vl = (ViewLinkImpl)mAssocRefs.get(i);
            // Only links where this object is the destination add the source end's table. Its
            // alias is skipped if it already occurs, as a substring, in the view's FROM clause or
            // in what has been built so far.
            if (vl.getDestination() == this)
            {
                AssociationEnd other = vl.getViewLinkDef().getSourceEnd();
                String otherBase = other.getDBObjectName();
                String otherAlias = other.getAliasName();
                if (otherAlias != null && viewClause.indexOf(otherAlias) < 0 &&
                    afc.toString().indexOf(otherAlias) < 0)
                {
                    if (afc.length() > 0)
                        afc.append(", ");
                    afc.append(otherBase).append(" ").append(otherAlias);
                }
            }
        }
        mAssocFromClause = afc.toString();
        if (mAssocFromClause.length() > 0)
        {
            viewClause = new StringBuffer(String.valueOf(viewClause)).append(", ").append(mAssocFromClause).toString();
        }
        return viewClause;
    }

    /**
     * @return true if a WHERE clause has actually been appended
     */
    protected boolean buildWhereClause(StringBuffer str, int noBindVars)
    {
        // The flag stays true until the first fragment is written. It chooses " WHERE " for the
        // first fragment and " AND " after that. The return value is its negation.
        boolean whereAppended = true;

        String vcClause = null;
        StmtWithBindVars viewDefWhereClause = null;
        if (mAllWhereFragments)
        {

            // 1. BaseClause from Properties
            viewDefWhereClause = mViewDef.getWhereClause(noBindVars);
            String whereStr = viewDefWhereClause.mStmt;
            // The association clause below numbers its binds after those used by the view
            // definition's where clause.
            noBindVars = viewDefWhereClause.mNoBindVars;
            if (whereStr != null && whereStr.length() > 0)
            {
                str.append(((whereAppended) ? " WHERE " : " AND ")).append(whereStr);
                whereAppended = false;
            }
        }
        // 2. use where-clause this is allready prepared or "computed" from
        // other infamation kept in this class...
        String useWhereClause = getWhereClause();
        if (useWhereClause != null && useWhereClause.length() > 0)
        {
            // The user clause and the criteria clause are parenthesized so an OR inside them
            // cannot bind across the ANDs that join the fragments.
            str.append(((whereAppended) ? " WHERE (" : " AND (")).append(useWhereClause).append(")");
            whereAppended = false;
        }
        if (mAllWhereFragments)
        {
            // 2.a - Check if there is any VIEW CRITERIA to apply:
            if ((vcClause = getViewCriteriaClause()) != null && vcClause.length() > 0)
            {
                // When criteria are not added to the SQL, the same clause becomes a RowQualifier
                // that filters rows. With no criteria, any earlier qualifier is cleared.
                if (addViewCriteriaToWhereClause())
                {
                    str.append(((whereAppended) ? " WHERE (" : " AND (")).append(vcClause).append(")");
                    whereAppended = false;
                } else
                {
                    if (Diagnostic.isOn())
                        Diagnostic.println(new StringBuffer("VC converted to RowQualifier: ").append(vcClause).toString());

                    // Got where clause, lets do a row qualifier instead
                    setRowQualifier(new RowQualifier(vcClause));
                }
            } else
            {
                // no viewcriteria
                if (!addViewCriteriaToWhereClause())
                {
                    setRowQualifier(null); // Remove row qualifier if not doing where clause...
                }
            }

            // 3. include the association where clause
            String assocWhereClause = getAssociationClause(noBindVars);
            if (assocWhereClause != null && assocWhereClause.length() > 0)
            {
                str.append(((whereAppended) ? " WHERE " : " AND ")).append(assocWhereClause);
                whereAppended = false;
            }
        }
        return !whereAppended;
    }


    protected boolean buildOrderByClause(StringBuffer str, String attrSQL)
    {
        boolean appended = true;
        if (attrSQL != null && attrSQL.length() > 0)
        {
            str.append(" ORDER BY ");
            str.append(attrSQL);
            appended = false;
        }
        String lclOrderBy = getOrderByClause();
        if (lclOrderBy != null && lclOrderBy.length() > 0)
        {
            str.append((appended ? " ORDER BY " : ", ")).append(lclOrderBy);
            appended = false;
        }
        return !appended;
    }


    /**
     * Rejected when this object is the destination of a view link, because a user query is used as
     * it is and would drop the link's FROM and WHERE fragments. An empty string is treated as
     * null, which goes back to the built query.
     */
    public void setQuery(String queryString)
    {
        int sz = mAssocRefs.size();
        for (int i = 0; i < sz; i++)
        {
            ViewLinkImpl refer = (ViewLinkImpl)mAssocRefs.get(i);
            if (refer.getDestination() == this)
            {
                throw new InvalidOperException(CSMessageBundle.class, "26016", new Object[] { getName() });
            }
        }
        if (queryString != null && queryString.length() == 0)
        {
            queryString = null;
        }
        mUserDefinedQuery = queryString;
        setQueryAsChanged(true);
    }

    public Object[] getParametersAsStorageTypes()
    {
        ViewRowSetImpl rs = getDefaultRowSet();
        return rs.getParametersAsStorageTypes();
    }

    public Class getRowClass()
    {
        if (getViewDef() == null)
            return ViewRowImpl.class;
        else
            return getViewDef().getRowClass();
    }

    /**
     * Picks the view definition whose discriminator values match the fetched row or the given
     * attributes. The main definition is used when there are no discriminators, no input, or no
     * extended definitions.
     */
    private ViewDefImpl findViewDefFromDiscrVals(ResultSet rs, AttributeList attribList)
    {
        ViewDefImpl mainViewDef = getViewDef();
        AttributeDefImpl[] discrAttrs = mainViewDef.getDiscrColumns();
        if (discrAttrs == null || (rs == null && attribList == null) || !mainViewDef.hasExtendedDefObjects())
        {
            return mainViewDef;
        } else
        {
            Object[] discrVals = new Object[discrAttrs.length];
            DBTransactionImpl tx = getDBTransactionImpl();
            int[] idxArray = getDiscrColLoadIndices();
            ViewDefImpl thisViewDef;
            boolean all_null = true;
            for (int i = 0; i < discrAttrs.length; i++)
            {
                ViewAttributeDefImpl attrDef = (ViewAttributeDefImpl)discrAttrs[i];
                if (rs != null)
                {
                    // The load index is 0-based and the JDBC column is 1-based. A negative index
                    // means the column is not loaded, so that value stays null.
                    int dbColIndex = idxArray[i];
                    if (dbColIndex >= 0)
                    {
                        discrVals[i] = attrDef.loadFromResultSet(rs, dbColIndex + 1, tx);
                    }
                } else
                {
                    Object val = attribList.getAttribute(attrDef.getName());
                    if (val != null)
                    {
                        discrVals[i] = val;
                    }
                }
                if (discrVals[i] != null)
                {
                    all_null = false;
                }
            }
            // find the view_def having the right discriminator values
            thisViewDef = (ViewDefImpl)mainViewDef.findDefForDiscrValues(discrVals, true);
            // With no match, null is returned for a fetched row or for any non-null given value.
            // Given values that are all null fall back to the main definition.
            if (thisViewDef == null)
            {
                // no match: fail for fetched rows or given values, otherwise
                // fall back on the main view-def
                if (rs != null || !all_null)
                {
                    String discrStr = null;
                    if (Diagnostic.isOn())
                    {
                        // compose discrVal string for debugging
                        discrStr = "Discr values: ";
                        for (int i = 0; i < discrVals.length; i++)
                        {
                            if (i > 0)
                            {
                                discrStr = new StringBuffer(discrStr).append(",").toString();
                            }
                            discrStr = new StringBuffer(discrStr).append(discrVals[i]).toString();
                        }
                        Diagnostic.println(new StringBuffer("ViewObjectImpl.findViewDefFromDiscrVals: returning null, no matching discrVals for ").append(getName()).toString());
                        Diagnostic.println(new StringBuffer("  ").append(discrStr).toString());
                    }
                    return null;
                }
                thisViewDef = mainViewDef;
            }
            return thisViewDef;
        }
    }

    public ViewRowImpl createInstance(ViewRowSetImpl rowSet, AttributeList rowParams)
    {
        ViewDefImpl thisViewDef = findViewDefFromDiscrVals(null, rowParams);
        String entityRowTypeStr = null;
        // A null result from the discriminator lookup falls back to this object's definition.
        if (thisViewDef == null)
            thisViewDef = getViewDef();
        ViewRowImpl instance = thisViewDef.newInstance(null, null, this, rowSet, rowParams);
        // Finder views skip taking foreign-key values from the row set.
        if (!thisViewDef.isFinderView())
        {
            rowSet.initForeignKeyValues(instance);
        }
        instance.callCreate(rowParams);
        return instance;
    }

    ViewRowImpl createInstanceWithEntities(int[] rowMap, EntityImpl[] reUsableEntities, ViewRowSetImpl rowSet,
                                           AttributeList rowParams)
    {
        ViewDefImpl thisViewDef = findViewDefFromDiscrVals(null, rowParams);
        String entityRowTypeStr = null;
        if (thisViewDef == null)
            thisViewDef = getViewDef();
        ViewRowImpl instance;
        instance = getViewDef().newInstance(rowMap, reUsableEntities, this, rowSet, rowParams);
        instance.callCreate(rowParams);
        return instance;
    }

    public ViewRowImpl createInstanceFromResultSet(QueryCollection queryCollection, ResultSet rs)
    {
        return createRowFromResultSet(queryCollection, rs);
    }

    protected ViewRowImpl createNewRowForCollection(Object queryCollection)
    {
        ViewDefImpl viewDef = getViewDef();
        return viewDef.createBlankInstance(null, null, this, (QueryCollection)queryCollection, null, null, false);
    }
}
