package oracle.jbo.server.emd;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.jbo.server.emd.manager.BC4JManager;
import oracle.jbo.server.emd.manager.BC4JManagerHome;
import oracle.jbo.server.emd.manager.GroupProperty;
import oracle.jbo.server.emd.manager.PoolInfo;
import oracle.jbo.server.emd.manager.PoolStaticticsInfo;
import oracle.jbo.server.emd.manager.PropertyData;

/**
 * This is the client interface for the BC4JManager. It contains utility
 * methods to invoke the corresponding methods on BC4JManager.
 */
public class BC4JManagerClient
  implements Constants
{

   /**
    * Converts the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can sit
    * inside an expression, as in setOC4JName.
    */
   static Class classForName(String cName)
   {
     try
     {
       return Class.forName(cName);
     }
     catch (ClassNotFoundException noCls)
     {
       // somehow the class cannot be found
       throw new NoClassDefFoundError(noCls.getMessage());
     }
   }

   // lazily resolved class of the BC4JManager home interface
   static Class managerHomeClass;

  private Hashtable propHelpMap = new Hashtable();

  /**
   * -1 means no port has been set; setOC4JName returns 2 without connecting until a port is given.
   */
  private int portnumber = -1;
  private String password   = "ADMIN_PASSWORD";
  private String hostname   = "emd.example";
  private String oName      = "";

  /**
   * The remote BC4JManager instance
   */
  private BC4JManager manInst;

  /**
   * The PoolStaticticInfo of the selected AM pool.
   */
  private PoolStaticticsInfo psInfo;

  /**
   * Default constructor
   */
  public BC4JManagerClient(){}

  /**
   * Conctruct the BC4JManagerClient instance with the Oc4j name and the RMI port number
   */
  public BC4JManagerClient( String OC4jName, int portNumber )
  {
    oName = OC4jName;
    portnumber = portNumber;
  }

  /**
   * Set the OC4J admin password. In the case of Enterprise Manager, it is received from the user.
   * @param pwd the OC4J admin password.
   */
  public void setOC4JAdminPassword( String pwd )
  {
    password = pwd;
  }

  /**
   * Set the RMI port number.
   */
  public void setOC4JRMIPort( int portNum )
  {
    portnumber = portNum;
  }

  /**
   * Set the name of the Oc4j.
   */
  public byte setOC4JName(String OC4JName)
  {
    // Return codes: 1 connected, 2 bad or unset RMI port, 3 bad admin password, 4 unknown OC4J
    // name, 5 any other failure.
    if( portnumber == -1 ) return 2; // invalid RMI port
    String remoteString =  "ormi://" + hostname + ":" + portnumber + "/ADFBCManager";
    Hashtable env = new Hashtable();

    env.put("dedicated.connection", "true");
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.evermind.server.rmi.RMIInitialContextFactory");

    env.put(Context.SECURITY_PRINCIPAL, "admin");

    env.put(Context.SECURITY_CREDENTIALS,password);
    env.put(Context.PROVIDER_URL, remoteString);


    try
    {
      InitialContext ctx = new InitialContext(env);


      // The home interface class is resolved on first use and cached in the static field. A
      // concurrent first call only repeats the lookup.
      BC4JManagerHome home = (BC4JManagerHome)
                             PortableRemoteObject.
                             narrow(
                                ctx.lookup("BC4JManager"),
                                managerHomeClass == null ?
                                (managerHomeClass =
                                 classForName("oracle.jbo.server.emd.manager.BC4JManagerHome")) :
                                 managerHomeClass
                             );
      // get the reference to remote instance
      manInst = home.create();
      // If any step above throws, manInst keeps whatever value it had from an earlier call.
      if ( manInst != null )
        return 1; // connection success
      else
        return 5; // connection failed
    }
    catch(NamingException e)
    {
      String errString = e.getMessage();
      // A phrase counts only if found after the first character of the message. Any unmatched
      // naming failure falls through to code 5.
      if(errString.indexOf("Invalid username/password") > 0)
        return 3; // invalid admin password
      else if(errString.indexOf("No such domain/application") > 0)
        return 4; // invalid OC4J name
        else if(errString.indexOf("Connection refused") > 0)
        {
           return 2; // invalid RMI port
        }
    }
    catch(Throwable e)
    {
       // Any failure other than a naming failure is printed and reported as code 5.
       e.printStackTrace();
      System.out.println("Can't create EM Session");
    }
    return 5; // connection failed
  }

  public void setHostName(String hName)
  {
    hostname=hName;
  }

  /**
   * Fetches the infomation of various Am-Pools On the Server.
   */
  public String[][] getAMPoolList()
  {
    // List getters return the one-row NO_DATA table instead of null or an empty array, so callers
    // can always read row 0.
    if(manInst == null)
      return returnNoData();
    try
    {
      Vector ampool = manInst.getAMPoolList();
      int totalItem = ampool.size();
      if (totalItem == 0)
         return returnNoData();
      String[][] data = new String[totalItem][5];
      PoolInfo pInfo = null;
      for(int i=0;i<totalItem;i++)
      {
        pInfo = (PoolInfo)ampool.elementAt(i);
        // get pool name, AMcount,lastcreatetime,timestamp etc
        // and put in string array.
        data[i][0] = pInfo.getPoolName();
        data[i][1] = String.valueOf(pInfo.getAMCount());
        data[i][2] = String.valueOf(pInfo.getLastCreateTime());
        data[i][3] = pInfo.getTimestamp();
        // Column 4 holds the pool ID that getPoolNameFromId and the pool parameter methods take.
        data[i][4] = String.valueOf(pInfo.getPoolID());
      }
      return data;
    }catch(Throwable e)
    {
      return returnNoData();
    }
  }

  /**
   * Gets the corresponding pool name from the Pool ID.
   */
  public String getPoolNameFromId(long pid)
  {
    try
    {
      // Caches the selected pool in psInfo; the pool user, instance, statistics and session
      // getters read it, so this must be called first. Any failure, including no connection,
      // clears psInfo and returns "".
      psInfo = manInst.getPoolInfo(pid);
      return psInfo.getPoolName();
    }
    catch(Exception e){
      psInfo = null;
    }
    return "";
  }

  /**
   * Gets user specified parameter/value for the pool.
   */
  public String[][] getAMPoolUserData()
  {
    if (psInfo == null)
      return returnNoData();
    Hashtable userData = psInfo.getAMUserData();
    if ( userData == null)
      return returnNoData();

    // Empty user data yields a zero-row array, not the NO_DATA table.
    String[][] data = new String[userData.size()][2];
    Enumeration enumeValue = userData.elements();
    Enumeration enumeKey   = userData.keys();
    int i=0;
    while (enumeKey.hasMoreElements() && enumeValue.hasMoreElements())
    {
      Object objKey = enumeKey.nextElement();
      Object objVal = enumeValue.nextElement();
      String strKey = objKey.toString();
      String strVal = objVal.toString();
      data[i][0] = strKey;
      data[i][1] = strVal;
      i++;
    }
    return data;
  }

  /**
   * Gets the instances of the AM pooled.
   */
  public String[][] getAMInstancesList()
  {
    if(psInfo == null)
      return returnNoData();

    // Each instance entry is a Vector whose first seven elements are Strings; they fill the seven
    // columns.
    Vector aminstances = psInfo.getAppModuleInstances();
    int totalItem = aminstances.size();

    if (totalItem == 0)
     return returnNoData();
    String[][] data = new String[totalItem][7];
    Vector holderVector; // vector having timestamp,allocatetime
                         // version,locked etc.
    for(int i=0;i<totalItem;i++)
    {
      holderVector = (Vector)aminstances.elementAt(i);
      for(int j=0;j<7;j++)
      {
        data[i][j] = (String)(holderVector.elementAt(j));
      }
    }
    return data;
  }

  /**
   * Gets the AM pool statisitcis data.
   */
  public String[][] getAMPoolDetailData(int startidx, int chunkSize)
  {
    if (psInfo == null)
      return returnNoData();
    Vector poolKey=psInfo.getAMPoolStatisticsKeys();
    Vector poolVal=psInfo.getAMPoolStatisticsValue();
    if (poolKey == null)
      return returnNoData();
    // Returns exactly chunkSize rows starting at startidx; startidx 10 with chunkSize 5 reads
    // entries 10 to 14. A range past the end throws out of this method.
    String[][] data=new String[chunkSize][2];
    for(int i=0; i < chunkSize;i++)
    {
      data[i][0] = (String)(poolKey.elementAt(startidx+i));
      data[i][1] = (String)(poolVal.elementAt(startidx+i));
    }
    return data;
  }

  /**
   * Gets the AM pool session data.
   */
  public String[][] getAMPoolSessionData(int startidx, int chunkSize)
  {
    if (psInfo == null)
      return returnNoData();
    Vector poolKey = psInfo.getAMPoolSessionKeys();
    Vector poolVal = psInfo.getAMPoolSessionValue();
    if (poolKey == null)
      return returnNoData();
    String[][] data=new String[chunkSize][2];
    for(int i=0; i < chunkSize;i++)
    {
      data[i][0] = (String)(poolKey.elementAt(startidx+i));
      // A missing value vector leaves column 1 null instead of failing.
      data[i][1] = poolVal != null ? (String)(poolVal.elementAt(startidx+i)) : null;
    }
    return data;
  }

  /**
   * Gets the View object information of the AM pool
   */
  public String[][] getViewObjectList(long poolID, int instID)
  {
    try
    {
      Vector viewobj = manInst.getViewObjectList(poolID,instID);
      int totalItem = viewobj.size();
      if (totalItem == 0)
         return returnNoData();
      // Element 0 of each info Vector is skipped; elements 1 to 11 fill columns 0 to 10, and
      // column 11 stays null.
      String[][] data = new String[totalItem][12];
      Vector viewObjInfo;
      for(int i=0; i<totalItem; i++)
      {
        viewObjInfo = (Vector)viewobj.elementAt(i);
        for(int j=0;j<11;j++)
          data[i][j] = (String)(viewObjInfo.elementAt(j+1));
      }

     return data;
    }
    catch(Exception e)
    {
     return returnNoData();
    }
  }

  /**
   * Gets the View Object attributes.
   */
  public String[][] getViewObjectAttributesList(long poolID, String aliasName,
                                                   String profileName)
  {
    try
    {
      Vector viewobjattr = manInst.
                           getViewObjectAttributeList(poolID,aliasName,profileName);
      int totalAttrs = viewobjattr.size();
      if (totalAttrs == 0)
        return returnNoData();
      // Element 0 is skipped; elements 1 to 6 fill columns 0 to 5, and column 6 stays null.
      String[][] data = new String[totalAttrs][7];
      Vector viewObjAttrInfo;
      for(int i=0; i<totalAttrs; i++)
      {
        viewObjAttrInfo = (Vector)viewobjattr.elementAt(i);
        for(int j=0;j<6;j++)
        {
          data[i][j] = (String)(viewObjAttrInfo.elementAt(j+1));
        }
      }
      return data;
    }
    catch(Exception e)
    {
      return returnNoData();
    }
  }

  /**
   * Modifies the number of amCount for the pool.
   * @param pid Pool id for which amCount to be changed.
   */
  public boolean setPoolParameters(long pid, int[] intParams, String[] boolParams)
  {
    try
    {
      return manInst.setPoolParameters(pid, intParams, boolParams);
    }catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Gets the current values of the integer parameters for the AM pool.
   */
  public String[][] getPoolIntegerValue(long pid)
  {
    try
    {
      Vector poolinfo = manInst.getPoolParameters(pid);
      PropertyData singlePInfo;
      // Row 0 holds getPDef and row 1 getPDesc for the first seven parameters. Failure returns
      // null, not the NO_DATA table.
      String[][] data = new String[2][7];
      for(int i=0; i < 7 ;i++)
      {
        // change it for integer parameters
        singlePInfo = (PropertyData)poolinfo.elementAt(i);
        data[0][i] = singlePInfo.getPDef();
        data[1][i] = singlePInfo.getPDesc();
      }
      return data;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the current values of the boolean parameters for the AM pool.
   */
  public String[][] getPoolCheckValue(long pid)
  {
    try
    {
      Vector poolinfo = manInst.getPoolParameters(pid);
      PropertyData singlePInfo;
      // Reads entries 7 to 11, so the parameter vector must hold at least twelve entries.
      String[][] data = new String[2][5];
      for(int i=0; i < 5;i++)
      {
        // boolean parameters follow the 7 integer parameters
        singlePInfo = (PropertyData) poolinfo.
                                     elementAt(i+7);
        data[0][i] = singlePInfo.getPDef();
        data[1][i] = singlePInfo.getPDesc();
      }
      return data;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the gorups information.
   */
  public String[][] getBC4JPropertyGroups()
  {
    try
    {
      Vector bc4jGroup = manInst.getBC4JPropertyGroups();
      int totalProp = bc4jGroup.size();
      if (totalProp==0)
        return returnNoData();
      String[][] data= new String[totalProp][5];
      GroupProperty goups;
      for(int i=0; i<totalProp; i++)
      {
        goups = (GroupProperty) bc4jGroup.elementAt(i);
        data[i][0]=goups.getGroupName();
        data[i][1]=goups.getDescription();
        data[i][2] = String.valueOf(goups.getTotalSize());
        // Column 3 gets a help-id query fragment only for the listed group names; other groups
        // leave it null, and column 4 is never filled.
        if (data[i][0].equals("AM-Pool"))
        {
          data[i][3] = "&helpid=bc4j_ampooldefaults_html";
        }
        else if (data[i][0].equals("Security"))
        {
          data[i][3] = "&helpid=bc4j_securitydefaults_html";
        }
        else if (data[i][0].equals("Intermedia"))
        {
          data[i][3] = "&helpid=bc4j_intermediadefaults_html";
        }
        else if (data[i][0].equals("Diagnostic"))
        {
          data[i][3] = "&helpid=bc4j_diagnosticdefaults_html";
        }
        else if (data[i][0].equals("Database"))
        {
          data[i][3] = "&helpid=bc4j_databasedefaults_html";
        }
        else if (data[i][0].equals("Internal"))
        {
          data[i][3] = "&helpid=bc4j_internal_html";
        }
        else if (data[i][0].equals("Deprecated"))
        {
          data[i][3] = "&helpid=bc4j_deprecated_html";
        }
        else if (data[i][0].equals("Core"))
        {
          data[i][3] = "&helpid=bc4j_coredefaults_html";
        }
        else if (data[i][0].equals("EJB"))
        {
          data[i][3] = "&helpid=bc4j_ejbdefaults_html";
        }
      }
      return data;
    }
    catch(Exception e)
    {
      return returnNoData();
    }
  }

  /**
   * Get the included properties from the BC4JManager.
   */
  public String[][] getBC4JProperties(String groupName)
  {
    try
    {
      Vector bc4jProperties = manInst.getBC4JPropertiesGroup (groupName);
      int totalComponent = bc4jProperties.size();
      if (totalComponent==0)
        return returnNoData();
      String[][] data= new String[totalComponent][4];
      PropertyData singleProperty;
      for(int i=0; i<totalComponent; i++)
      {
      singleProperty = (PropertyData)bc4jProperties.elementAt(i);
      data[i][0]= singleProperty.getPName();
      data[i][1]= singleProperty.getPDef();
      data[i][2]= singleProperty.getPDesc();
      data[i][3]= singleProperty.getEditable();
      }
      return data;
    }
    catch(Exception e)
    {
      return returnNoData();
    }
  }

  /**
   * Set the properties to the BC4JManager.
   */
  public boolean setProperties(Hashtable ht)
  {
    try
    {
      return manInst.setProperties(ht);
    }catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Gets the memory information of the server.
   */
  public String[] getMemoryInfo()
  {
    try{
      Vector ram=manInst.getMemoryInfo();
      String[] memoryInfo=new String[2];
      memoryInfo[0]= (String) ram.elementAt(0);
      memoryInfo[1]= (String) ram.elementAt(1);
      return memoryInfo;
    }catch(Exception e)
    {
      return null;
    }
  }

  /**
   * Gets the log enabled value lile its is enabled or not.
   */
  public String getLogEnable()
  {
    // Logging counts as enabled only when the manager reports "IAS", ignoring case. Any other
    // value or any failure gives "FALSE".
    String value = "IAS";

    try
    {
      if(value.equalsIgnoreCase(manInst.getLogEnable()))
        return "TRUE";

      return "FALSE";
    }
    catch (Exception E)
      {
        return  "FALSE";
      }
  }

  /**
   * Sets the log enable value.
   */
  public String setLogEnable(String value,String userName, String password)
  {
    try
    {
      // Any value other than "TRUE" (ignoring case) disables logging. A null value throws and ends
      // with the failure label.
      if(value.equalsIgnoreCase("TRUE"))
        {
          if(manInst.setLogEnable(true,userName,password))
             return "OK";
        }
      else
        {
          if(manInst.setLogEnable(false,userName,password))
             return "OK";
        }
    }
    catch (Throwable t)
      {
      }
    // Reached when the manager returns false or any call throws.
    return GetResource.getLabel("LOG_ADMIN_SETTINGS_CONFIRM_FAILED");
  }

  /**
   * For the error cases.
   */
  private String[][] returnNoData()
  {
    // One row: the localized NO_DATA label and an empty second cell.
    return new String[][] {{GetResource.getLabel("NO_DATA"), ""}};
  }

  /**
   * Check whether the Oc4j is enable or not.
   */
  public boolean isEnable()
  {
    try
    {
      // Before a connection, manInst is null and the resulting exception is caught, so this
      // returns false.
      return manInst.isEnable();
    }
    catch(Exception e)
    {
      return false;
    }
  }



  /**
   * Gets the initial context. NOT IN USE.
   */
  private static Context getInitialContext() throws NamingException
  {
    Hashtable jndiprops = new Hashtable();

    jndiprops.put (Context.INITIAL_CONTEXT_FACTORY,
                   "com.evermind.server.rmi.RMIInitialContextFactory");


    jndiprops.put (Context.SECURITY_PRINCIPAL,  "admin");
    jndiprops.put (Context.SECURITY_CREDENTIALS, "ADMIN_PASSWORD");

    jndiprops.put("dedicated.connection", "true");
    
    jndiprops.put (Context.PROVIDER_URL,
                   "ormi://emd.example/ADFBCManager");

    Context ctx = new InitialContext (jndiprops);

    return ctx;
  }

  public static void main(String args[])
  {
    BC4JManagerClient obj= new BC4JManagerClient();
    // No connection is made first, so this call returns the NO_DATA table.
    obj.getAMPoolList();
  }
}
