package oracle.jbo.common.remote.corba.vb;

import java.util.Properties;

import org.omg.CORBA.ORB;

/** The process ORB of CORBA hosted application modules and the names of the POAs holding the homes. */
public class JboVBrokerEnv {
  /**
   * Null until init runs.
   */
  public static ORB theORB;

  /** Creates the process ORB from the arguments and properties on the first call; later calls keep it. */
  public static synchronized void init(String[] pArgs, Properties pEnv) {
    if (theORB == null) {
      // The arguments and properties of later calls are ignored.
      theORB = ORB.init(pArgs, pEnv);
    }
  }

  /** Name of the persistent POA holding the home published under pHomeName. */
  public static String getPersistentPOAName(String pHomeName) {
    // For example, home Dept gives Dept_POA.
    return pHomeName + "_POA";
  }
}
