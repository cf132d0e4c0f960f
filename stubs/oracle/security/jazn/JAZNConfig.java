// Stands in for the sign-in/authorization service's configuration: its policies and default realm.
package oracle.security.jazn;

import oracle.security.jazn.policy.PolicyManager;

public class JAZNConfig
{
  private final PolicyManager mPolicyManager = new PolicyManager();
  private String mDefaultRealm;

  public PolicyManager getPolicyManager()
  {
    return mPolicyManager;
  }

  public String getDefaultRealm()
  {
    return mDefaultRealm;
  }

  public void setDefaultRealm(String realm)
  {
    mDefaultRealm = realm;
  }
}
