package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

/**
 * One association or view link end as read from XML, held until the definition is resolved.
 */
class TempAssocEndDesc
{
  String mAssocEndName;
  String mOwner;
  /**
   * mAttributes and mColumns stay null until filled; nothing here creates them.
   */
  ArrayList mAttributes;
  int mCardinality;
  boolean mIsPartitionUsingWhereClause;
  boolean mSource;
  byte mUpdateable;
  boolean mHasContainer;
  boolean mCascadeDelete;
  boolean mCascadeUpdate;
  boolean mDeleteContainee;
  boolean mLockTopContainer;
  boolean mSuppressEvent;
  boolean mUpdateHistoryColumn;
  String mDBObjectName;
  String mAliasName;
  ArrayList mColumns;
}
