package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttrValException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.Row;
import oracle.jbo.RowValException;
import oracle.jbo.rules.AbstractValidator;
import oracle.jbo.rules.JboValidatorContext;

/**
 * The row rule of an entity that its mandatory attributes hold a value (not null, not empty).
 * Deleted rows are not checked; an attribute the database fills on insert may stay empty in a
 * new row, and one not fetched yet in a posted row is taken as set.
 */
class JboMandatoryAttributesValidator extends AbstractValidator
{
  private AttributeDefImpl[] mAttrs;

  JboMandatoryAttributesValidator(ArrayList attrs)
  {
    // The list is copied once into an array, so later changes to it are not seen.
    mAttrs = (AttributeDefImpl[])attrs.toArray(new AttributeDefImpl[attrs.size()]);
    setDefaultDescription("27014");
  }

  /** Throws an AttrValException for the one empty attribute, a RowValException for several. */
  public void validate(JboValidatorContext ctx)
  {
    EntityImpl row = (EntityImpl)ctx.getSource();
    ArrayList excs = findMissing(row);
    if (excs == null)
      return;
    // A single missing attribute is thrown on its own instead of inside a row exception.
    if (excs.size() == 1)
      throw (AttrValException)excs.get(0);
    throw new RowValException(CSMessageBundle.class, "27024", ctx.getSourceFullName(), row.getKey(), excs, true);
  }

  /** value is the entity row to check. */
  public boolean validateValue(Object value)
  {
    return findMissing((EntityImpl)value) == null;
  }

  /** One exception per empty mandatory attribute; null when there is none. */
  private ArrayList findMissing(EntityImpl row)
  {
    byte state = row.getEntityState();
    // Rows being deleted or already gone need no values.
    if (state == Row.STATUS_DELETED || state == Row.STATUS_DEAD)
      return null;
    boolean isNew = state == Row.STATUS_NEW || state == Row.STATUS_INITIALIZED;
    ArrayList excs = null;
    for (int i = 0; i < mAttrs.length; i++)
    {
      AttributeDefImpl ad = mAttrs[i];
      int idx = ad.getIndex();
      // In a new row, attributes the database fills on insert are skipped. In a posted row,
      // attributes not fetched yet are taken as set.
      if (isNew ? ad.isRetrievedOnInsert() : !row.isAttributePopulated(idx))
        continue;
      Object val = row.getAttributeInternal(idx);
      // Any value whose text form is empty counts as missing, not just the empty string.
      if (val != null && val.toString().length() > 0)
        continue;
      AttrValException ex = new AttrValException(121, CSMessageBundle.class, "27014",
                                                 row.getEntityDef().getFullName(), ad.getName());
      ex.setRowKey(121, row.getKey());
      // The list is made only on the first failure, so a null result means every attribute holds a
      // value.
      if (excs == null)
        excs = new ArrayList(2);
      excs.add(ex);
    }
    return excs;
  }
}
