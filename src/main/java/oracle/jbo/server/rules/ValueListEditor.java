package oracle.jbo.server.rules;

import java.beans.PropertyEditorSupport;

/**
 * Property editor of a list validator's list: the text "a:b:" gives the list [a, b].
 */
public class ValueListEditor extends PropertyEditorSupport
{
  public void setAsText(String text)
  {
    // Parsed by the list rule's own converter, so the editor and the rule split text the same way.
    setValue(JboListValidator.convertToVector(text));
  }
}
