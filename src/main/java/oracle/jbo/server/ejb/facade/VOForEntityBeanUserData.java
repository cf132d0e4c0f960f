package oracle.jbo.server.ejb.facade;

import java.util.Collection;
import java.util.Iterator;

import oracle.jbo.server.ViewRowImpl;

/**
 * VOForEntityBeanUserData facilitates looping over a Collection of
 * objects, each of which is turned into a row object.
 * This is used either when the base view is being navigated, or when
 * the CmrAccessorViewImpl is being navigated.
 */
class VOForEntityBeanUserData {
  private Collection mColl;
  private Iterator mIter;
  private ViewRowImpl mNextRow;

  VOForEntityBeanUserData() {
    super();
  }

  Collection getCollection() {
    return mColl;
  }

  /**
   * Setting a collection restarts iteration from its start; setting null clears the iterator and
   * the prefetched row too.
   */
  void setCollection(Collection coll) {
    mColl = coll;
    if (mColl != null) {
      mIter = mColl.iterator();
    } else {
      mIter = null;
      mNextRow = null;
    }
  }

  Iterator getIterator() {
    return mIter;
  }

  /**
   * Holds at most one prefetched row, overwritten on each successful hasNextForCollection call.
   */
  void setNextRow(ViewRowImpl row) {
    mNextRow = row;
  }

  ViewRowImpl getNextRow() {
    return mNextRow;
  }
}
