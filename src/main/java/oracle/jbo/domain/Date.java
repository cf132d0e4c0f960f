package oracle.jbo.domain;

import java.sql.Timestamp;

import oracle.jbo.Transaction;

/**
 * A date attribute value with time of day, bound to SQL as a Timestamp.
 */
public class Date extends Timestamp implements DomainInterface
{
  /** Takes a date, milliseconds, or text "yyyy-mm-dd[ hh:mm:ss[.f]]". */
  public Date(Object value)
  {
    // Timestamp has no no-argument constructor; the time is set from the converted value below.
    super(0L);
    Timestamp ts = (Timestamp)TypeFactory.getInstance(Timestamp.class, value);
    setTime(ts.getTime());
    // setTime keeps only milliseconds; copying the nanos keeps the full fraction.
    setNanos(ts.getNanos());
  }

  public Object getData()
  {
    Timestamp ts = new Timestamp(getTime());
    ts.setNanos(getNanos());
    return ts;
  }

  /** A plain date keeps no owner or transaction. */
  public void setContext(DomainOwnerInterface owner, Transaction trans, Object factoryArguments)
  {
  }
}
