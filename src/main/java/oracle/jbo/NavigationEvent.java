package oracle.jbo;

/**
 * The current row of a row set iterator changed.
 */
public class NavigationEvent extends JboEvent
{
  /**
   * The previous and the new current row are not kept: listeners read the current row from the
   * source iterator.
   */
  public NavigationEvent(RowSetIterator source, Row previousRow, Row currentRow)
  {
    // Either row argument may be null without effect, since neither is read.
    super(source);
  }
}
