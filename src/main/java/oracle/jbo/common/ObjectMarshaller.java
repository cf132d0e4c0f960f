package oracle.jbo.common;

import oracle.jbo.Row;

/**
 * Turns server objects into the references sent in service messages, and received references
 * back into server objects.
 */
public interface ObjectMarshaller
{
  /** The form obj travels in; values that need no marshalling come back unchanged. */
  Object marshal(Object obj);

  /** The object a received reference names; other values come back unchanged. */
  Object unMarshal(Object obj);

  /**
   * SvcMsgDataRow passes null for expectedType.
   */
  Object getObject(Object id, Class expectedType);

  Row getRowFromHandle(Object rowSetIteratorId, int rowHandle);

  /** True for values (rows, iterators) sent as references rather than by value. */
  boolean isCustomMarshalled(Object obj);

  /**
   * SvcMsgDataRow calls this only when an accessor traversal is asked for, and treats a null
   * result as no data.
   */
  DataCollector findOrCreateDataCollector(Object target);

  void resetMarshaller();

  void setSyncMode(int syncMode);

  int getSyncMode();
}
