/*
 * Names and values sit in two parallel lists, so the value of the name at index i of mNames is at
 * index i of mValues. setAttribute either appends to both lists or replaces one value in place,
 * which keeps them the same length. Lookup by name is a linear indexOf over the names.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttributeList;

/**
 * A list of named values kept in the order the names were first set. An unknown name reads as
 * null.
 */
public class AttributeListImpl implements AttributeList
{
  private ArrayList mNames;
  private ArrayList mValues;

  public AttributeListImpl()
  {
    this(4);
  }

  public AttributeListImpl(int capacity)
  {
    mNames = new ArrayList(capacity);
    mValues = new ArrayList(capacity);
  }

  public Object getAttribute(int index)
  {
    // Reads by position with no name lookup; the index is not range-checked here.
    return mValues.get(index);
  }

  public Object getAttribute(String name)
  {
    int i = getAttributeIndexOf(name);
    // null comes back both for an unknown name and for a name whose stored value is null.
    return i < 0 ? null : mValues.get(i);
  }

  public void setAttribute(String name, Object value)
  {
    // Setting a known name again replaces its value at the same position, so each name appears
    // once and keeps its first place; a null value is stored like any other.
    int i = getAttributeIndexOf(name);
    if (i < 0)
    {
      mNames.add(name);
      mValues.add(value);
    }
    else
      mValues.set(i, value);
  }

  public int getAttributeCount()
  {
    return mNames.size();
  }

  public int getAttributeIndexOf(String name)
  {
    return mNames.indexOf(name);
  }

  public String[] getAttributeNames()
  {
    return (String[])mNames.toArray(new String[mNames.size()]);
  }

  public void clear()
  {
    mNames.clear();
    mValues.clear();
  }
}
