package oracle.jbo.server;

/**
 * An entry of an application module's snapshot stack. A persistent snapshot (type 0) holds the
 * passivation id as an Integer, an in-memory one (type 1) holds the serialized state bytes.
 */
class SnapshotHandle
{
  private static int csLastId;

  int mSnapshotId;
  byte mType;
  Object mSnapshot;
  String mSnapshotName;

  SnapshotHandle(int snapshotId, byte type, Object snapshot)
  {
    mSnapshotId = snapshotId;
    mType = type;
    mSnapshot = snapshot;
  }

  /**
   * Makes a new positive snapshot id, unique within the JVM. The low 10 bits carry the stack
   * position the id was made for, which helps when tracing.
   */
  static synchronized int generateId(int stackIndex)
  {
    // The counter runs 1 to 0xFFFFF and then wraps back to 1, so the shifted id stays positive and
    // is never 0.
    csLastId = (csLastId % 0xFFFFF) + 1;
    // Example: counter 3 and stack index 4 give (3 << 10) | 5 = 3077.
    return (csLastId << 10) | ((stackIndex + 1) & 0x3FF);
  }
}
