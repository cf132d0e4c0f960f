package oracle.jbo.common;

import java.util.Hashtable;

/**
 * Timing of framework events. Active when the property jbo.instrument is "true"; each ended
 * event is reported on System.out with its group, text, comments and elapsed time.
 */
public class InstrumentedEvent
{
  /**
   * Read once at class load; changing the property later has no effect.
   */
  public static final boolean isActive =
    "true".equalsIgnoreCase(MOMProperties.getProperty("jbo.instrument"));

  private static final Hashtable csOpen = new Hashtable();
  /**
   * Guarded by csOpen; handles count up from 1.
   */
  private static int csNextId = 1;

  private final EventGroup mGroup;
  private final StringBuffer mText;
  /**
   * Taken when the event object is built inside startEvent, so the reported time includes
   * everything up to endEvent.
   */
  private final long mStart = System.currentTimeMillis();

  private InstrumentedEvent(EventGroup group, String text)
  {
    mGroup = group;
    mText = new StringBuffer(text != null ? text : "");
  }

  public static int startEvent(EventGroup group)
  {
    return startEvent(group, null);
  }

  /** Starts timing an event and returns its handle for addComment/endEvent. */
  public static int startEvent(EventGroup group, String text)
  {
    int id;
    synchronized (csOpen)
    {
      id = csNextId++;
      csOpen.put(new Integer(id), new InstrumentedEvent(group, text));
    }
    return id;
  }

  public static void addComment(int id, String comment)
  {
    // An unknown or already ended id is ignored.
    InstrumentedEvent ev = (InstrumentedEvent) csOpen.get(new Integer(id));
    if (ev != null)
      synchronized (ev)
      {
        ev.mText.append(" [").append(comment).append("]");
      }
  }

  /** Ends the event with a last comment. */
  public static void endEvent(int id, String comment)
  {
    addComment(id, comment);
    endEvent(id);
  }

  public static void endEvent(int id)
  {
    // Removing before printing means a second endEvent for the same id prints nothing.
    InstrumentedEvent ev = (InstrumentedEvent) csOpen.remove(new Integer(id));
    if (ev != null)
      System.out.println("[" + ev.mGroup + "] " + ev.mText + ": "
                         + (System.currentTimeMillis() - ev.mStart) + " ms");
  }
}
