/*
 * Runs ShowPath in a child JVM on this test's class path and checks its output and exit status.
 * With -show it lists each semicolon-separated entry, marking one that exists with an arrow and a
 * missing one with an asterisk, and exits 0. With -check it prints only a verdict: a warning and
 * exit 1 when an entry repeats, and a clean message with exit 0 otherwise.
 */
package oracle.jbo.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** ShowPath's job as its start runs it: split a path, flag missing and duplicate entries. */
public class ShowPathTest
{
  private static Process run(String... args) throws Exception
  {
    String[] cmd = new String[args.length + 4];
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = ShowPath.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Standard error is merged into standard output, and the child is awaited before its output is
    // read.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    p.waitFor();
    return p;
  }

  private static String out(Process p) throws Exception
  {
    return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void flagsMissingAndDuplicateEntries() throws Exception
  {
    String dir = new File(".").getCanonicalPath();
    Process p = run("-show", dir + ";no/such/dir;" + dir.toUpperCase());
    String[] lines = out(p).split("\\R");
    assertEquals(" -> " + dir, lines[1]);
    assertEquals("*   no/such/dir", lines[2]);
    assertEquals(0, p.exitValue());

    Process check = run("-check", dir + ";" + dir);
    assertTrue(out(check).startsWith("Warning: the path had errors"));
    assertEquals(1, check.exitValue());

    Process clean = run("-check", dir);
    assertEquals("No problems found with path", out(clean).trim());
    assertEquals(0, clean.exitValue());
  }
}
