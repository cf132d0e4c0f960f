package oracle.jbo.rules;

import oracle.jbo.AttrValException;
import oracle.jbo.CSMessageBundle;
import oracle.jbo.ValidationException;

/**
 * Base of the validators: the description and the error a failed rule raises.
 */
public abstract class AbstractValidator implements JboValidatorInterface
{
  private String mDescription;
  private String mDefaultDescription;
  private String mErrorMsgId;
  private Class mErrorMessageClass;
  /** The attribute whose value the rule checks, when it is not the one it is attached to. */
  protected String mValidatingAttrName;

  public String getDescription()
  {
    // A set description wins; otherwise the message code set as the default is used.
    return mDescription != null ? mDescription : mDefaultDescription;
  }

  public void setDescription(String description)
  {
    mDescription = description;
  }

  /** The message code of the rule: the description until one is set, and the default error. */
  protected void setDefaultDescription(String msgId)
  {
    mDefaultDescription = msgId;
  }

  /** The code of the error message, looked up in the error message class. */
  public void setErrorMsgId(String msgId)
  {
    mErrorMsgId = msgId;
  }

  public void setErrorMessageClass(Class msgClass)
  {
    mErrorMessageClass = msgClass;
  }

  public void setValidatingAttributeName(String attrName)
  {
    mValidatingAttrName = attrName;
  }

  /**
   * Throws the rule's error (default: the message code of the rule in CSMessageBundle), with the
   * parameters object type code, owner name, attribute name and value: an AttrValException when an
   * attribute failed, else a ValidationException for the row.
   */
  protected void raiseException(JboValidatorContext ctx, String attrName, Object value)
  {
    // Without an error message class, CSMessageBundle is used.
    Class bundle = mErrorMessageClass != null ? mErrorMessageClass : CSMessageBundle.class;
    // Without an error code, the default description doubles as the message code.
    String code = mErrorMsgId != null ? mErrorMsgId : mDefaultDescription;
    // A non-null attribute name raises an AttrValException. Otherwise a row-level
    // ValidationException is raised, with null in the attribute slot.
    if (attrName != null)
      throw new AttrValException(ctx.getType(), bundle, code, ctx.getSourceFullName(), attrName, value);
    throw new ValidationException(bundle, code,
                                  new Object[] {new Integer(ctx.getType()), ctx.getSourceFullName(), null, value});
  }
}
