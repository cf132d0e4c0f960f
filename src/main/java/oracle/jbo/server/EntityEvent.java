package oracle.jbo.server;

import java.util.EventObject;

import oracle.jbo.Key;

/**
 * An entity cache event. Types: 0 attributes changed, 1 post state changed (removed),
 * 2 about to be removed, 3 primary key about to change. The state argument (the new post
 * state, or the remove origin) is not kept: listeners read the entity's state.
 */
public class EntityEvent extends EventObject
{
  private int mEventType;
  private int[] mChangedColumns;
  private Object[] mOldValues;
  private Key mKey;
  /**
   * Starts false. Only setMarkQCDirty changes it.
   */
  private boolean mMarkQCDirty;

  public EntityEvent(EntityImpl source, int eventType, int state, int[] changedColumns, Object[] oldValues)
  {
    // With no key, as used for every event but a primary key change.
    this(source, eventType, state, changedColumns, oldValues, null);
  }

  public EntityEvent(EntityImpl source, int eventType, int state, int[] changedColumns, Object[] oldValues,
                     Key key)
  {
    super(source);
    mEventType = eventType;
    // Both arrays are kept as passed, not copied. oldValues[i] is the old value of attribute
    // changedColumns[i], so the two must have the same length.
    mChangedColumns = changedColumns;
    mOldValues = oldValues;
    mKey = key;
  }

  public EntityImpl getEntity()
  {
    return (EntityImpl)getSource();
  }

  public int getEventType()
  {
    return mEventType;
  }

  /** Indexes of the changed entity attributes. */
  public int[] getChangedColumns()
  {
    return mChangedColumns;
  }

  /** Values of the changed attributes before the change, in the order of getChangedColumns. */
  public Object[] getOldValues()
  {
    return mOldValues;
  }

  /** The key passed with a primary key change: the key the entity had before it. */
  public Key getNewKey()
  {
    return mKey;
  }

  public boolean isMarkQCDirty()
  {
    return mMarkQCDirty;
  }

  public void setMarkQCDirty(boolean mark)
  {
    mMarkQCDirty = mark;
  }
}
