package oracle.jbo.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.jbo.JboSerializationException;
import oracle.jbo.server.xml.JboXMLUtil;

/**
 * Keeps passivated application module state as XML files in the framework's temporary
 * directory, one file per id. An id is reserved by creating its (empty) file.
 */
class FileSerializer extends MemSerializer
{
  /**
   * Shared by every instance and guarded by the class lock. It starts at 0 in each process, so the
   * first id tried is 1.
   */
  private static int csLastId;

  FileSerializer(ApplicationModuleImpl rootAM)
  {
    super(rootAM);
  }

  private File file(int id)
  {
    return new File(JboXMLUtil.getBC4JTempDir(rootAM), "jbo_ps_" + id + ".xml");
  }

  int newId()
  {
    synchronized (FileSerializer.class)
    {
      try
      {
        // skips ids whose files exist already, for example from an earlier run
        while (!file(++csLastId).createNewFile())
          ;
      }
      catch (IOException e)
      {
        // The error carries the id that failed.
        throw new JboSerializationException(true, csLastId, "File", e);
      }
      return csLastId;
    }
  }

  void store(int id, byte[] data)
  {
    try
    {
      // Files.write replaces any earlier content of the file.
      Files.write(file(id).toPath(), data);
    }
    catch (IOException e)
    {
      throw new JboSerializationException(true, id, "File", e);
    }
  }

  byte[] load(int id)
  {
    File f = file(id);
    try
    {
      // File.length is 0 both for a missing file and for an id reserved but never stored, and both
      // end in the error below.
      if (f.length() > 0)
        return Files.readAllBytes(f.toPath());
    }
    catch (IOException e)
    {
      throw new JboSerializationException(false, id, "File", e);
    }
    throw new JboSerializationException(false, id, "File", null);
  }

  void remove(int id)
  {
    // The result of delete is ignored, so removing an id with no file does nothing.
    file(id).delete();
  }
}
