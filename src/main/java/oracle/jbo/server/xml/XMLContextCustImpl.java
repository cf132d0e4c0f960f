package oracle.jbo.server.xml;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import oracle.jbo.mom.xml.XMLContext;

/**
 * XMLContext implementation. A copy of the environment is made from the
 * Hashtable supplied in the constructor.
 *
 * o Null or blank names result in an InvalidNameException.
 *
 * public Object lookup(String name)
 *   resolves the name to a metadata stream on the classpath. Dots in the
 *   name are turned into path separators. A name ending in .jpx resolves
 *   to the matching .jpx resource, any other name to a .xml resource.
 *   Returns null if no such resource exists.
 *
 * public void bind(String name, Object obj)
 *    binds the Object obj to the name in the context.
 *    Throws a NameAlreadyBoundException if the name is already bound in
 *    the context.
 *
 * public void rebind(String name, Object obj)
 *    same as bind, but allows the name to be already bound.
 *
 * public void unbind(String name)
 *    unbinds the name from the context
 *
 * public void rename(String oldName, String newName)
 *    rebinds oldName as newName, if oldName is not bound, a NameNotFoundException
 *    is thrown. If newName is already bound, a NameAlreadyBoundException is thrown.
 *
 * public NamingEnumeration list(String name)
 *    returns an enumeration set containing the name to classname binding. The
 *    name parameter can be an empty non-null string or the name of one of the
 *    resources (bound names) in this context.
 *
 * public NamingEnumeration listBindings(String name)
 *    returns an enumeration set containing the name to object binding. The
 *    name parameter can be an empty non-null string or the name of one of the
 *    resources (bound names) in this context.
 *
 * public Object addToEnvironment(String propName, Object propVal)
 *    adds the property, value pair to the context environment
 *
 * public Object removeFromEnvironment(String propName)
 *    removes the property from the context environment
 *
 * public Hashtable getEnvironment()
 *    gets the context environment. throws a naming exception
 *    if there is no environment.
 *
 * public void close()
 *    sets the Environment Hashtable and the Names Hashtable to null
 *
 * Subcontexts and name parsers are not supported.
 */

public class XMLContextCustImpl implements XMLContext {
    /**
     * Initial capacities only; both tables grow as needed.
     */
    private  static final int NAMES_SIZE = 10;
    private static final int ENV_SIZE = 10;
    Hashtable mEnv;
    Hashtable mNames = new Hashtable(NAMES_SIZE);


    /**
     * The clone is shallow: keys and values are shared with the caller's table, but later puts and
     * removes here do not affect it. A null env leaves no environment until addToEnvironment
     * creates one.
     */
    public XMLContextCustImpl(Hashtable env) {
        // make a copy of the environment!
        if (env != null)
            mEnv = (Hashtable) env.clone();
    }


    /* Context methods */

    public Object lookup(String name) throws NamingException {
        // name cannot be null and cannot be an empty string
        if (name == null || name.length() == 0)
            throw new InvalidNameException("Empty name.");

        // Lookup ignores the names bound with bind; it only resolves classpath resources.
        String newName = null;
        int dotJpx = name.lastIndexOf(".jpx");
        Object metaObj = null;
        // The test is "> 0", so a name that starts with ".jpx" takes the .xml path; text after the
        // last ".jpx" is dropped, e.g. "app.Model.jpx" gives "/app/Model.jpx".
        if (dotJpx > 0) {
            name = name.substring(0, dotJpx);
            // "." in the name is treated as a path separator
            newName = '/' + name.replace('.', '/') + ".jpx";
        } else {
            // e.g. "pkg.Emp" gives "/pkg/Emp.xml".
            newName = '/' + name.replace('.', '/') + ".xml";
        }

        metaObj = getMetaDataStream(newName);

        return metaObj;
    }

