// Stands in for the sign-in/authorization service's policy that holds for all realms.
package oracle.security.jazn.policy;

public class GlobalPolicy extends JAZNPolicy
{
}
