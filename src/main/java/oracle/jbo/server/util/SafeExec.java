/*
 * Runs an external command with a time limit and returns its exit status. Stdout and stderr are
 * each copied to the caller's PrintStream by an OutputMonitor thread. A TimedMonitor thread blocks
 * on the process, and the calling thread joins that thread for up to the timeout. A finished
 * process yields its exit code. A still-running one is destroyed and reported as 9. A failed
 * launch gives 8, and an unexpected exception gives -1. The timeout, in seconds, and the trace
 * flag come from system properties read once when the class loads.
 */
package oracle.jbo.server.util;

import java.io.IOException;
import java.io.PrintStream;

import oracle.jbo.common.Diagnostic;

public class SafeExec
{

	public SafeExec()
	{
	}

	public static long getTimeoutMillis()
	{
		return s_ProcessTimeout;
	}

	/**
	 * Command-line entry: each argument becomes one element of the command array, run with the
	 * default timeout. The JVM exits with the child's status or with the 8, 9 or -1 codes.
	 */
	public static void main(String argv[])
	{
		if(argv.length == 0)
		{
			Usage();
		}
		else
		{
			int rc = runProc(argv, System.out);
			traceln((new StringBuffer("exit status was: '")).append(rc).append("'").toString());
			System.exit(rc);
		}
	}

	public static int runProc(String cmd[], PrintStream pout, long timeout_ms)
	{
		Process proc = null;
		StringBuffer cc = new StringBuffer(20);
		for(int cli = 0; cli < cmd.length; cli++)
		{
			// Joins the elements with single spaces only for the trace message; the array itself
			// is passed to exec unchanged.
			cc.append((new StringBuffer(String.valueOf(cli != 0 ? " " : ""))).append(cmd[cli]).toString());
		}

		traceln((new StringBuffer("Running ... '")).append(cc).append("'").toString());
		try
		{
			proc = Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e)
		{
			traceln(e.getMessage());
			// Launch failure, for example a missing executable, is reported as
			// ERROR_COULD_NOT_EXEC rather than thrown.
			return 8;
		}
		return monitorProc(proc, pout, timeout_ms);
	}

	public static int runProc(String cmd, PrintStream pout, long timeout_ms)
	{
		Process proc = null;
		traceln((new StringBuffer("Running ... '")).append(cmd).append("'").toString());
		try
		{
			// Runtime.exec(String) splits the command on whitespace, so quoting inside cmd does
			// not group arguments; use the array overload for that.
			proc = Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e)
		{
			traceln(e.getMessage());
			return 8;
		}
		return monitorProc(proc, pout, timeout_ms);
	}

	/**
	 * timeout_ms of 0 waits with no limit. Both output readers are started before waiting so the
	 * child is not blocked on a full pipe.
	 */
	public static int monitorProc(Process proc, PrintStream pout, long timeout_ms)
	{
		int exit = -1;
		try
		{
			// The "out: " and "err: " prefixes are used only when diagnostics are on; otherwise
			// both streams are mixed into pout without markers.
			OutputMonitor stdout = new OutputMonitor(proc.getInputStream(), pout, s_Diagnostics ? "out: " : "");
			OutputMonitor stderr = new OutputMonitor(proc.getErrorStream(), pout, s_Diagnostics ? "err: " : "");
			Thread tMoutput = new Thread(stdout);
			Thread tMerror = new Thread(stderr);
			tMoutput.start();
			tMerror.start();
			TimedMonitor tm = new TimedMonitor(proc);
			Thread tTmonitor = new Thread(tm);
			tTmonitor.start();
			// wait until the monitor thread has started waiting on the process
			for(int busylooper = 0; !tm.isRunning();)
			{
				// The counter has no effect on when the loop ends; only tm.isRunning() does.
				Thread.yield();
				if(busylooper < 1000000)
				{
					busylooper++;
					if(busylooper % 1000 == 0)
					{
					}
				}
			}

			if(timeout_ms == 0L)
			{
				tTmonitor.join();
			}
			else
			{
				tTmonitor.join(timeout_ms);
			}
			try
			{
				// exitValue throws IllegalThreadStateException while the process is still alive,
				// which is how a timeout is detected after join returns.
				exit = proc.exitValue();
				traceln("Process completed normally");
			}
			catch(IllegalThreadStateException ee)
			{
				pout.println("");
				pout.println("------------------------------------------------------------");
				pout.println((new StringBuffer("ERROR: Process took too long (")).append(timeout_ms).append("ms)").append("and was terminated.").toString());
				pout.println("------------------------------------------------------------");
				proc.destroy();
				exit = 9;
			}
			// Lets both readers stop after their next line instead of copying output from a
			// destroyed process.
			stdout.m_oktorun = false;
			stderr.m_oktorun = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return exit;
	}

	public static int runProc(String cmd[], PrintStream pout)
	{
		return runProc(cmd, pout, s_ProcessTimeout);
	}

	public static int runProc(String cmd, PrintStream pout)
	{
		return runProc(cmd, pout, s_ProcessTimeout);
	}

	public static void traceln(String str)
	{
		if(s_Diagnostics)
		{
			Diagnostic.println(str);
		}
	}

	public static void Usage()
	{
		System.out.println("------------------------------------------------------------");
		System.out.println("Usage:");
		System.out.println("        blah - params");
		System.out.println("------------------------------------------------------------");
	}

	public static final String PROP_TIMEOUT = "jbo.safeexec.timeout";
	public static final String PROP_DIAGNOSTICS = "jbo.safeexec.diagnostics";
	public static final String HLINE = "------------------------------------------------------------";
	public static final int ERROR_TIMED_OUT = 9;
	public static final int ERROR_COULD_NOT_EXEC = 8;
	public static final int DEFAULT_TIMEOUT = 10800;
	/**
	 * Default is 10800 seconds (three hours) in milliseconds, as DEFAULT_TIMEOUT states in
	 * seconds.
	 */
	private static long s_ProcessTimeout = 10800000L;
	private static boolean s_Diagnostics = false;

	static 
	{
		try
		{
			if("true".equals(System.getProperty("jbo.safeexec.diagnostics")))
			{
				s_Diagnostics = true;
			}
		}
		catch(Exception e) { }
		try
		{
			// The property is in seconds. When it is absent, Integer.parseInt(null) throws
			// NumberFormatException, so the catch below keeps the default. For example, "60" gives
			// 60000 ms.
			s_ProcessTimeout = 1000 * Integer.parseInt(System.getProperty("jbo.safeexec.timeout"));
			Diagnostic.println((new StringBuffer("SafeExec timeout set to: ")).append(s_ProcessTimeout).append("ms, ").append(s_ProcessTimeout / 1000L).append("secs, ").append(s_ProcessTimeout / 60000L).append("mins").toString());
		}
		catch(NumberFormatException e)
		{
			traceln((new StringBuffer("Default timeout used: ")).append(s_ProcessTimeout).append("ms, ").append(s_ProcessTimeout / 1000L).append("secs, ").append(s_ProcessTimeout / 60000L).append("mins").toString());
		}
	}
}
