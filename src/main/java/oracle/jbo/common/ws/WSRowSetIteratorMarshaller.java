package oracle.jbo.common.ws;

import oracle.jbo.common.SvcMsgIteratorState;

/**
 * A server iterator (or a row set or view object standing for its default iterator) that a client
 * drives in batch mode: the client sends the row filter values and its iterator state.
 */
public interface WSRowSetIteratorMarshaller
{
  void setRowFilterValues(Object[] values);

  /**
   * state is the iterator state the client sends.
   */
  void prepareForBatchMode(SvcMsgIteratorState state, boolean retainCurrentRow);
}
