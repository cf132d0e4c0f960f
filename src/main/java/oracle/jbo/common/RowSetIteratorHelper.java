package oracle.jbo.common;

import java.util.Vector;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.DeleteEvent;
import oracle.jbo.InsertEvent;
import oracle.jbo.Key;
import oracle.jbo.NavigationEvent;
import oracle.jbo.RangeRefreshEvent;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.RowSetListener;
import oracle.jbo.ScrollEvent;
import oracle.jbo.UpdateEvent;

/**
 * Base of row set iterators: the current row and the row set listeners, told of row and range
 * changes; also helpers for filtering rows and building keys.
 */
public abstract class RowSetIteratorHelper extends RowSetHelper
{
  protected Row mCurrentRow;
  /** RowSetListeners; null until the first one is added. */
  protected Vector listeners;

  public void addListener(Object listener)
  {
    if (listeners == null)
      listeners = new Vector(2);
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }

  public void removeListener(Object listener)
  {
    // Read into a local once, so the null test and the removal use the same vector.
    Vector v = listeners;
    if (v != null)
      v.removeElement(listener);
  }

  protected Vector getListenersList()
  {
    // The live vector, possibly null; changing it changes who is told of later events.
    return listeners;
  }

  protected boolean hasListeners()
  {
    Vector v = listeners;
    return v != null && !v.isEmpty();
  }

  protected void fireRangeRefreshed(RangeRefreshEvent event)
  {
    // Copied first, so a listener may add or remove listeners while being told.
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rangeRefreshed(event);
  }

  protected void fireRangeScrolled(ScrollEvent event)
  {
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rangeScrolled(event);
  }

  protected void fireRowInserted(InsertEvent event)
  {
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowInserted(event);
  }

  protected void fireRowDeleted(DeleteEvent event)
  {
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowDeleted(event);
  }

  protected void fireRowUpdated(UpdateEvent event)
  {
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).rowUpdated(event);
  }

  protected void fireNavigationEvent(NavigationEvent event)
  {
    Object[] l = snapshot(listeners);
    for (int i = 0; i < l.length; i++)
      ((RowSetListener) l[i]).navigated(event);
  }

  /** The rows of the iterator's row set whose attribute equals value; the iterator stays put. */
  public static Row[] getFilteredRows(RowSetIterator iter, String attrName, Object value)
  {
    // A second iterator on the same row set, so the caller's current row and range do not move.
    RowSetIterator rsi = iter.getRowSet().createRowSetIterator(null);
    try
    {
      // A range size of -1 puts every row in the range, so all rows of the row set are read,
      // fetching them as needed.
      rsi.setRangeSize(-1);
      return filter(rsi.getAllRowsInRange(), attrName, value);
    }
    finally
    {
      // Closed even when reading or filtering throws, so no extra iterator is left on the row set.
      rsi.closeRowSetIterator();
    }
  }

  /** The rows in the iterator's current range whose attribute equals value. */
  public static Row[] getFilteredRowsInRange(RowSetIterator iter, String attrName, Object value)
  {
    return filter(iter.getAllRowsInRange(), attrName, value);
  }

  private static Row[] filter(Row[] rows, String attrName, Object value)
  {
    Vector v = new Vector();
    // A null array gives an empty result, and null rows are skipped.
    for (int i = 0; rows != null && i < rows.length; i++)
    {
      Object o = (rows[i] != null) ? rows[i].getAttribute(attrName) : null;
      // A null value matches rows whose attribute is null; otherwise value.equals decides.
      if (rows[i] != null && (value == null ? o == null : value.equals(o)))
        v.addElement(rows[i]);
    }
    Row[] r = new Row[v.size()];
    v.copyInto(r);
    return r;
  }

  /** A key made of the values attrsInKey holds for the key attributes, in their order. */
  public static Key createKey(AttributeList attrsInKey, AttributeDef[] keyAttrDefs)
  {
    // Values follow the order of keyAttrDefs, not the order of attrsInKey.
    Object[] values = new Object[keyAttrDefs.length];
    for (int i = 0; i < values.length; i++)
      values[i] = attrsInKey.getAttribute(keyAttrDefs[i].getName());
    return new Key(values);
  }
}
