/*
 * Answers which roles a user holds in a JAZN realm. Users are named "realm/user"; an empty realm
 * part falls back to the context's default realm, the user is looked up in that realm, and the
 * names of the roles granted to it are collected or compared. Failures are printed and swallowed,
 * giving an empty role list or false.
 */
package oracle.jbo.server.security.jazn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import oracle.jbo.JboException;
import oracle.jbo.server.security.JboJAASContext;
import oracle.jbo.server.security.JboJAASUserManager;
import oracle.security.jazn.JAZNContext;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.realm.RoleManager;

public class JboJAZNUserManager implements JboJAASUserManager
 {

  private JboJAASContext mContext = null;
  private RealmManager _realmMgr = null;


  public JboJAZNUserManager(JboJAASContext pContext)
    { mContext= pContext;
    }


  static Realm getRealm(String realm){
    Realm r = null;
    try{
      r = JAZNContext.getRealmManager().getRealm(realm);
    }catch (Exception e){
      e.printStackTrace();
    }
    return r;
  }

  /**
   * Only a slash after the first character splits: "sales/ann" gives "sales", while "ann" or
   * "/ann" gives the empty string.
   */
  static String getRealmName(String user) {
    String realmName = "";
    int index = user.indexOf("/");
    if (index > 0) {
      realmName = user.substring(0, index);
    }
    return realmName;
  }

  /**
   * Mirrors getRealmName: "sales/ann" gives "ann", and a name with no split is returned unchanged.
   */
  static String getUserName(String user) {
    int index = user.indexOf("/");
    if (index > 0) {
      return user.substring(index + 1);
    }
    return user;
  }

  public String[] getRoles(String user){
    ArrayList aRole = new ArrayList();
    String realmName = getRealmName(user);
    String userName = getUserName(user);
    RealmRole role = null;
    try {
      // Both getRoles and isUserInRole fall back to the default realm when no realm name is
      // given.
      if (realmName == null || realmName.length() ==0) {
        realmName = ((JboJAZNContext)mContext).getDefaultRealm();
      }
      Realm r = getRealm(realmName);
      RoleManager roleMgr = r.getRoleManager();
      RealmUser user1 = r.getUserManager().getUser(userName);
      // This exception is caught by the catch below, so an unknown user gives an empty array, not
      // an error to the caller.
      if(user1==null){throw new JboException(oracle.jbo.CSMessageBundle.class, "24002", new Object[] {userName});}
      Set rSet = roleMgr.getGrantedRoles(user1, false);
      for (Iterator iter = rSet.iterator(); iter.hasNext(); ) {
        role = (RealmRole)iter.next();
        aRole.add(role.getName());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // A failure midway returns the role names collected before it.
    String[] roles = new String[aRole.size()];
    roles = (String[])aRole.toArray(roles);

    return roles;
   }


  public boolean isUserInRole(String user,String role){

      String realmName = getRealmName(user);
      String userName = getUserName(user);
      RealmRole role1 = null;
      try {
        if (realmName == null || realmName.length() ==0) {
          realmName = ((JboJAZNContext)mContext).getDefaultRealm();
        }
        Realm r = getRealm(realmName);
        RoleManager roleMgr = r.getRoleManager();
        RealmUser user1 = r.getUserManager().getUser(userName);
        if(user1==null){throw new JboException(oracle.jbo.CSMessageBundle.class, "24002", new Object[] {userName});}
        Set rSet = roleMgr.getGrantedRoles(user1, false);
        for (Iterator iter = rSet.iterator(); iter.hasNext(); ) {
           role1 = (RealmRole)iter.next();
          // role is a bare role name, compared exactly against each granted role's name without
          // any realm prefix.
          if (role1.getName().equals(role)){
            return true;
          }
        }
      }catch (Exception e) {
          e.printStackTrace();
      }
        return false;
    }



 }
