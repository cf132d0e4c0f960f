package oracle.jbo.server;

/***
 * Describes a view link usage: its name, its view link definition and the
 * source and destination view usages it connects.
 *
 ***/

class ViewLinkUsage {
  String mName;
  String mViewLinkDefName;
  String mSrcViewUsageName;
  String mDstViewUsageName;
  /**
   * Same meaning as the reversed-usage flag on ViewLinkImpl.
   */
  boolean mReversedUsage;
}
