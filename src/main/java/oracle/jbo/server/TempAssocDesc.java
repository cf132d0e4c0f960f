package oracle.jbo.server;

/**
 * An association or view link as read from XML: its two ends and, for a view link, the entity
 * association it is built on and its join clauses. Dropped once the definition is resolved.
 */
class TempAssocDesc
{
  /**
   * Both ends exist from construction, so neither end is ever null.
   */
  TempAssocEndDesc mSrc = new TempAssocEndDesc();
  TempAssocEndDesc mDst = new TempAssocEndDesc();
  String mBaseAssocName;
  boolean mBaseAssocReversed;
  String mAssocClause;
  String mReverseAssocClause;
}
