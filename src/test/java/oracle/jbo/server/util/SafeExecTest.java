package oracle.jbo.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** SafeExec's job as its main runs it: run a command, echo its output, stop it after the timeout. */
public class SafeExecTest
{
  /** The output readers are not joined, so wait a little for the text. A line read after the command ends is dropped,
   *  so the command below waits a second after its output. */
  private static boolean shows(ByteArrayOutputStream buf, String text) throws Exception
  {
    // At most 50 waits of 100 ms, about 5 s.
    for (int i = 0; i < 50 && buf.toString().indexOf(text) < 0; i++)
      Thread.sleep(100);
    return buf.toString().indexOf(text) >= 0;
  }

  @Test
  public void finishedCommandEchoesOutputAndReturnsItsStatus() throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // exit 3 must come back unchanged as runProc's result.
    int rc = SafeExec.runProc(new String[] {"sh", "-c", "echo hello; sleep 1; exit 3"}, new PrintStream(buf, true), 10000L);
    assertEquals(3, rc);
    assertTrue(shows(buf, "hello"));
  }

  @Test
  public void commandOverTheTimeoutIsStopped() throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    long start = System.currentTimeMillis();
    // A 300 ms timeout against a 30 s sleep. Finishing within 10 s shows the command was stopped,
    // not waited for.
    int rc = SafeExec.runProc(new String[] {"sleep", "30"}, new PrintStream(buf, true), 300L);
    assertEquals(SafeExec.ERROR_TIMED_OUT, rc);
    assertTrue(System.currentTimeMillis() - start < 10000L);
    assertTrue(shows(buf, "took too long"));
  }

  @Test
  public void commandThatCannotStart() throws Exception
  {
    // A path that does not exist cannot be executed.
    assertEquals(SafeExec.ERROR_COULD_NOT_EXEC,
                 SafeExec.runProc(new String[] {"/no/such/command"}, new PrintStream(new ByteArrayOutputStream()), 1000L));
  }
}
