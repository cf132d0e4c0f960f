package oracle.jbo.common;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.svcmsg.Response;
import oracle.svcmsg.ResponseRef;
import oracle.svcmsg.ResponseValues;

/**
 * One row in a service message: a row the server sends (its handle, new-row state and attribute
 * values), or a change to a row a client sends (operation 0 update, 1 insert, 7 duplicate,
 * 10-12 removes). Attribute values are those at the attribute indices, or all in order when
 * there are none.
 */
public class SvcMsgDataRow extends Response
{
  private int mRSIId;
  private int mRowIndex;
  private Object mHandle;
  private Object mOldHandle;
  private byte mNewRowState;
  private int[] mAttrIndices;
  private Object[] mAttributes;
  /**
   * In these three fields, -1 means not set.
   */
  private int mViewDefId = -1;
  private int mRangeStart = -1;
  private int mRowRSIId = -1;
  private boolean mRowCurrent;
  private Key mServerRowKey;
  private Object mRowFilterValues;
  /**
   * True unless a setter says otherwise, so a row is taken as from an executed row set by default.
   */
  private boolean mRowSetExecuted = true;
  private boolean mRangeAtBottom;
  private boolean mRangeAtTop;
  // the server row itself; it never leaves the process
  private transient Row mServerObject;

  public SvcMsgDataRow(ObjectMarshaller marshaller, int operation, int rsiId, int rn, Row row,
                       Object key, byte state, int[] attrIndices)
  {
    // No accessor traversal is given, so attributes holding row iterators are sent as null.
    this(marshaller, operation, rsiId, rn, row, key, state, attrIndices, null, 0);
  }

  public SvcMsgDataRow(ObjectMarshaller marshaller, int operation, int rsiId, int rn, Row row,
                       Object key, byte state, int[] attrIndices, AccTravDef accTrav, int status)
  {
    // The key becomes the handle, and the attributes start as null and are filled from the row
    // below.
    this(operation, rsiId, rn, key, state, attrIndices, null);
    mServerObject = row;
    // With no row, the attributes stay null.
    if (row != null)
    {
      // With no indices, attribute i goes to slot i for every attribute of the row. With indices
      // {2, 5}, two values are sent: attribute 2 and then attribute 5.
      int n = (attrIndices != null) ? attrIndices.length : row.getAttributeCount();
      mAttributes = new Object[n];
      for (int i = 0; i < n; i++)
      {
        Object v = row.getAttribute((attrIndices != null) ? attrIndices[i] : i);
        mAttributes[i] = marshalValue(v, marshaller, accTrav, status);
      }
    }
  }

  /** A row change as a client sends it. */
  public SvcMsgDataRow(int operation, int rsiId, int rowIndex, Object handle, byte state,
                       int[] attrIndices, Object[] attributes)
  {
    super(operation, null);
    mRSIId = rsiId;
    mRowIndex = rowIndex;
    mHandle = handle;
    mNewRowState = state;
    mAttrIndices = attrIndices;
    mAttributes = attributes;
  }

  /**
   * Rows and iterators go as references; an accessor's rows are collected only when an accessor
   * traversal is asked for, otherwise the value is left out (null).
   */
  private static Object marshalValue(Object v, ObjectMarshaller m, AccTravDef accTrav, int status)
  {
    // Without a marshaller every value goes as it is, rows included.
    if (m == null || !m.isCustomMarshalled(v))
      return v;
    if (v instanceof RowIterator)
    {
      // A missing collector also gives null.
      DataCollector dc = (accTrav != null) ? m.findOrCreateDataCollector(v) : null;
      return (dc != null) ? dc.collectDataRows(accTrav, status) : null;
    }
    // Any other custom-marshalled value (a row, for instance) goes as the marshaller's reference.
    return m.marshal(v);
  }

  /**
   * The server object a received value names: a null reference gives null, a row reference
   * (4329: iterator id, row handle) the row, an object reference the object; other values are
   * returned as they are.
   */
  public static Object unMarshalValue(Object value, ObjectMarshaller m)
  {
    if (m == null || !(value instanceof ResponseValues))
      return value;
    ResponseValues r = (ResponseValues)value;
    if (r.getOperation() == 4322)
      return null;
    if (r.getOperation() == 4329)
      return m.getRowFromHandle(new Integer(r.getIntValues()[0]), r.getIntValues()[1]);
    // Plain values and references with a negative id come back unchanged, without any lookup.
    if (!(value instanceof ResponseRef) || ((ResponseRef)value).getRefId() < 0)
      return value;
    Integer id = new Integer(((ResponseRef)value).getRefId());
    Object obj = m.getObject(id, null);
    // iterators are held under their collector; the request form resolves to the iterator
    return (obj instanceof DataCollector) ? m.unMarshal(new SvcMsgRequestParams(227, id, null, null, null)) : obj;
  }

  public int getRSIId()
  {
    return mRSIId;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public Object getHandle()
  {
    return mHandle;
  }

  public byte getNewRowState()
  {
    return mNewRowState;
  }

  public int[] getAttributeIndices()
  {
    // Null when every attribute is sent in index order.
    return mAttrIndices;
  }

  public Object[] getAttributes()
  {
    // Ordered as getAttributeIndices, or by attribute index when that is null.
    return mAttributes;
  }

  public Row getServerObject()
  {
    // Null for a row built from client data, and always null after the message is deserialized,
    // since the field is transient.
    return mServerObject;
  }

  /** Id of the marshalled view def of the row, when it differs from its view object's; else -1. */
  public int getViewDefId()
  {
    return mViewDefId;
  }

  public void setViewDefId(int viewDefId)
  {
    mViewDefId = viewDefId;
  }

  /** The handle the client knew the row by before this change. */
  public Object getOldHandle()
  {
    return mOldHandle;
  }

  public void setOldHandle(Object oldHandle)
  {
    mOldHandle = oldHandle;
  }

  public boolean isRowSetExecuted()
  {
    return mRowSetExecuted;
  }

  public void setRowSetExecuted(boolean executed)
  {
    mRowSetExecuted = executed;
  }

  public boolean isRangeAtBottom()
  {
    return mRangeAtBottom;
  }

  public void setRangeAtBottom(boolean atBottom)
  {
    mRangeAtBottom = atBottom;
  }

  public boolean isRangeAtTop()
  {
    return mRangeAtTop;
  }

  public void setRangeAtTop(boolean atTop)
  {
    mRangeAtTop = atTop;
  }

  public int getRangeStart()
  {
    return mRangeStart;
  }

  public void setRangeStart(int rangeStart)
  {
    mRangeStart = rangeStart;
  }

  /** Id of the iterator the row comes from, when not the one the change is sent to; else -1. */
  public int getRowRSIId()
  {
    return mRowRSIId;
  }

  public void setRowRSIId(int rowRSIId)
  {
    mRowRSIId = rowRSIId;
  }

  public boolean isRowCurrent()
  {
    return mRowCurrent;
  }

  public void setRowCurrent(boolean current)
  {
    mRowCurrent = current;
  }

  /** Key of the row on the server, when it is to be found by key rather than by position. */
  public Key getServerRowKey()
  {
    return mServerRowKey;
  }

  public void setServerRowKey(Key key)
  {
    mServerRowKey = key;
  }

  /** Filter values of the row's row set, or MasterRowHandles for a new detail row. */
  public Object getRowFilterValues()
  {
    return mRowFilterValues;
  }

  public void setRowFilterValues(Object values)
  {
    mRowFilterValues = values;
  }
}
