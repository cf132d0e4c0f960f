/*
 * Builds an attribute-level permission (target type 1) from a JAZN permission class descriptor:
 * action names become an index into ATTR_PERMISSIONS, and the first target gives the target name.
 */
package oracle.jbo.server.security.jazn;

import java.util.Iterator;

import oracle.security.jazn.policy.PermissionClassDesc;
import oracle.security.jazn.util.NVPair;

public class JboJAZNEntityAttributePermission extends JboJAZNPermission{
  
  public JboJAZNEntityAttributePermission(String oName) {
    super(oName);
    // entity attribute target
    _targetType = 1;
  }

  public JboJAZNEntityAttributePermission(String p0, String p1) {
    super(p0, p1);
    _targetType = 1;
  }

  public void setPermissionClassDesc(PermissionClassDesc desc) {
    _desc = desc;
    Iterator actions = desc.getActionsDesc().iterator();
    while (actions.hasNext()) {
      Object action = actions.next();
      if (action instanceof NVPair) {
        String pname = ((NVPair)action).getName();
        // If several actions match, the last one wins; with no match _permission keeps its prior
        // value.
        for (int i = 0; i < ATTR_PERMISSIONS.length; i++) {
          if (pname.equals(ATTR_PERMISSIONS[i])) {
            _permission = (byte)i;
          }
        }
      }
    }
    // Only the first target is read, and only if it is an NVPair.
    Iterator targets = desc.getTargetsDesc().iterator();
    if (targets.hasNext()) {
      Object target = targets.next();
      if (target instanceof NVPair) {
        _targetName = ((NVPair)target).getName();
      }
    }
  }
}
