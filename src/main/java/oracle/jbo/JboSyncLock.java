package oracle.jbo;

/**
 * The monitor an application module and everything in it synchronize on. A root
 * application module makes one; its nested modules share the root's.
 */
public class JboSyncLock
{
}
