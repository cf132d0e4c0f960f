/*
 * Builds an entity-level permission (target type 0) from a JAZN permission class descriptor, with
 * a shared helper that maps an action name to its ATTR_PERMISSIONS index.
 */
package oracle.jbo.server.security.jazn;

import java.util.Iterator;

import oracle.security.jazn.policy.PermissionClassDesc;
import oracle.security.jazn.util.NVPair;

public class JboJAZNEntityPermission extends JboJAZNPermission{
  public JboJAZNEntityPermission(String name) {
    super(name);
    // entity target
    _targetType = 0;
  }

  public JboJAZNEntityPermission(String p0, String p1) {
    super(p0, p1);
    _targetType = 0;
  }

  public void setPermissionClassDesc(PermissionClassDesc desc){
    _desc = desc;
    Iterator actions = desc.getActionsDesc().iterator();
    while (actions.hasNext()){
      Object action = actions.next();
      if (action instanceof NVPair){
        // Each NVPair action overwrites _permission, so the last one wins, and an unmatched name
        // sets it to 0 rather than leaving it unchanged.
        _permission = getPermissionFromString(((NVPair)action).getName());
      }
    }
    Iterator targets = desc.getTargetsDesc().iterator();
    if (targets.hasNext()) {
      Object target = targets.next();
      if (target instanceof NVPair) {
        _targetName = ((NVPair)target).getName();
      }
    }

  }
  public static byte getPermissionFromString(String permStr){
    // 0 is also the result when nothing matches, the same value as a match at index 0.
    byte permission = 0;
    for (int i = 0; i < ATTR_PERMISSIONS.length; i++) {
      if (permStr.equals(ATTR_PERMISSIONS[i])) {
        permission = (byte)i;
      }
    }
    return permission;
  }
}
