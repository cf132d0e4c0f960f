// Stands in for the sign-in/authorization service's policy of one realm.
package oracle.security.jazn.policy;

public class RealmPolicy extends JAZNPolicy
{
}
