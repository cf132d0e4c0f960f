// Stands in for the sign-in/authorization service's description of a permission class: its actions and targets.
package oracle.security.jazn.policy;

import java.util.Collection;

public class PermissionClassDesc
{
  private final Collection mActions;
  private final Collection mTargets;

  public PermissionClassDesc(Collection actions, Collection targets)
  {
    mActions = actions;
    mTargets = targets;
  }

  public Collection getActionsDesc()
  {
    return mActions;
  }

  public Collection getTargetsDesc()
  {
    return mTargets;
  }
}
