package oracle.jbo.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.svcmsg.ServiceMessage;

/**
 * The framework's service message. Besides requests and responses it carries refs: descriptions
 * of the objects marshalled for the message, which a reader takes in before the responses. For a
 * client in another process the message is marshalled: requests and responses, then refs, are
 * written into bytes with server objects replaced by their references; unmarshal reads them back,
 * resolving references through the reader's marshaller.
 */
public class JboServiceMessage extends ServiceMessage
{
  /**
   * Not final: marshalRefs and unmarshal swap in new lists.
   */
  private ArrayList mRefs = new ArrayList();
  private int mSyncMode;
  private boolean mForceMarshal;
  private Locale mLocale;
  private byte[] mData;
  private byte[] mRefData;

  public void addRef(Serializable ref)
  {
    mRefs.add(ref);
  }

  public List getRefs()
  {
    return mRefs;
  }

  /** How the client uses the module (2 and 5000: working set). */
  public int getSyncMode()
  {
    return mSyncMode;
  }

  public void setSyncMode(int syncMode)
  {
    mSyncMode = syncMode;
  }

  /** True to marshal the message even for a client in the same process. */
  public boolean isForceMarshal()
  {
    return mForceMarshal;
  }

  public void setForceMarshal(boolean force)
  {
    mForceMarshal = force;
  }

  /** Locale of the texts in the message, as given when it was marshalled. */
  public Locale getLocale()
  {
    return mLocale;
  }

  public void marshal(Locale locale, ApplicationModule am, ObjectMarshaller marshaller)
  {
    mLocale = locale;
    // The requests and responses are emptied after writing, so until unmarshal the message carries
    // them only as bytes.
    mData = write(true, am, marshaller);
    mRequests = new ArrayList();
    mResponses = new ArrayList();
  }

  public void marshalRefs(Locale locale, ApplicationModule am, ObjectMarshaller marshaller)
  {
    mLocale = locale;
    // The written refs are dropped from the list; they now live only in mRefData.
    mRefData = write(false, am, marshaller);
    mRefs = new ArrayList();
  }

  /** Reads back what marshal and marshalRefs wrote; a message never marshalled is left as is. */
  public void unmarshal(ObjectMarshaller marshaller)
  {
    // Refs are read before the responses, as the class requires of a reader.
    if (mRefData != null)
    {
      mRefs = read(mRefData, marshaller, null);
      // Each byte array is cleared once read, so a second unmarshal changes nothing.
      mRefData = null;
    }
    if (mData != null)
    {
      mRequests = new ArrayList();
      mResponses = read(mData, marshaller, mRequests);
      mData = null;
    }
  }

  public void clear()
  {
    // Keeps any marshalled bytes; clearAll drops them as well.
    super.clear();
    mRefs.clear();
  }

  public void clearAll()
  {
    super.clearAll();
    mRefs.clear();
    mData = null;
    mRefData = null;
  }

  public ServiceMessage copyTo(ServiceMessage target)
  {
    super.copyTo(target);
    if (target instanceof JboServiceMessage)
    {
      JboServiceMessage t = (JboServiceMessage)target;
      // The refs list is copied, so adding refs to one message leaves the other unchanged; the
      // byte arrays are shared, and this class only ever replaces them, never writes into them.
      t.mRefs = new ArrayList(mRefs);
      t.mSyncMode = mSyncMode;
      t.mForceMarshal = mForceMarshal;
      t.mLocale = mLocale;
      t.mData = mData;
      t.mRefData = mRefData;
    }
    return target;
  }

  /**
   * Writes the requests (when asked) and then the responses or refs in parts, closed by a null:
   * marshalling an object may add responses, which are written as a further part.
   */
  private byte[] write(boolean msg, ApplicationModule am, ObjectMarshaller marshaller)
  {
    List list = msg ? mResponses : mRefs;
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      JboObjectOutputStream out = new JboObjectOutputStream(bos, marshaller);
      // The module's sync lock is held for the whole write; with no module, a local object is
      // locked, which holds nothing else off.
      synchronized (am != null ? am.getSyncLock() : bos)
      {
        if (msg)
          out.writeObject(new ArrayList(mRequests));
        // list.size() is read again on each pass, because marshalling a part may add entries, and
        // those are written as the next part. Example: 3 responses whose writing adds 1 give a
        // part of 3, a part of 1, then null.
        for (int done = 0; done < list.size(); )
        {
          // A copy rather than a subList view, because the list can grow while the part is
          // written.
          ArrayList part = new ArrayList(list.subList(done, list.size()));
          done += part.size();
          out.writeObject(part);
        }
        // The null closes the parts and ends the read loop.
        out.writeObject(null);
      }
      out.close();
      return bos.toByteArray();
    }
    catch (IOException e)
    {
      throw new JboException(e);
    }
  }

  private static ArrayList read(byte[] data, final ObjectMarshaller marshaller, List requests)
  {
    try
    {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))
      {
        {
          // Runs after the ObjectInputStream constructor, so resolving is on only when there is a
          // marshaller.
          enableResolveObject(marshaller != null);
        }

        protected Object resolveObject(Object obj)
        {
          return marshaller.unMarshal(obj);
        }
      };
      // Requests come only in message data, written first as one list.
      if (requests != null)
        requests.addAll((List)in.readObject());
      ArrayList list = new ArrayList();
      // Joins the parts in the order written, up to the closing null.
      for (Object part; (part = in.readObject()) != null; )
        list.addAll((List)part);
      return list;
    }
    catch (Exception e)
    {
      throw new JboException(e);
    }
  }
}
