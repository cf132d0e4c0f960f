/*
 * Sends trace lines to a file or to standard output. The writer is static, so creating an instance
 * with a file name redirects output for every caller of the static log method.
 */
package oracle.jbo.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Simple trace logger that writes to a file when one has been given,
 * otherwise to the console.
 */
public class simpleLog
{
    private static boolean logInfo = true;
    private static PrintWriter outf;

    public simpleLog()
    {
 
    }
    
    /**
     * Replaces the shared writer for all callers. If the file cannot be opened, the stack trace is
     * printed and any previous writer is kept.
     */
    public simpleLog(String fileName)
    {
         try{
             outf = new PrintWriter(new FileOutputStream(new File(fileName)));
         }   catch(Exception e)   {
                 e.printStackTrace();
         }
    }

	public static void log(String info)
	{
            if (logInfo)
            {
                if (outf != null)
                {
                    outf.println(info);
                    // Flushing after each line keeps the file current even if the writer is never
                    // closed.
                    outf.flush();
                }
                else
                {
                    System.out.println(info);
                }
            }
	}
}
