package oracle.jbo.server.remote;

import com.sun.java.util.collections.ArrayList;

import java.io.Serializable;
import java.util.List;

import oracle.jbo.JboException;
import oracle.jbo.RowSetIterator;
import oracle.jbo.common.JboServiceMessage;
import oracle.jbo.common.PiggybackOutput;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.server.ComponentObjectImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;
import oracle.svcmsg.ServiceMessage;

/**
 * Collects the responses and marshalled objects for one service message and keeps one info object
 * per row set iterator and per component object.
 */
public class PiggybackManager
{
  private ObjectMarshallerImpl mMarshaller;
  private ArrayList rvInfos;
  private ArrayList rcInfos;

  private JboServiceMessage mServiceMessage;

  private boolean mIsLocal;
  private String mRequestName;
  private Object mRefreshDMMarker;
  private ArrayList mDataModelRefreshEntries;
  private boolean mIsDataModelRefresh;

  public PiggybackManager(ObjectMarshallerImpl marshaller)
  {
    mMarshaller = marshaller;
    rvInfos = new ArrayList();
    rcInfos = new ArrayList();
    mServiceMessage = new JboServiceMessage();
  }

  // Indicates we have a in-vm client.
  public void setLocal(boolean local)
  {
    mIsLocal = local;
  }
  
  public boolean isLocal()
  {
    return mIsLocal;
  }

  // Indicates if we're in the middle of refreshing the datamodel.
  public void setDataModelRefresh(boolean isDataModelRefresh)
  {
    mIsDataModelRefresh = isDataModelRefresh;
  }

  //  Provide a name for the service message
  public void setSvcMsgName(String msgName)
  {
    mServiceMessage.setName(msgName);
  }

  public void setRequestName(String requestName)
  {
    mRequestName = requestName;
  }

  public String getRequestName()
  {
    return mRequestName;
  }

  public ObjectMarshallerImpl getMarshaller()
  {
    return mMarshaller;
  }

  public ArrayList getIterators()
  {
    return rvInfos;
  }

  /**
   * Add RowSetIterator to list of RowSetIteratorInfo classes for processing at the VO level

   */
  public RuntimeViewRowSetIteratorInfo addRowSetIterator(RowSetIterator rsi)
  {
    // Returns the existing info for an iterator already registered, so repeated calls never add a
    // duplicate entry.
    int idx = indexOfRowSetIterator(rsi);
    RuntimeViewRowSetIteratorInfo info = null;
    if (idx == -1)
    {
      //  Delegate to ObjectMarshaller to create iterator info object
      info = mMarshaller.createRowSetListener(this, rsi);
      rvInfos.add(info);
    }
    else
    {
      info = (RuntimeViewRowSetIteratorInfo)rvInfos.get(idx);
    }

    return info;
  }

  void removeRowSetIterator(RowSetIterator rsi)
  {
    int idx = indexOfRowSetIterator(rsi);
    if (idx >= 0)
    {
      rvInfos.remove(idx);
    }
  }

  public RuntimeComponentObjectInfo addComponentObject(ComponentObjectImpl obj)
  {
    int idx = indexOfComponentObject(obj);
    RuntimeComponentObjectInfo info = null;
    if (idx == -1)
    {
      info = new RuntimeComponentObjectInfo(this, obj);
      rcInfos.add(info);
    }
    else
    {
      info = (RuntimeComponentObjectInfo)rcInfos.get(idx);
    }

    return info;
  }

  public int indexOfRowSetIterator(RowSetIterator rsi)
  {
    for (int i = 0; i < rvInfos.size(); ++i)
    {
      // Matches on the underlying ViewRowSetIteratorImpl, so different wrappers of the same
      // implementation find the same entry. When it resolves to null, the result is -1. An empty
      // list returns -1 without resolving at all.
      ViewRowSetIteratorImpl vo0 = ViewObjectImpl.getImplObject(rsi);
      
      if ((vo0!=null)&&(vo0.equals(((RuntimeViewRowSetIteratorInfo)rvInfos.get(i)).getRowSetIterator())))
      {
        return i;
      }
    }

    return -1;
  }

  public int indexOfComponentObject(ComponentObjectImpl obj)
  {
    for (int i = 0; i < rcInfos.size(); ++i)
    {
      // obj must not be null once any entry exists, or equals throws a NullPointerException.
      if (obj.equals(((RuntimeComponentObjectInfo)rcInfos.get(i)).getObject()))
      {
        return i;
      }
    }

    return -1;
  }

  public ServiceMessage getServiceMessage()
  {
    return mServiceMessage;
  }

  void setServiceMessage(JboServiceMessage svcMsg)
  {
    mServiceMessage = svcMsg;
  }

  //  Add any objects marshalled during this data model transaction to the service message response
  protected void addMarshalledObjects()
  {
    ArrayList msgObjs = mMarshaller.getMarshalledInThisMsgLst();

    ServiceMessage srvcMsg = getServiceMessage();

    for (int i = 0; i < msgObjs.size(); ++i)
    {
      Serializable s = (Serializable)msgObjs.get(i);

      // Inserting at index i keeps the marshalled objects in their original order ahead of the
      // responses that reference them.
      if (srvcMsg instanceof JboServiceMessage)
      {
        ((JboServiceMessage)srvcMsg).addRef(s);
      }
      else
      {
        //  Ensure as ref objects are added to the message
        //  they appear before the responses in which they
        //  are referenced.
        srvcMsg.insertResponse(i, s);
      }
    }

    // Cleared so the same objects are not added again by the next call.
    getMarshaller().clearMarshalledInThisMsg();
  }

