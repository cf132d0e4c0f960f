// Stands in for the sign-in/authorization service's register of permission classes.
package oracle.security.jazn.policy;

public class PermissionClassManager
{
}
