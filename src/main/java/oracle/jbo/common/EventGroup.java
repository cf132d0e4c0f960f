/*
 * A closed set of eleven named event groups. The private constructor means no other instances
 * exist, so groups can be compared by identity.
 */
package oracle.jbo.common;

/**
 * A named group of instrumented events (see InstrumentedEvent).
 */
public final class EventGroup
{
  public static final EventGroup BC4J_CREATE_ROOTAM = new EventGroup("BC4J_CREATE_ROOTAM");
  public static final EventGroup BC4J_CREATE_AM = new EventGroup("BC4J_CREATE_AM");
  public static final EventGroup BC4J_CREATE_VIEWOBJECT = new EventGroup("BC4J_CREATE_VIEWOBJECT");
  public static final EventGroup EXECUTE_QUERY = new EventGroup("EXECUTE_QUERY");
  public static final EventGroup VIEWOBJECT_GETSTATEMENT = new EventGroup("VIEWOBJECT_GETSTATEMENT");
  public static final EventGroup JDBC_CONNECT = new EventGroup("JDBC_CONNECT");
  public static final EventGroup JDBC_CREATE_STATEMENT = new EventGroup("JDBC_CREATE_STATEMENT");
  public static final EventGroup JDBC_EXECUTE = new EventGroup("JDBC_EXECUTE");
  public static final EventGroup JDBC_SELECT = new EventGroup("JDBC_SELECT");
  public static final EventGroup SQLB_DOENTITYDML = new EventGroup("SQLB_DOENTITYDML");
  public static final EventGroup SQLB_DOENTITYSELECT = new EventGroup("SQLB_DOENTITYSELECT");

  private final String mName;

  private EventGroup(String name)
  {
    mName = name;
  }

  /**
   * InstrumentedEvent.endEvent concatenates the group into its output, so the name printed in
   * brackets comes from here.
   */
  public String toString()
  {
    return mName;
  }
}