  //  Merge any data model refresh entries into the response.
  protected void mergeDataModelRefreshEntries()
  {
    //  If there is no marker, there are no refresh entries
    if (mRefreshDMMarker == null)
    {
      return;
    }

    if (mDataModelRefreshEntries != null)
    {
      ServiceMessage srvcMsg = getServiceMessage();

      int pos = srvcMsg.getResponses().indexOf(mRefreshDMMarker);

      // Walks backwards and inserts each entry at the same position, which keeps the original
      // order ahead of the marker. With entries A,B,C and the marker at 2, inserting C, then B,
      // then A gives A,B,C,marker.
      for (int i = mDataModelRefreshEntries.size() - 1; i >= 0; --i)
      {
        srvcMsg.insertResponse(pos, (Serializable)mDataModelRefreshEntries.get(i));
      }
    }

    // Reset even when there were no entries, so the next 4199 response becomes the new marker.
    mDataModelRefreshEntries = null;
    mRefreshDMMarker = null;
  }

  public void clearServiceMessage()
  {
    getServiceMessage().clear();
  }

  /**
   * Prepares the marshaller for the given service message.
   */
  public void prepareForServiceMessage(AbstractRemoteApplicationModuleImpl am, ServiceMessage svcMsg)
  {
    getMarshaller().prepareForServiceMessage(am, svcMsg);
  }

  /**
   * Called after processing a ServiceMessage has terminated in an exception.
   */
  public void cleanUpServiceMessage(JboException jboEx)
  {
    finishServiceMessage(true);

    if (getMarshaller().isInWorkingSet())
      clearServiceMessage();
  }

  void finishServiceMessage(boolean isException)
  {
    if (!isException)
    {
      addMarshalledObjects();
      mergeDataModelRefreshEntries();
    }
    else
    {
      // On failure, the collected objects and refresh entries are dropped instead of merged into
      // the response.
      getMarshaller().clearMarshalledInThisMsg();
      mDataModelRefreshEntries = null;
      mRefreshDMMarker = null;
    }

    mMarshaller.finishedPiggybacking();
  }

  /**
   * Marshals this service message and returns a copy of it,
   * then clears this service message.
   */
  public ServiceMessage marshalServiceMessage(AbstractRemoteApplicationModuleImpl am)
  {
    // Need to merge any data model refresh entries to ensure proper marshalling
    mergeDataModelRefreshEntries();
    boolean bMarshal = false;
    JboServiceMessage svcMsg = (JboServiceMessage)getServiceMessage();

    // False for an in-vm client, unless marshalling is forced
    bMarshal = !(mIsLocal) || (svcMsg.isForceMarshal());

    // Marshall the service message if required
    if (bMarshal)
    {
      svcMsg.marshal(
        am.getAdaptee().getSession().getLocale(),
        am.getAdaptee(),
        getMarshaller());
    }

    // Runs between marshal and marshalRefs, so objects marshalled by the first step are added as
    // refs before marshalRefs handles them.
    addMarshalledObjects();

    if (bMarshal)
    {
      svcMsg.marshalRefs(
        am.getAdaptee().getSession().getLocale(),
        am.getAdaptee(),
        getMarshaller());
    }

    //  Clone the message so we can return it.
    ServiceMessage retMsg = svcMsg.copyTo(new JboServiceMessage());
    mMarshaller.finishedPiggybacking();
    svcMsg.clearAll();

    return retMsg;
  }

  public void addDataModelRefreshEntry(Serializable data)
  {
    if (mDataModelRefreshEntries == null)
    {
      mDataModelRefreshEntries = new ArrayList(10);
    }

    mDataModelRefreshEntries.add(data);
  }

  public void addEntry(Serializable data)
  {
    // Save the first datamodel refresh marker as the insert point.
    if (data instanceof SvcMsgResponseValues)
    {
      SvcMsgResponseValues rsp = (SvcMsgResponseValues)data;
      // Only the first response with operation 4199 becomes the marker; later ones don't move the
      // insert point.
      if (rsp.getOperation() == 4199)
      {
        if (mRefreshDMMarker == null)
          mRefreshDMMarker = data;
      }
    }

    // While a refresh is in progress, entries are held back and only reach the message when
    // mergeDataModelRefreshEntries runs.
    if (mIsDataModelRefresh)
    {
      addDataModelRefreshEntry(data);
    }
    else
    {
      getServiceMessage().addResponse(data);
    }
  }

  public void insertEntry(int index, Serializable data)
  {
    getServiceMessage().insertResponse(index, data);
  }

  /**
   * Creates byte buffer which contains piggyback responses.
   * Marshal, if there are any responses to marshal.
   */
  public byte[] getPiggyback(boolean theDataValues, AbstractRemoteApplicationModuleImpl am)
  {
    List msgs = getServiceMessage().getResponses();

    // Need to merge any data model refresh entries.
    mergeDataModelRefreshEntries();

    // Marshall the stream if requested and there are responses
    if (theDataValues && (msgs.size() != 0))
    {
      PiggybackOutput piggy = new PiggybackOutput(
        msgs,
        am.getAdaptee().getSession().getLocale(),
        am.getAdaptee());

      byte[] res = piggy.getPiggybackStream();

      mMarshaller.finishedPiggybacking();
      getServiceMessage().clear();

      return res;
    }

    mMarshaller.finishedPiggybacking();

    // Returned when no values are requested or there are no responses; on this path the service
    // message is left uncleared.
    return new byte[]
      {
        0
      };
  }

  public RuntimeViewRowSetIteratorInfo getIteratorInfo(RowSetIterator rsi)
  {
    int idx = indexOfRowSetIterator(rsi);
    if (idx >= 0)
    {
      return (RuntimeViewRowSetIteratorInfo)rvInfos.get(idx);
    }

    return null;
  }

}
