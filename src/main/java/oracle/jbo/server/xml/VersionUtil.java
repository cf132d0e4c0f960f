/*
 * Maps metadata element tag names to small integer type codes and back, and wraps attribute edits
 * on DefElementImpl elements. The static initializer fills the table once at class load, so both
 * lookups work without any setup call. getElementType reads the table by key, while
 * getElementTypeString searches it in reverse by scanning values. The attribute helpers keep no
 * state and act directly on the element passed in.
 */
package oracle.jbo.server.xml;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jbo.mom.xml.DefElementImpl;

class VersionUtil
{
  /**
   * Type codes run from 1 to 26 with no gaps or repeats; getElementType returns -1 for an unknown
   * tag, so a new constant must not use -1.
   */
  public static final int ENTITY                = 1;
  public static final int ENTITY_ATTR           = 2;
  public static final int VIEW_ATTR             = 3;
  public static final int CONNECTION            = 4;
  public static final int VIEW_OBJECT           = 5;
  public static final int VIEWOBJ_ATTR          = 6;
  public static final int ENTITY_USAGE          = 7;
  public static final int ASSOCIATION           = 8;
  public static final int ASSOCIATION_END       = 9;
  public static final int OBJECT                = 10;
  public static final int VIEW_USAGE            = 11;
  public static final int VIEW_LINK             = 12;
  public static final int DOMAIN                = 13;
  public static final int KEY                   = 14;
  public static final int APPMODULE             = 15;
  public static final int CONTAINEE             = 16;
  public static final int PACKAGE               = 17;
  public static final int RANGE_VALIDATOR       = 18;
  public static final int COMPARE_VALIDATOR     = 19;
  public static final int LIST_VALIDATOR        = 20;
  public static final int METHOD_VALIDATOR      = 21;
  public static final int VALIDATION_BEAN       = 22;
  public static final int NAMED_DATA            = 23;
  public static final int EVENT_PUBLISHER       = 24;
  public static final int SUBSCRIBE_METHOD      = 25;
  public static final int SUBSCRIBE_EVENT       = 26;

  /**
   * Maps tag name to Integer code; an initial capacity of 64 holds all 26 entries without
   * rehashing.
   */
  private static Hashtable mVersionTags = new Hashtable( 64 );

  static
  {
    mVersionTags.put( "Entity",              new Integer(ENTITY));
    mVersionTags.put( "Attribute",           new Integer(ENTITY_ATTR ));
    mVersionTags.put( "ViewAttribute",       new Integer(VIEW_ATTR));
    mVersionTags.put( "DBConnection",        new Integer(CONNECTION));
    mVersionTags.put( "ViewObject",          new Integer(VIEW_OBJECT));
    mVersionTags.put( "ViewObjectAttr",      new Integer(VIEWOBJ_ATTR));
    mVersionTags.put( "EntityUsage",         new Integer(ENTITY_USAGE));
    mVersionTags.put( "Association",         new Integer(ASSOCIATION));
    mVersionTags.put( "AssociationEnd",      new Integer(ASSOCIATION_END));
    mVersionTags.put( "JboObject",           new Integer(OBJECT));
    mVersionTags.put( "ViewUsage",           new Integer(VIEW_USAGE));
    mVersionTags.put( "ViewLink",            new Integer(VIEW_LINK));
    mVersionTags.put( "Domain",              new Integer(DOMAIN));
    mVersionTags.put( "Key",                 new Integer(KEY));
    mVersionTags.put( "AppModule",           new Integer(APPMODULE));
    mVersionTags.put( "Containee",           new Integer(CONTAINEE));
    mVersionTags.put( "JboPackage",          new Integer(PACKAGE));
    mVersionTags.put( "RangeValidationBean", new Integer(RANGE_VALIDATOR));
    mVersionTags.put( "CompareValidationBean",new Integer(COMPARE_VALIDATOR));
    mVersionTags.put( "ListValidationBean",  new Integer(LIST_VALIDATOR));
    mVersionTags.put( "MethodValidationBean",new Integer(METHOD_VALIDATOR));
    mVersionTags.put( "ValidationBean",      new Integer(VALIDATION_BEAN));
    mVersionTags.put( "NamedData",           new Integer(NAMED_DATA));
    mVersionTags.put( "Publisher",           new Integer(EVENT_PUBLISHER));
    mVersionTags.put( "SubscribeMethod",     new Integer(SUBSCRIBE_METHOD));
    mVersionTags.put( "SubscribeEvent",      new Integer(SUBSCRIBE_EVENT));

  }

  
  /**
   * The lookup is case-sensitive: "ViewLink" gives 12, while "viewlink" or any unlisted tag gives
   * -1. A null tag makes Hashtable.get throw NullPointerException.
   */
  public static int getElementType( String typeString )
  {
    Integer intValue = (Integer)mVersionTags.get( typeString);
    return intValue == null ? -1 : intValue.intValue();
  }
  
  /**
   * Reverse lookup by a linear scan of all keys. Every code is bound to exactly one tag, so the
   * first match is the only one, and Hashtable's unordered key enumeration cannot change the
   * result. Codes outside 1 to 26, such as 0, return null.
   */
  public static String getElementTypeString( int elementType )
  {
    Enumeration keys = mVersionTags.keys();
    Integer intValue = new Integer( elementType );
    String key;

    while( keys.hasMoreElements() )
    {
      key = (String)keys.nextElement();
      // get never returns null here, since each key comes from the table itself.
      if( mVersionTags.get( key).equals( intValue ) )
        return key;
    }
    return null;
  }

  /* Attribute helpers for DefElementImpl elements */

  public static void renameAttribute( DefElementImpl elemImpl, String oldName, String newName )
  {
    // The attribute is moved only if it exists: its value is read first, then the old name is
    // removed and the value is set under newName.
    String value = elemImpl.getAttribute( oldName );

    if( value != null )
    {
      elemImpl.removeAttribute( oldName );
      elemImpl.setAttribute( newName, value.toString() );
    }
  }

  public static void removeAttribute( DefElementImpl elemImpl, String attributeName )
  {
    elemImpl.removeAttribute( attributeName );
  }

  public static void addAttribute( DefElementImpl elemImpl, String attributeName, String value )
  {
    elemImpl.setAttribute( attributeName, value );
  }

  public static String getAttributeValue( DefElementImpl elemImpl, String attributeName )
  {
    String value = elemImpl.getAttribute( attributeName );
    // Returns the string as read, or null when getAttribute gives null.
    return value != null ? value.toString() : null;
  }
}
