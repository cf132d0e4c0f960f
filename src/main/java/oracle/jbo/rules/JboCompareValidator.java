package oracle.jbo.rules;

/**
 * Compares the value with a literal by an operator (CompareType in the definition XML).
 */
public class JboCompareValidator extends JboAbstractValidator
{
  /** The operator names; an operator code is its index here. */
  private static final String[] csOperNames =
    {"EQUALTO", "NOTEQUALTO", "LESSTHAN", "GREATERTHAN", "LESSTHANEQUALTO", "GREATERTHANEQUALTO"};

  /**
   * This is an index into csOperNames. Any code outside 0 to 4 acts as GREATERTHANEQUALTO.
   */
  private int mOperType;
  private Object mValue;

  public JboCompareValidator(boolean inverse, int operType, Object value)
  {
    mbInverse = inverse;
    mOperType = operType;
    mValue = value;
    setDefaultDescription("01301");
  }

  /** The code of an operator name (case ignored). */
  public static int convertOperType(String name)
  {
    for (int i = 0; i < csOperNames.length; i++)
      if (csOperNames[i].equalsIgnoreCase(name))
        return i;
    // A null name also lands here, because equalsIgnoreCase(null) is false.
    throw new IllegalArgumentException("Unknown compare type: " + name);
  }

  /** True when "value operator literal" holds; null and empty values pass. */
  public boolean validateValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;
    // compare turns mValue into the value's type before comparing.
    int c = compare(value, mValue);
    switch (mOperType)
    {
      case 0: return c == 0;
      case 1: return c != 0;
      case 2: return c < 0;
      case 3: return c > 0;
      case 4: return c <= 0;
      default: return c >= 0;
    }
  }
}
