package oracle.jbo.server;

import oracle.jbo.AttributeDef;
import oracle.jbo.Key;

/**
 * The passivated state of a row set iterator, kept until the iterator is used again. A range
 * size that was not saved is the default size 1; a range start that was not saved is -1.
 */
class IteratorStateHolder
{
  /** The current row's key in Key string form, with the row handle when the key is null. */
  String mCurrentRowKeyStr;
  int mRangeSize = 1;
  int mRangeStart = -1;
  int mIterMode;
  /** Name of the master view object whose state has to be activated first, if any. */
  String mMasterViewName;

  /** The current row key read with the given key attributes, or null when none was saved. */
  Key getCurrentRowKey(AttributeDef[] keyDefs)
  {
    // No Key is built when no key string was saved, and keyDefs is then unused.
    return mCurrentRowKeyStr == null ? null : new Key(mCurrentRowKeyStr, keyDefs);
  }
}
