package oracle.jbo.server.ejb.facade;

import oracle.jbo.Row;

/**
 * This class facilitates case where the CmrAccessorViewImpl is the executable query VO.
 */
class VOForCmrAccessorUserData extends VOForEntityBeanUserData
{
  /**
   * Set before each finder run so the accessor view can reach the current master row.
   */
  private Row mMasterRow;
  
  VOForCmrAccessorUserData() {
    super();
  }

  Row getMasterRow() {
    return mMasterRow;
  }

  void setMasterRow(Row row) {
    mMasterRow = row;
  }
}
