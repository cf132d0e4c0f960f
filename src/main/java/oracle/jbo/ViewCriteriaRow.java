package oracle.jbo;

/**
 * One row of a ViewCriteria: a criteria value (for example "> 10" or "A*") per attribute,
 * all of which must hold. The row is joined to the rows before it by its conjunction, OR by
 * default; VCROW_CONJ_NOT may be added to negate the row.
 */
public class ViewCriteriaRow
{
  /**
   * The values are bit flags, so NOT can be combined: AND|NOT is 5 and OR|NOT is 6.
   */
  public static final int VCROW_CONJ_AND = 1;
  public static final int VCROW_CONJ_OR = 2;
  public static final int VCROW_CONJ_NOT = 4;

  private Object[] mValues;
  private int mConjunction = VCROW_CONJ_OR;
  private boolean mUpperColumns;

  /**
   * This is package-private: rows are made through ViewCriteria.createViewCriteriaRow, with every
   * slot starting as null.
   */
  ViewCriteriaRow(int attrCount)
  {
    mValues = new Object[attrCount];
  }

  public int getAttributeCount()
  {
    return mValues.length;
  }

  public Object getAttribute(int index)
  {
    return mValues[index];
  }

  public void setAttribute(int index, Object value)
  {
    mValues[index] = value;
  }

  /** True when some attribute has a criteria value. */
  public boolean hasData()
  {
    // A row whose values are all null has no data, and a row with no attributes also gives false.
    for (int i = 0; i < mValues.length; i++)
    {
      if (mValues[i] != null)
        return true;
    }
    return false;
  }

  public int getConjunction()
  {
    return mConjunction;
  }

  public void setConjunction(int conjunction)
  {
    mConjunction = conjunction;
  }

  /** True when character columns are compared in upper case. */
  public boolean isUpperColumns()
  {
    return mUpperColumns;
  }

  public void setUpperColumns(boolean upper)
  {
    mUpperColumns = upper;
  }
}
