// Stand-in for the maker's service-message library: a response carrying int, long, boolean and object values.
package oracle.svcmsg;

public class ResponseValues extends Response
{
  protected int[] mIntValues;
  protected long[] mLongValues;
  protected boolean[] mBooleanValues;
  protected Object[] mObjectValues;

  public ResponseValues(int operation, String name)
  {
    super(operation, name);
  }

  public ResponseValues setIntValues(int[] values)
  {
    mIntValues = values;
    return this;
  }

  public int[] getIntValues()
  {
    return mIntValues;
  }

  public ResponseValues setLongValues(long[] values)
  {
    mLongValues = values;
    return this;
  }

  public long[] getLongValues()
  {
    return mLongValues;
  }

  public ResponseValues setBooleanValues(boolean[] values)
  {
    mBooleanValues = values;
    return this;
  }

  public boolean[] getBooleanValues()
  {
    return mBooleanValues;
  }

  public ResponseValues setObjectValues(Object[] values)
  {
    mObjectValues = values;
    return this;
  }

  public Object[] getObjectValues()
  {
    return mObjectValues;
  }
}
