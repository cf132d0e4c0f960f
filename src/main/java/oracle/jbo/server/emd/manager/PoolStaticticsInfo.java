/*
 * Serializable carrier for one pool's monitoring snapshot: a name, a Hashtable of user data, pool
 * statistics and session details each kept as a separate key Vector and value Vector, and a Vector
 * of application-module instances. Every field is null until its setter runs, and getters return
 * the stored objects themselves.
 */
package oracle.jbo.server.emd.manager;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class PoolStaticticsInfo  implements Serializable{
  private Hashtable amUserData;
  private Vector amPoolStatisticKeys;
  private Vector amPoolStatisticValue;
  private Vector amPoolSessionKeys;
  private Vector amPoolSessionValue;
  private String mpName;
  private Vector amInstances;


  public PoolStaticticsInfo() {
  }


  /**
   * Keys and values are set independently; nothing here checks that the two Vectors match in size
   * or order.
   */
  public void setAMPoolStatisticsKeys(Vector amPoolKeys){
      this.amPoolStatisticKeys = amPoolKeys;
  }

  public Vector getAMPoolStatisticsKeys(){
      return this.amPoolStatisticKeys;
  }

  public void setAMPoolStatisticsValue(Vector amPoolValue){
      this.amPoolStatisticValue = amPoolValue;
  }

  public Vector getAMPoolStatisticsValue(){
      return this.amPoolStatisticValue;
  }

  public void setAMUserData(Hashtable amUserData){
      this.amUserData = amUserData;
  }

  public Hashtable getAMUserData(){
    return this.amUserData;
  }

  public void setPoolName(String poolName){
      this.mpName = poolName;
  }

  public String getPoolName(){
      return this.mpName;
  }

  public void setAMPoolSessionKeys(Vector amPoolKeys){
      this.amPoolSessionKeys = amPoolKeys;
  }

  public Vector getAMPoolSessionKeys(){
      return this.amPoolSessionKeys;
  }

  public void setAMPoolSessionValue(Vector amPoolValue){
      this.amPoolSessionValue = amPoolValue;
  }

  public Vector getAMPoolSessionValue(){
    return this.amPoolSessionValue;
  }

  /**
   * Like every setter here, keeps the caller's Vector rather than a copy.
   */
  public void setAppModuleInstances(Vector amInstances){
      this.amInstances = amInstances;
  }

  public Vector getAppModuleInstances(){
    return this.amInstances;
  }


}