    public Object lookup(Name name) throws NamingException {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");

        return lookup(name.toString());
    }
    public void bind(String name, Object val) throws NamingException {
        // name cannot be null and cannot be an empty string
        if (name == null || name.equals("")) {
            throw new InvalidNameException("Empty name.");
        }
        // A name bound to a value already present counts as bound; Hashtable cannot hold null
        // values, so a null val makes put throw.
        Object binding = mNames.get(name);
        if (binding != null) {
            throw new NameAlreadyBoundException(name + " already bound.");
        }
        //add name value pair to hashtable
        mNames.put(name, val);
    }
    public void bind(Name name, Object val) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        bind(name.toString(), val);
    }
    public void rebind(String name, Object val) throws NamingException
    {
        // name cannot be null and cannot be an empty string
        if (name == null || name.equals(""))
            throw new InvalidNameException("Empty name.");
        // Overwrites any existing binding without a check.
        mNames.put(name, val);
     }
    public void rebind(Name name, Object val) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        rebind(name.toString(), val);
    }
    public void unbind(String name) throws NamingException
    {
        // name cannot be null and cannot be an empty string
        if (name == null || name.equals(""))
            throw new InvalidNameException("Empty name.");
        // Removing a name that is not bound is silently ignored.
        mNames.remove(name);
    }
    public void unbind(Name name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        unbind(name.toString());
    }
    public void rename(String oldName, String newName)
    throws NamingException
    {
        // name cannot be null and cannot be an empty string
        if (oldName == null || oldName.equals("") ||
            newName == null || newName.equals(""))
            throw new InvalidNameException("Empty name.");
        Object val = null;
        Object newVal = null;
        // The existence checks run before any change, so a failing rename leaves both bindings
        // untouched.
        if( (val=  mNames.get(oldName)) == null ){
            //old name not bound
            throw new NameNotFoundException(oldName + " not bound.");
        }
        if( (newVal=  mNames.get(newName)) != null ){
            //newname already bound
            throw new NameAlreadyBoundException(newName + " already bound.");
        }else{
            //remove the oldName and bind the newName
            mNames.remove(oldName);
            mNames.put(newName, val);
        }
    }

    public void rename(Name oldName, Name newName) throws NamingException
    {
        if (oldName == null || newName == null)
            throw new InvalidNameException("Empty name.");
        rename(oldName.toString(), newName.toString());
    }
    public NamingEnumeration list(String name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        // The empty name lists every bound name; any other name yields at most that one entry.
        if (name.equals(""))
            // list the names bound in this naming Context
            return new NameList(mNames.keys(), true);
        else
            return new NameList(name, true);
    }
    public NamingEnumeration list(Name name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        return list(name.toString());
    }
    public NamingEnumeration listBindings(String name)
    throws NamingException
    {
      // name cannot be null
      if (name == null)
          throw new InvalidNameException("Empty name.");
      if (name.equals(""))
          // list the names bound in this naming Context
          return new NameList(mNames.keys(), false);
      else
          return new NameList(name, false);
    }
    public NamingEnumeration listBindings(Name name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        return listBindings(name.toString());
    }
    public void destroySubcontext(String name) throws NamingException
    {
        // name cannot be null and cannot be an empty string
        if ( name == null || name.equals(""))
            throw new InvalidNameException("Empty name.");
            // With no subcontexts, destroying one just removes the binding.
            unbind(name);
    }
    public void destroySubcontext(Name name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
         destroySubcontext(name.toString());
    }

    //Create Subcontext is not supported
    public Context createSubcontext(String name)
    throws  NamingException
    {
        throw new OperationNotSupportedException("Subcontext not supported.");
    }
    public Context createSubcontext(Name name) throws NamingException
    {
        if (name == null)
            throw new InvalidNameException("Empty name.");
        return createSubcontext(name.toString());
    }

    /**
     * No links are supported, so this behaves exactly like lookup.
     */
    public Object lookupLink(String name) throws NamingException
    {
        return lookup(name);
    }
    public Object lookupLink(Name name) throws NamingException
    {
        // name cannot be null
        if (name == null)
            throw new InvalidNameException("Empty name.");
        return lookupLink(name.toString());
    }
    public NameParser getNameParser(String name)
    throws NamingException
    {
        throw new OperationNotSupportedException("getNameParser not supported.");
    }
    public NameParser getNameParser(Name name)
    throws NamingException
    {
        if (name == null)
            throw new InvalidNameException("Empty name.");
        return getNameParser(name.toString());
    }
    public Name composeName(Name name,
                            Name prefix)
        throws NamingException
    {
            // The prefix is cloned so the caller's Name is not modified; a null prefix or name
            // throws.
            Name result = (Name)(prefix.clone());
            result.addAll(name);
            return result;
    }

    public String composeName(String name, String prefix)
    throws NamingException
    {
        Name res = composeName(new CompositeName(name),
                               new CompositeName(prefix));
        return res.toString();
    }

    public Object addToEnvironment(String propName, Object propVal)
    throws NamingException
    {
        //make sure the property name is not null or not blank
        if(propName == null || propName.equals(""))
            throw new InvalidNameException("Empty name.");

        // The environment is created lazily when the constructor got null.
        if(mEnv == null){
            mEnv = new Hashtable(ENV_SIZE);
        }
        //if the mapping is already in the hashtable, it returns the Object
        //value that was already there. else returns null
        return (mEnv.put(propName, propVal));
    }
    public Object removeFromEnvironment(String propName)
    throws NamingException
    {
        // propName cannot be null
        if (propName == null || propName.equals(""))
            throw new InvalidNameException("Empty name.");
        //if there is no environment there is nothing to remove. return null;
        if(mEnv == null){
            return null;
        }
        //removes the mapping for key and returns the value.
        //if there was no mapping then null is returned.
        return (mEnv.remove(propName));

    }
    public Hashtable getEnvironment()
    throws NamingException
    {
        if (mEnv == null)
            throw new NamingException("Null Environment");
        // The live table is returned, so callers' changes affect this context.
        return mEnv;
    }
    public void close() throws NamingException
    {
        // After close, any method using mNames throws NullPointerException.
        mEnv = null;
        mNames = null;
    }
    public InputStream getMetaDataStream(String name) {
        //try finding the resource using the name
        InputStream is = getClass().getResourceAsStream(name);
        return is;
    }

    public String getNameInNamespace() throws NamingException
    {
        return null;
    }

    /**
     * Enumerates bindings either as name/class-name pairs or as name/object bindings; values are
     * read from mNames at each next call.
     */
    class NameList implements NamingEnumeration {
        Enumeration names;
        boolean isNameClassPair;
        NameList(String name, boolean isNameClassPair) {
            Vector vec = new Vector(1);
            // A name that is not bound gives an empty enumeration rather than an error.
            if (mNames.get(name) != null)
                vec.addElement(name);
            names = vec.elements();
            this.isNameClassPair = isNameClassPair;
        }
        NameList(Enumeration names, boolean isNameClassPair) {
            this.names = names;
            this.isNameClassPair = isNameClassPair;
        }
        /* Enumeration interface */
        public boolean hasMoreElements() {
            return names.hasMoreElements();
        }
        public boolean hasMore() throws NamingException{
            return hasMoreElements();
        }
        public Object nextElement() {
            // Entries unbound after the enumeration was made give a null value, which makes the
            // NameClassPair branch throw.
            String name = (String)names.nextElement();
            if (isNameClassPair)
                return new NameClassPair(name,
                                        mNames.get(name).getClass().getName());
            else
                return new Binding(name, mNames.get(name));
        }
        public Object next() throws NamingException{
            return nextElement();
        }
        public void close()
        throws NamingException
        {
            names= null;
        }
    }
}
