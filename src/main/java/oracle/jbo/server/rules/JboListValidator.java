package oracle.jbo.server.rules;

import java.util.Vector;

import oracle.jbo.server.AttributeDefImpl;

public class JboListValidator extends JboBaseValidator implements JbiValidator
{

  Vector mList;

  /**
   * Constructs a List validator. The list must be set programmatically.
   */
  public JboListValidator()
  {
    setDefaultDescription("01303");
  }

  /**
   * Constructs a List validator with the given inverse flag.
   */
  JboListValidator(boolean inverse)
  {
    mbInverse = inverse;
    setDefaultDescription("01303");
  }

  /**
   * Constructs a List validator programmatically.
   * 
   * @param inverse -
   *          true reverses the sense of the list: if value is NOT in the list,
   *          apply the validator rule.
   * @param sList -
   *          Vector containing the values to validate against.
   */
  public JboListValidator(boolean inverse, Vector sList)
  {
    mbInverse = inverse;
    setList(sList);
    setDefaultDescription("01303");
  }

  /**
   * Validates that the string form of the input Object matches the string
   * form of an element in the list.
   * 
   * @param value the column data to validate.
   * @return True if the value is null, empty or in the list, false otherwise.
   */
  public boolean validateValue(Object value)
  {
    // A null value, or one whose string form is empty, passes without consulting the list;
    // whitespace-only strings are not empty here and go on to the comparison.
    if (value == null || value.toString().length() == 0)
    {
      return true; // don't validate--empty values are accepted
    }
    Vector list = getList();

    // With no list set every non-empty value fails; an empty list fails the same way.
    if (list != null)
    {
      Object toCompare;
      for (int i = 0; i < list.size(); i++)
      {
        toCompare = list.elementAt(i);
        if (toCompare != null)
        {
          // Only the candidate is trimmed, so " a" matches "a" but a list entry "a " never matches
          // anything; comparison is exact and case-sensitive.
          if (toCompare.toString().compareTo(value.toString().trim()) == 0)
          {
            return true; // is on the list
          }
        }
      }

      return false;
    }
    return false;
  }

  /**
   * Sets the list of values checked in validateValue().
   * @param list the Vector of allowed values; it is stored, not copied.
   */
  public void setList(Vector list)
  {
    // Later changes to the caller's Vector change what validates.
    mList = list; // pass by reference
  }

  /**
   * Retrieves the List set with setList().
   */
  public Vector getList()
  {
    return mList;
  }

  void setLhs(
    AttributeDefImpl lvalue,
    AttributeDefImpl owner)
  {
    mLValue = lvalue;
    mOwner = owner;
  }

  Object mOwner;

  @Override
  public String toString()
  {
    String toReturn = "List(";
    if (mList != null)
    {
      for (int i = 0; i < mList.size(); i++)
      {
        // A null element throws NullPointerException here, although validateValue skips nulls.
        toReturn += mList.elementAt(i).toString();
        toReturn += " ";
      }
    }
    return toReturn + ")";
  }

  /**
   * Splits on ':'; text after the last ':' is dropped, so "a:b:c" gives [a, b] and "a:" gives [a].
   * Adjacent colons yield empty entries. A null argument throws NullPointerException.
   */
  public static Vector convertToVector(String validatorValue)
  {
    Vector vector = new Vector(8);
    int colInd = validatorValue.indexOf(":");

    // no ':' then no seperators, so vector only has one element
    if (colInd == -1)
    {
      // Without a colon the whole string, even an empty one, is the single entry.
      vector.addElement(validatorValue);
      return vector;
    }

    // convert String into vector of String based of ':' as the seperator;
    // text after the last ':' is not added
    int firstIndex = 0;
    while (colInd != -1)
    {
      vector.addElement(validatorValue.substring(firstIndex, colInd));
      firstIndex = colInd + 1;
      colInd = validatorValue.indexOf(":", firstIndex);
    }

    return vector;
  }
}
