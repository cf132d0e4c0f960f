/*
 * Records a persistent id and an object count; PCollection skips these entries when counting
 * active leaves in a node's element list.
 */
package oracle.jbo.pcoll;

import java.io.Serializable;

public class PersistentMarker implements Serializable
{
  final static long serialVersionUID = -8129162479180696429L;
  
  long mPersistentId;
  
  long mNumOfObjs;

  PersistentMarker(long persistentId, long numOfObjs)
  {
    mPersistentId = persistentId;
    mNumOfObjs = numOfObjs;
  }

  //DEBUG
  public String toString()
  {
    return "id="+mPersistentId+",#Objs="+mNumOfObjs;
  }
}
