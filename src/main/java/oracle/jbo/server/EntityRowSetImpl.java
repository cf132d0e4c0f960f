package oracle.jbo.server;

import oracle.jbo.Row;

/**
 * The row set an entity association accessor returns. It runs the accessor view object's query
 * with the accessor's bind values and hands out the entity rows behind the view rows.
 */
public class EntityRowSetImpl extends ViewRowSetImpl
{
  protected AssociationDefImpl mAccessor;

  public EntityRowSetImpl(ViewObjectImpl vo, AssociationDefImpl accessor, Object[] params)
  {
    super(vo, null, null);
    mAccessor = accessor;
    setRangeSize(-1); // every accessor row is in the range
    setParamValues(params);
    setStateToPassivate(false);
  }

  /** The entity of a view row of the accessor view object; any other row as it is. */
  static Row toEntity(Row row)
  {
    // Entity 0 is the first entity usage of the accessor view row. A null row is returned as null.
    return (row instanceof ViewRowImpl) ? ((ViewRowImpl)row).getEntity(0) : row;
  }

  public Row first()
  {
    return toEntity(super.first());
  }

  public Row last()
  {
    return toEntity(super.last());
  }

  public Row next()
  {
    return toEntity(super.next());
  }

  public Row previous()
  {
    return toEntity(super.previous());
  }

  public Row getCurrentRow()
  {
    return toEntity(super.getCurrentRow());
  }

  public Row getRowAtRangeIndex(int rangeIndex)
  {
    // Range access maps rows the same way as navigation does.
    return toEntity(super.getRowAtRangeIndex(rangeIndex));
  }
}
