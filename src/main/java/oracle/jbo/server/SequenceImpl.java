package oracle.jbo.server;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jbo.ApplicationModule;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.JboException;
import oracle.jbo.SQLStmtException;
import oracle.jbo.Transaction;
import oracle.jbo.domain.DomainInterface;
import oracle.jbo.domain.DomainOwnerInterface;

/**
 * The SequenceImpl class provides access to sequences.<br>
 * <p>
 * Sequence values are accessed when needed.
 * <p>
 * It is best to either let both Lead and Detail Views Objects be
 * sequence controlled or both to be client controlled.
 * The preferred approach is to let the Master be Server Controlled and
 *  the details be client controlled.
 *  If this can not be enforced on the client it is
 * recommended that all ApplicationModules be forced to be RemoteIterator
 * based.  I.e. do not let two clients share in the same ApplicationModule.
 * Or try a Sequence control approach the uses a UpdateTable mechansism
 * to assign the same blocks to all Domains for the same Master.
 * This is bound to be rough on database CPU usage!
 * @see oracle.jbo.domain.DomainInterface
 * @see oracle.jbo.domain.Number
 * @see oracle.jbo.server.DomainMetaDataImpl
*/

public class SequenceImpl implements DomainInterface, Serializable {

    private String mSeqName;
    private DBTransaction mTrans;
    private Long mVal;
  
    static final long serialVersionUID = 1018145360143358684L;

  /**
   * Use the createInstanceWithAM call instead.
   */
  public SequenceImpl() {
  }
  
  public SequenceImpl( String seqName,  ApplicationModule am) {
    super();
    mSeqName = seqName;
    mTrans = (DBTransaction) am.getTransaction();
  }

  /**
   * Use the createInstanceWithAM call instead.
   */
  public SequenceImpl( String seqName,  DBTransaction dbTran) {
    super();
    mSeqName = seqName;
    mTrans = dbTran;
  }
  
  /**
   * Builds a sequence holder and at once reads the next value, so each call draws a fresh number
   * from the database sequence.
   */
  public static Object createInstanceWithAM( String s, ApplicationModule am ) {
    SequenceImpl si = new SequenceImpl( s, am );
    return si.getData();
  }
  
  /**
   * Get the Value of the SequenceNumber.  If it has never been Read it is read.
   * <p>
   * The value is returned as a Long, or as an Integer when the metadata is
   * 3.2.3 compatible.  To get the sequence value as an oracle.jbo.domain.Number
   * call <code>getSequenceNumber</code>.
   * @see #getSequenceNumber()
   */
  public Object getData() {
      // The next value is fetched at most once per instance; later calls return the cached value,
      // so toString, equals and hashCode stay stable.
      if( mVal == null ) {
          PreparedStatement ps = null;
          ResultSet rs = null;
          // The sequence name is concatenated into the SQL text, not bound, since an identifier
          // cannot be a bind parameter.
          String getSeqNumSQL = new StringBuffer().append( "select " ).append( mSeqName ).append( ".nextval from dual" ).toString();      
          try {
              ps = mTrans.createPreparedStatement(getSeqNumSQL, 1);
              mTrans.getSQLBuilder().doStatementSetBindingStyleDefault( ps );
              rs = ps.executeQuery();
              // The result of next() is not checked; if no row comes back, getLong fails and the
              // SQLException is rethrown as SQLStmtException.
              rs.next();
              this.mVal = new Long( rs.getLong( 1 ) );
          }
          catch (SQLException e) {
              // Statement failures and close failures both surface as SQLStmtException 27120
              // carrying the SQL text.
              throw new SQLStmtException(CSMessageBundle.class,
                                         "27120", getSeqNumSQL, e);
          }
          finally {
              try {
                  if (rs != null) 
                      rs.close();
                  if (ps != null) 
                      ps.close();
              }
              catch (SQLException e) {
                  throw new SQLStmtException(CSMessageBundle.class,
                                             "27120", getSeqNumSQL, e);
              }
          }
      }// else it has already been stored

      // If using a 3.2.3 metadata object, we return Integer instead of Long
      if (MetaObjectManager.getSingleton().is323Compatible()) { 
        // intValue() truncates, so a sequence value above Integer.MAX_VALUE wraps to a wrong
        // number in this mode.
        return new Integer(mVal.intValue());
      }
      else 
        return this.mVal;
  }
 
  /**
   * Returns the sequence value wrapped in an oracle.jbo.domain.Number.
   */
  public oracle.jbo.domain.Number getSequenceNumber() {
    try {
      return new oracle.jbo.domain.Number(getData());
    }
    catch (JboException e) {
      // A JboException passes through unchanged; any other exception from the Number conversion is
      // wrapped.
      throw e;
    }
    catch (Exception e) {
      throw new JboException(e);
    }
  }

  /**
   * @undocumented
   */
  public void setContext(DomainOwnerInterface entityDefImpl, Transaction transaction, Object obj) {
  }
    public String toString() {
        return getData().toString();
    }
    public boolean equals(Object obj) {
      // Compares the fetched value, not the sequence name, so a SequenceImpl never equals another
      // SequenceImpl, only the Long or Integer it holds.
      return getData().equals(obj);
    }
    public int hashCode(){
        return getData().hashCode();
    }
}
