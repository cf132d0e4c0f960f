/* Stand-in for the console's application server helpers: a target's installation directory. */
package oracle.sysman.emSDK.eml.util.iAS;

import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;

public class IASControlOperations
{
  /** The target's "HomeDir" property. */
  public static String getOracleHome(EMDClient client, String targetType, String targetName)
    throws NoSuchTargetException, CommException
  {
    return client.getTargetMetadata(targetType, targetName).getProperty("HomeDir");
  }
}
