/*
 * Copies a child process stream to a PrintStream line by line, putting a prefix before each line,
 * and is meant to run on its own thread. SafeExec starts one per output stream and clears
 * m_oktorun once the process has finished or been destroyed.
 */
package oracle.jbo.server.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

class OutputMonitor
	implements Runnable
{

	public OutputMonitor(InputStream in, PrintStream out, String prefix)
	{
		m_oktorun = true;
		this.m_in = new BufferedReader(new InputStreamReader(in));
		this.m_out = out;
		this.m_prefix = prefix;
	}

	public void run()
	{
		try
		{
			String line = null;
			do
			{
				// The flag is only checked after readLine returns, so a read that is blocked still
				// ends only when the stream delivers a line or reaches end of stream.
				if((line = m_in.readLine()) == null || !m_oktorun)
				{
					break;
				}
				String toshow = (new StringBuffer(String.valueOf(m_prefix))).append(line).toString();
				m_out.println(toshow);
			} while(true);
			SafeExec.traceln((new StringBuffer(String.valueOf(m_prefix))).append("Finished").toString());
		}
		catch(Exception e)
		{
			// The message goes to System.out while the stack trace goes to the monitored output
			// stream.
			System.out.println("Unexpected error");
			e.printStackTrace(m_out);
		}
	}

	private BufferedReader m_in;
	private PrintStream m_out;
	private String m_prefix;
	boolean m_oktorun;
}
