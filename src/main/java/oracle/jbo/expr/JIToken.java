package oracle.jbo.expr;

/**
 * One token read by JIInput: its text and type (JIInput.WORD_TYP_*). A token passed in with the
 * unknown type is typed from its text: true/false, null, identifier or integer; anything else
 * (a symbol) stays unknown.
 */
public class JIToken
{
  private String mTokStr;
  private int mTokType;

  public JIToken(String pTokStr, int pTokType, boolean pIdentToUpper)
  {
    mTokStr = pTokStr;
    mTokType = pTokType;
    // An empty string stays unknown, since typing needs a first character.
    if (pTokType == JIInput.WORD_TYP_UNKNOWN && pTokStr.length() > 0)
    {
      char lChar = pTokStr.charAt(0);
      // Boolean and null words are tested first, so TRUE or Null never become identifiers.
      if (pTokStr.equalsIgnoreCase("true") || pTokStr.equalsIgnoreCase("false"))
        mTokType = JIInput.WORD_TYP_BOOLEAN;
      else if (pTokStr.equalsIgnoreCase("null"))
        mTokType = JIInput.WORD_TYP_NULL;
      else if (JIInput.isAlpha(lChar) || lChar == '_')
        mTokType = JIInput.WORD_TYP_IDENT;
      else if (pTokStr.matches("[0-9]+"))
        mTokType = JIInput.WORD_TYP_INTEGER;
    }
    // Upper-casing applies to every identifier, including tokens the caller passed in already
    // typed as identifiers.
    if (mTokType == JIInput.WORD_TYP_IDENT && pIdentToUpper)
      mTokStr = pTokStr.toUpperCase();
  }

  public String getTokStr()
  {
    return mTokStr;
  }

  public int getTokType()
  {
    return mTokType;
  }

  /**
   * Whether this token is the given word or symbol. Words match in any case; a quoted literal
   * never matches, so 'NOT' or '(' in quotes is not taken for the operator.
   */
  public boolean equals(String pStr)
  {
    if (mTokType == JIInput.WORD_TYP_STRING || mTokType == JIInput.WORD_TYP_CHAR)
      return false;
    return mTokType == JIInput.WORD_TYP_IDENT ? mTokStr.equalsIgnoreCase(pStr) : mTokStr.equals(pStr);
  }
}
