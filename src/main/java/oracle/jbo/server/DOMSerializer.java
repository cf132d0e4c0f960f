package oracle.jbo.server;

import oracle.jbo.JboException;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The public API for passivation and activation to in memory XMLDocuments
 * The rootAM allows operations on movement of BC4J components to
 * an in-memory XML DOM.
 * these components typically belong to a tree hierarchy at whose root there's an
 * ApplicationModule.
 */
public class DOMSerializer extends Serializer
{

  /**
   * Works entirely in memory, so no id-based store operations are supported.
   */
  public DOMSerializer(ApplicationModuleImpl amTop)
  {
    super (amTop);
  }

/**
* Not supported by this serializer.
*/
void replayCommittedEOsFromBytes(byte[] id)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}

/**
* Not supported by this serializer.
*/
void removeCommittedEOs(byte[] id)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
/**
* Serialize the root application module and all related objects
* runtime components into a new XMLDocument.
* @param uoWork the uniqueObjectId associated with the ApplicationModule
* @param passivateState the state to passivate
*/
public XMLDocument passivateRootAMToDOM(byte[] uoWork, int passivateState)
{
    // A new document each call, so the caller owns the result.
    XMLDocument xmlDoc = new XMLDocument();
    passivate(xmlDoc, uoWork, passivateState);
    return xmlDoc;
}

/**
* Restore the root application module and all related objects
* runtime components from an XMLDocument.
* @param pxmlDoc the XMLDocument that holds the serialized data for the applciation module.
* @param state the state of the activation to perform.
*/
public byte[] activateRootAMFromDOM(XMLDocument pxmlDoc, int state)
{
    // Returns the unit-of-work id stored in the document.
    return activate(pxmlDoc, state);
}

/**
* Not supported by this serializer.
*/
byte[] activateRootAM(int aid)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
    
/**
 * Not supported by this serializer.
 */
int snapCommittedEOs()
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
/**
* Not supported by this serializer.
*/
void replayCommittedEOs(int id)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
/**
* Not supported by this serializer.
*/
void removeCommittedEOs(int id)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}

/**
 * Not supported by this serializer.
 */
int passivateRootAM(byte[] uoWork)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}

/**
* Not supported by this serializer.
*/
int passivateRootAM(byte[] uoWork, int passivationState)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
    
/**
 * Not supported by this serializer.
 */
int passivateRootAM(int id, byte[] uoWork)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
/**
 * Not supported by this serializer.
 */
int passivateRootAM(int id,  byte[] uoWork, int passivateState)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
    
/**
* Not supported by this serializer.
*/
byte[] activateRootAM(int id, boolean final_activation)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
    
/**
 * Not supported by this serializer.
 */
byte[] activateRootAM(int id,boolean final_activation, int activateState)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
    
    
/**
 * Not supported by this serializer.
 */
void removeRootAM(int id)
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}

/**
 * Not supported by this serializer.
 */
int reservePassivationId()
{
    // This operation is not supported for DOMSerializer.
    throw new JboException ("Not supported");
}
 
} // EndOfClass
