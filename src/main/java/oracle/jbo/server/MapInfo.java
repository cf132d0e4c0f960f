package oracle.jbo.server;

/**
 * Where a view attribute's value lives: with an entity usage index (source index), the index of
 * the entity attribute; with source index -1, the slot in the row's calculated values.
 */
final class MapInfo
{
  private final int mIndex;
  private final int mSourceIndex;

  /**
   * Both values are fixed at construction.
   */
  MapInfo(int index, int sourceIndex)
  {
    mIndex = index;
    mSourceIndex = sourceIndex;
  }

  int getIndex()
  {
    return mIndex;
  }

  int getSourceIndex()
  {
    return mSourceIndex;
  }
}
