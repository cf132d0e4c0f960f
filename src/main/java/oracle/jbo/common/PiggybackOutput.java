package oracle.jbo.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;

/**
 * Writes responses into a piggyback stream: a single 0 byte when there are none, else a 1 byte
 * followed by the serialized locale and list of responses.
 */
public class PiggybackOutput
{
  private List mEntries;
  private Locale mLocale;
  private ApplicationModule mAM;

  public PiggybackOutput(List entries, Locale locale, ApplicationModule am)
  {
    // The list is kept, not copied, so entries the caller adds to it later are written too.
    mEntries = entries;
    mLocale = locale;
    mAM = am;
  }

  public PiggybackOutput(Locale locale, ApplicationModule am)
  {
    this(new ArrayList(), locale, am);
  }

  public void addEntry(Serializable entry)
  {
    mEntries.add(entry);
  }

  public byte[] getPiggybackStream()
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    if (mEntries.isEmpty())
    {
      // The reader sees the 0 byte and expects no object stream after it.
      bos.write(0);
      return bos.toByteArray();
    }
    bos.write(1);
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(bos);
      // the module's rows must not change while they are written
      synchronized (mAM != null ? mAM.getSyncLock() : this)
      {
        out.writeObject(mLocale);
        // Written as a fresh ArrayList whatever List type was given, and copied while the lock is
        // held.
        out.writeObject(new ArrayList(mEntries));
      }
      // Closing flushes the object stream's buffer into bos; calling toByteArray before this would
      // lose the tail.
      out.close();
    }
    catch (IOException e)
    {
      throw new JboException(e);
    }
    return bos.toByteArray();
  }
}
