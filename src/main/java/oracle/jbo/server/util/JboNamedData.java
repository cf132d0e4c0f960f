/*
 * Holds a named, typed parameter value inherited from PropertyNameValueDef and writes it through a
 * DefWriter as NDName, NDType, an optional NDOption and NDValue. It also carries new and dirty
 * flags for the persistence interface. A freshly built object is new and not dirty.
 */
package oracle.jbo.server.util;

import java.util.Vector;

import oracle.jbo.mom.PropertyNameValueDef;
import oracle.jbo.mom.xml.DefPersistable;
import oracle.jbo.mom.xml.DefPersistenceException;
import oracle.jbo.mom.xml.DefWriter;

public class JboNamedData extends PropertyNameValueDef
	implements DefPersistable {

	/**
	 * Filled lazily on first use in writeContents through classForName, then reused.
	 */
	static Class vectorClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers declare no
	 * checked exception.
	 */
	static Class classForName(String s)
	{
		try {
			return Class.forName (s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
  boolean mIsNew = true;
  boolean mSaveNullValue;
  boolean mIsDirty;
  int mParamOption; 

  public JboNamedData() {
  }

  public JboNamedData(String paramName, String paramSQLType,
		      Object paramValue) 
  {
    this(paramName,paramSQLType,paramValue,false);
  }

  public JboNamedData(String paramName, String paramSQLType,
		      Object paramValue, boolean saveNullValue) 
  {
    super(paramName,paramSQLType,paramValue);
    mSaveNullValue = saveNullValue;
  }

  public JboNamedData(String paramName, String paramSQLType,
		      Object paramValue, boolean saveNullValue, int option) 
  {
    super(paramName,paramSQLType,paramValue);
    mSaveNullValue = saveNullValue;
    mParamOption = option;
  }

  /**
   * Copies the save-null flag and option but not the new and dirty flags, so a copy starts as new
   * and not dirty.
   */
  public JboNamedData(JboNamedData other) 
  {
    super(other);
    mSaveNullValue = other.mSaveNullValue;
    mParamOption = other.mParamOption;
  }

  public boolean isDirty() 
  {
	   return mIsDirty;
  }

  public void setDirty(boolean dirty) 
  {
	   mIsDirty = dirty;
  }
  /*
   *  DefPersistable interface methods
   */

  public boolean isNew() 
  {
     return mIsNew;
  }

  public void setNew(boolean newItem) 
  {
      mIsNew = newItem;
  }

  public String getFullName() 
  {
    return null;
  }

  public void writeObject(DefWriter writer)
    throws DefPersistenceException 
  {
      writer.writeObject(this);
  }

  public void writeContents(DefWriter writer)
    throws DefPersistenceException 
  {

    Object value1 = getValue();
    // When the value is null and mSaveNullValue is false, nothing at all is written for this item.
    if((mSaveNullValue) || (value1 != null))
    {
	   	writer.writeString("NDName",getName());
			writer.writeString("NDType",getTypeName());
			// An option of 0 is treated as the default and omitted from the output.
			if( mParamOption != 0 )                    
				writer.writeInt("NDOption",mParamOption);    

			boolean deferToString = true;
			if( (value1 instanceof Vector) )
			{
				try
				{
					Class class1 = getType();
					// A Vector value is written through convertToText with "," only when the
					// declared type is itself assignable to Vector. Any exception along the way
					// falls back to the plain toString form below.
					if ((vectorClass == null
					  ? (vectorClass = classForName("java.util.Vector")) : vectorClass).isAssignableFrom(class1))
					{
								writer.writeString("NDValue",convertToText((Vector)value1, ","));             
								deferToString = false;
					}
			 }
			 catch(Exception e)
			 {
					deferToString = true;                
			 }
	 }

	 if( deferToString )
	 {
			// A null value is saved as the marker text "%null%".
			if(value1 == null)
				 writer.writeString("NDValue","%null%");
			else
				 writer.writeString("NDValue",value1.toString());
		}		 
								
  }

  }

  public void writeChildren(DefWriter writer)
    throws DefPersistenceException 
  {
  }

}
