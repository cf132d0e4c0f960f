package oracle.jbo.server.rules;

import java.beans.PropertyChangeEvent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.util.Vector;

import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.SQLStmtException;
import oracle.jbo.ViewObject;
import oracle.jbo.rules.JboValidatorContext;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.ValidationBeanLoader;
import oracle.jbo.server.util.VetoableChangeListener;

/**
 * Base of the rules whose operand comes from the database, in the transaction of the entity row
 * being validated: the first column of a SQL query (SQL) or the first attribute of the rows of a
 * view object of the named view definition (VO). Run before a change, as a veto listener.
 */
abstract class JboQueryValidator extends JboBaseValidator implements JbiValidator, VetoableChangeListener
{
  /** The transaction of the row being validated on this thread. */
  private static final ThreadLocal csTxn = new ThreadLocal();

  protected EntityDefImpl mDef;
  protected String mQuery;
  /**
   * True runs mQuery as SQL; false takes it as the name of a view definition.
   */
  private boolean mSQL;

  JboQueryValidator(boolean inverse, EntityDefImpl def, String query, boolean sql, String msgId)
  {
    mbInverse = inverse;
    mDef = def;
    mQuery = query;
    mSQL = sql;
    setDefaultDescription(msgId);
  }

  public void vetoableChange(PropertyChangeEvent evt)
  {
    validate(ValidationBeanLoader.createContext(evt));
  }

  public void validate(JboValidatorContext ctx)
  {
    // The previous transaction is put back in the finally, even when validation throws, so a
    // validation nested in another on this thread leaves the outer one's transaction in place.
    Object old = csTxn.get();
    // A source that is not an entity row stores null, so fetchValues throws rather than query
    // without a transaction.
    csTxn.set(ctx.getSource() instanceof EntityImpl ? ((EntityImpl)ctx.getSource()).getDBTransaction() : null);
    try
    {
      super.validate(ctx);
    }
    finally
    {
      csTxn.set(old);
    }
  }

  /** The operand values (only the first when firstOnly), read afresh. */
  protected Vector fetchValues(boolean firstOnly)
  {
    DBTransaction txn = (DBTransaction)csTxn.get();
    if (txn == null)
      throw new JboException("No entity row of " + mDef.getFullName() + " to validate with " + mQuery);
    Vector ret = new Vector();
    if (mSQL)
    {
      PreparedStatement stmt = txn.createPreparedStatement(mQuery, firstOnly ? 1 : 10);
      try
      {
        ResultSet rs = stmt.executeQuery();
        // With firstOnly the loop stops once one value is held, so the remaining rows are never
        // read.
        while (rs.next() && (!firstOnly || ret.isEmpty()))
          ret.add(rs.getObject(1));
        rs.close();
      }
      catch (SQLException e)
      {
        throw new SQLStmtException(CSMessageBundle.class, "27120", mQuery, e);
      }
      finally
      {
        // A failure to close does not replace the values returned or the exception already thrown.
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
          // the values are read
        }
      }
      return ret;
    }
    // A new view object on every call in the transaction's root module, so values are read afresh;
    // it is removed in the finally so repeated validations leave none behind.
    ViewObject vo = ((ApplicationModuleImpl)txn.getRootApplicationModule()).createViewObject(null, mQuery);
    try
    {
      vo.executeQuery();
      while (vo.hasNext() && (!firstOnly || ret.isEmpty()))
        ret.add(vo.next().getAttribute(0));
    }
    finally
    {
      vo.remove();
    }
    return ret;
  }
}
