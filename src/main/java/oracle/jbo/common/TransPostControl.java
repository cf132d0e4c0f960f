package oracle.jbo.common;

/**
 * Control of the entity rows waiting to be posted in a transaction, addressed by row handle.
 */
public interface TransPostControl
{
  /**
   * Each call acts on the one row named by the handle.
   */
  void transPostPushback(int handle);

  void transPostRemove(int handle);

  void transPostRevert(int handle);

  void transPostRefresh(int op, int handle);

  void transPostRowOp(int op, int handle);

  Object transPostGetAttr(int op, int handle, int attrNum, String aName);

  void transPostSetAttr(int op, int handle, int attrNum, String aName, Object value);
}
