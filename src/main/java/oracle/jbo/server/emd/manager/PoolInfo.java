/*
 * Serializable value holder for one pool's name, id, application-module count, statistics array,
 * last creation time and timestamp string, set and read through plain accessors with no checks.
 */
package oracle.jbo.server.emd.manager;

import java.io.Serializable;

public class PoolInfo implements Serializable{
  private String nPoolName = "";
  /**
   * Stays -1 on a no-argument instance until setPoolID is called.
   */
  private long nPoolID = -1;
  private String nAppName = "";
  private int amNum = 0;
  private int[] rData=null;
  long LastCreateTime;
  String timestamp = null;

  public PoolInfo(){

  }

  public PoolInfo(String PoolName,long PoolID,int AMNum){
      this.nPoolName = PoolName;
      this.nPoolID = PoolID;
      this.amNum = AMNum;
  }

  public String getPoolName(){
      return nPoolName;
  }

  public void setPoolName(String PoolName){
      this.nPoolName = PoolName;
  }

  public long getPoolID(){
      return nPoolID;
  }

  /**
   * Takes an int, widened to the long field; only the constructor accepts ids beyond the int
   * range.
   */
  public void setPoolID(int PoolID){
      this.nPoolID = PoolID;
  }

  public void setAMCount(int AmNum){
      this.amNum = AmNum;
  }

  public int getAMCount(){
      return this.amNum;
  }
  public int[] getStaticticsData() {
    return rData;
  }

  /**
   * Stores the array reference as given.
   */
  public void setStaticticsData(int[] data){
    this.rData = data;
  }

    public long getLastCreateTime() {
      return LastCreateTime;
    }

    public void setLastCreateTime(long LastCreateTime){
        this.LastCreateTime = LastCreateTime;
    }

    public String getTimestamp() {
      return timestamp;
    }

    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
}
