/*
 * Resolves the permission a role holds on a named target. A "realm/role" name is split, with the
 * realm defaulting from the context; the role's permissions come from the realm policy, or the
 * global policy when there is none, and are cached per role in mRoles once each JboJAZNPermission
 * has taken its target and index from its "target/action" name. The first permission whose target
 * equals the requested one gives the result, and 4 is returned when none does. The context and the
 * JAZN managers are static, so every instance shares them.
 */
package oracle.jbo.server.security.jazn;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.jbo.JboException;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.WeakHashtable;
import oracle.jbo.server.security.JboJAASContext;
import oracle.jbo.server.security.JboJAASPolicyManager;
import oracle.jbo.server.security.JboPermission;
import oracle.security.jazn.JAZNContext;
import oracle.security.jazn.policy.GlobalPolicy;
import oracle.security.jazn.policy.JAZNPolicy;
import oracle.security.jazn.policy.PermissionClassManager;
import oracle.security.jazn.policy.RealmPolicy;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RoleManager;

/**
  * This class represents the JAAS-based security
  * policy manager.
  */
public class JboJAZNPolicyManager implements JboJAASPolicyManager {


/**
 * Static and replaced by each constructor call, so the latest instance's context is used by all
 * instances.
 */
private static JboJAASContext mContext = null;
private static PermissionClassManager _permClsMgr = null;
private static RealmManager _realmMgr;
private WeakHashtable mRoles = new WeakHashtable();

/**
 * Static, so one failure turns realm policies off for every instance.
 */
private static boolean isRealmPolicySupported = true;

public JboJAZNPolicyManager(JboJAASContext pContext) {

    JboJAZNPolicyManager.mContext = pContext;

  }

public JboJAASContext getJAASContext() {

    return mContext;

  }

public PermissionCollection getPermissions()
 {

    PermissionCollection pc = null;

    return pc;
  }

static PermissionClassManager getPermissionClassManager()
 {
   if (_permClsMgr == null)
    {_permClsMgr = JAZNContext.getPermissionClassManager();}
    return _permClsMgr;
 }

static RealmManager getRealmManager()
 {
  if (_realmMgr == null){
    _realmMgr = oracle.security.jazn.JAZNContext.getRealmManager();
  }
  return _realmMgr;
 }

static RealmRole getRealmRole(String roleName, String realmName) {
  RealmRole rrt = null;
  // Any exception along the chain is printed and yields null, which the three-argument
  // getPermission turns into error 24001.
  try{
    rrt = (RealmRole)getRealmManager().getRealm(realmName).getRoleManager().getRole(roleName);
  }catch(Exception e){
    e.printStackTrace();
  }
  return rrt;
 }

static RoleManager getRoleManager(RealmRole role) {
  RoleManager roleMgr = null;
  try {
     roleMgr = role.getRealm().getRoleManager();
  }
  catch (Exception e) {
    e.printStackTrace();
  }
  return roleMgr;
}

public byte getPermission(String rolename, String domain ) {
  // parse role name, format is realm/role
  String role = rolename;
  String realmName = "";
  int index = rolename.indexOf("/");
  // index > 0 means a leading slash is not a separator: "sales/clerk" gives realm sales and role
  // clerk, while "/clerk" stays the whole role name in the default realm.
  if (index > 0) {
    realmName = rolename.substring(0, index);
    role = rolename.substring(index + 1);
  }
  
  if(realmName == null || realmName.length() ==0 ){
    realmName = ((JboJAZNContext)mContext).getDefaultRealm();
    Diagnostic.println("  Default Realm=" + realmName);
  }
  Diagnostic.println("  Role = " + role + " Realm=" + realmName + " Target=" + domain);

 return getPermission(role, realmName, domain);
}


public byte getPermission(String rolename, String realmName, String domain)
 {

    RealmRole role = getRealmRole(rolename, realmName);
    if(role==null){ 
      throw new JboException(oracle.jbo.CSMessageBundle.class, "24001", new Object[] {rolename});
    }
    // 4 is the result when the role has no permissions or none of them targets the domain.
    byte ret = 4;
    PermissionCollection perms =(PermissionCollection) mRoles.get(role);
    // A null result is not cached, so a failed lookup is retried on the next call.
    if (perms == null) {
      perms = getRolePermissions(role);
      if (perms != null) {
       mRoles.put(role, perms);
      }
    }
    if (perms != null) {
      for (Enumeration ep = perms.elements(); ep.hasMoreElements(); ) {
       Permission next = (Permission)ep.nextElement();
       if (next instanceof JboJAZNPermission) {
         JboJAZNPermission nextJazn = (JboJAZNPermission)next;
         // The first permission whose target equals domain decides; the match is exact and
         // case-sensitive.
         if (nextJazn.getTargetName().equals(domain))
         {
           Diagnostic.println("getPermission: target = "+domain +" permission = " + nextJazn.getPermission());
           return nextJazn.getPermission();}
       }

      }
    }
    return ret;
 }


public JAZNPolicy getGlobalPolicy() {
    GlobalPolicy gp = null;
    try {
      gp = ((JboJAZNContext)mContext).getJAZNConfig().getPolicyManager().getGlobalPolicy();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return gp;
  }


public JAZNPolicy getRealmPolicy(Realm realm) {
    if (!isRealmPolicySupported) return null;
    RealmPolicy rp = null;
    try {
        rp = ((JboJAZNContext)mContext).getJAZNConfig().getPolicyManager().getRealmPolicy(realm);
    } catch (Exception e) {
        // realm policies are not available; stop asking and use the global policy
        isRealmPolicySupported = false;
    }
    return rp;
 }


public PermissionCollection getRolePermissions(RealmRole role)
 {
 try {

    // getRealmPolicy returns null when realm policies are off or the lookup failed, so the global
    // policy is used instead.
    JAZNPolicy policy = getRealmPolicy(role.getRealm());
    if (policy == null)
      policy = getGlobalPolicy();
    // A fresh Subject holding only this role as principal asks the policy for exactly that role's
    // grants, with no code source.
    Subject mySubject = new Subject();
    Set roles = mySubject.getPrincipals();
    roles.add(role);
    PermissionCollection rolePermission = policy.getPermissions(mySubject, null);
    for (Enumeration ep = rolePermission.elements(); ep.hasMoreElements(); ) {
      Permission p = (Permission)ep.nextElement();
      if (p instanceof JboJAZNPermission) {
        Diagnostic.println("Permission: "+ p.toString());
        // The permissions are rewritten in place before the collection is returned and cached.
        fixGrantPermission((JboJAZNPermission)p);
      }
    }
    return rolePermission;
  }
  catch (Exception e) {
    e.printStackTrace();
    return null;
   }
  }

// A permission named "target/action" gets its target name and permission index from the name
void fixGrantPermission(JboJAZNPermission permission){
  String name = permission.getName();
  int index = name.indexOf("/");
  // For example "Dept/x", where x equals ATTR_PERMISSIONS[2], sets target Dept and permission 2;
  // an action matching nothing leaves the permission as it was, and names without a slash after
  // the first character are left alone.
  if (index > 0) {
      String targetName = name.substring(0, index);
      String permissionName = name.substring(index + 1);
      permission.setTargetName(targetName);
      for (int i = 0; i < JboPermission.ATTR_PERMISSIONS.length; i++) {
        if (JboPermission.ATTR_PERMISSIONS[i].equals(permissionName))
          permission.setPermission((byte)i);
      }
   }
}

}
