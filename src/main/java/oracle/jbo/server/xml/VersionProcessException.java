/*
 * Checked exception for a metadata element whose version conversion failed. The detail message
 * records the element's tag type, its name (quoted, or left out when null), the element's major
 * and minor versions, and the current JBO major and minor versions.
 */
package oracle.jbo.server.xml;

public class VersionProcessException extends Exception
{
  public VersionProcessException()
  {
    super();
  }

  public VersionProcessException( String elementType,
                                  String elementName,
                                  short  elementMajorVersion, 
                                  short  elementMinorVersion,
                                  short  jboMajorVersion,
                                  short  jboMinorVersion )
  {
    super( "Converstion of Tag "+
            elementType+" "+
            (elementName != null ? "'"+elementName+"'" : "")+
            " Failed."+
           " Element's Current Major Version = "+elementMajorVersion+
           " Element's Current Minor Version = "+elementMinorVersion+ 
           " Current JBO Major Version = "+jboMajorVersion+
           " Current JBO Minor Version = "+jboMinorVersion );
  }
}
