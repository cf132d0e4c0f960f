/*
 * Waits on a child process from its own thread, raising a flag as soon as it starts, so SafeExec
 * can join this thread with a timeout.
 */
package oracle.jbo.server.util;

class TimedMonitor
	implements Runnable
{

	TimedMonitor(Process proc)
	{
		m_proc = proc;
	}

	public void run()
	{
		// Set before waitFor blocks; SafeExec spins on isRunning() until this flag is seen and
		// only then starts its timed join.
		m_iam_running = true;
		try
		{
			m_proc.waitFor();
			SafeExec.traceln("Process ended....");
		}
		catch(InterruptedException e)
		{
			System.out.println("Unexpected error");
			e.printStackTrace();
		}
	}

	public boolean isRunning()
	{
		return m_iam_running;
	}

	private Process m_proc;
	private boolean m_iam_running;
}
