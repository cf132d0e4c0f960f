/*
 * Base JAAS permission holding a target name, a byte permission index and a target type;
 * subclasses fill these from a descriptor, and the policy manager can also set them directly
 * through the setters.
 */
package oracle.jbo.server.security.jazn;

import java.security.BasicPermission;

import oracle.jbo.server.security.JboPermission;
import oracle.security.jazn.policy.PermissionClassDesc;

public class JboJAZNPermission extends BasicPermission implements JboPermission{

  PermissionClassDesc _desc;
  byte _permission;
  String _targetName;
  /**
   * 0 for entity targets and 1 for attribute targets, as the subclass constructors set it; it
   * stays 0 for this base class.
   */
  int _targetType;

  public JboJAZNPermission(String name) {
    super(name);
  }

  public JboJAZNPermission(String name, String actions) {
    super(name, actions);
  }

  public byte getPermission() {
    return _permission;
  }

  public String getTargetName() {
    return _targetName;
  }

  /**
   * Does nothing here; both subclasses override it to read a descriptor.
   */
  public void setPermissionClassDesc(PermissionClassDesc desc) {
  }

  public int getType() {
    return _targetType;
  }

  public void setTargetName(String targetName) {
    _targetName = targetName;
  }

  public void setPermission(byte permission) {
    _permission = permission;
  }


}
