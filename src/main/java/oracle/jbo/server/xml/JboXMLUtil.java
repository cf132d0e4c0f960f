package oracle.jbo.server.xml;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.jbo.ApplicationModule;
import oracle.jbo.common.MOMProperties;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.mom.xml.DefXMLParser;
import oracle.jbo.server.MetaObjectManager;

/**
 * Utility for turning XML metadata definitions into serialized DefElementImpl files and reading
 * them back, plus a helper that picks a temporary directory.
 */
public class JboXMLUtil 
{
    /**
     * Writes elemImpl with Java serialization to fName, replacing any existing file; the stream is
     * flushed before the file is closed so buffered bytes reach disk.
     */
    public void createSerFile(DefElementImpl elemImpl, String fName) throws Exception
    {
       // Write the object out to disk

       FileOutputStream fos = null;
       ObjectOutputStream oos = null; 
       fos = new FileOutputStream(fName);
       oos = new ObjectOutputStream(fos);
       oos.writeObject(elemImpl);
       // Without this flush, bytes still buffered in the object stream would be lost, since only
       // the file stream is closed.
       oos.flush();
       fos.close();
    }

    /**
     * Reads a serialized DefElementImpl from a classpath resource; fName is resolved relative to
     * this class's package unless it starts with '/'.
     */
    public DefElementImpl createXMLFromSerFile(String fName) throws Exception
    {
       // Read the serialized object from the classpath

       ObjectInputStream ois = null; 
       // getResourceAsStream returns null for a missing resource, which makes the
       // ObjectInputStream constructor fail.
       InputStream is = getClass().getResourceAsStream(fName);
       ois = new ObjectInputStream(is);
       DefElementImpl elemImpl = (DefElementImpl)ois.readObject();
       return elemImpl;
    }
    
    /**
     * Command line entry: args[0] is a dotted name of an XML resource on the classpath, args[1]
     * the output file for the serialized root element.
     */
    public static void main(String[] args)
    {
        // Expect two arguments
        if (args.length < 2)
        {
          System.out.println("Error: Invalid Syntax");
          System.out.println("JboXMLUtil InputFileName OutputFileName");
          return;
        }
        try 
        {
           // Dots become path separators and a leading '/' makes the lookup absolute, e.g.
           // "a.b.Emp" becomes "/a/b/Emp.xml".
           String strFName = '/'+args[0].replace('.','/')+".xml";

           // The resource is looked up through this class, so with the leading '/' the
           // search covers the application's class path.
           Class c = JboXMLUtil.class;
           InputStream is = c.getResourceAsStream(strFName);
           if (is == null)
           {
            System.out.println("Error:  Input File "+strFName+" Could not be loacted in the classpath");
            return;
           }
           JboXMLUtil obj = new JboXMLUtil();
           DefXMLParser domParser = new DefXMLParser(MetaObjectManager.getSingleton());
           domParser.parse( is);

           // Only the document's root element is serialized, not the whole document.
           obj.createSerFile((DefElementImpl)domParser.getDocument().getDocumentElement(), args[1]);
        }
        catch(Exception e)
        {
             // Any failure is printed rather than rethrown, so the process exits normally on
             // error.
             System.out.println(e);
        }
      
    }

    /**
     * Convenience method to get a temporary directory. The "jbo.tmpdir" entry of
     * the application module's session environment is checked first, then the
     * TEMPORARY_FILES_HOME property, then the JVM property "user.dir", and finally
     * the file separator (the root directory) is used. The result always ends with
     * a file separator and is stored as the "jbo.tmpdir" property in MOMProperties.
     * @param appMod is a ApplicationModule whose session environment may override
     * the default temporary directory; may be null.
     */
    public static String getBC4JTempDir(ApplicationModule appMod) {
        // Each source below is used only when the previous one gave null or an empty string.
        String set = null;
        if (appMod != null) {
            set = (String)appMod.getSession().getEnvironment().get("jbo.tmpdir");
        }
        if ((set == null) || (set.length() == 0)) {
            set = PropertyMetadata.TEMPORARY_FILES_HOME.getProperty();
            if ((set == null) || (set.length() == 0)) {
                set = System.getProperty("user.dir");
                if (set == null || set.length() == 0) {
                    set = String.valueOf(java.io.File.separatorChar);
                }
            }
        }
        // Guarantees a trailing separator so callers can append a file name directly, e.g. "/tmp"
        // becomes "/tmp/"; the root fallback already ends with one.
        if (set.charAt(set.length() - 1) != java.io.File.separatorChar) {
            set += java.io.File.separatorChar;
        }
        // Every call overwrites the shared "jbo.tmpdir" property, so the last caller's choice
        // wins.
        MOMProperties.setProperty("jbo.tmpdir", set);
        return set;
    }

}
