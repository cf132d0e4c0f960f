/*
 * Passivation fills an XML document through the base serializer, which turns it into bytes kept in
 * a static map under an int id; activation loads those bytes, parses them back and hands the
 * document to the base activation. The map and the id counter are shared by all instances and
 * guarded by locking the map, so a snapshot outlives the serializer that wrote it.
 */
package oracle.jbo.server;

import java.util.HashMap;

import oracle.jbo.JboSerializationException;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Keeps passivated application module state as XML bytes in memory, under ids unique within the
 * JVM, so that any application module instance of the JVM can activate it.
 */
class MemSerializer extends ByteSerializer
{
  private static final HashMap csStore = new HashMap();
  /**
   * Last id handed out; read and incremented only while the map's lock is held.
   */
  private static int csLastId;

  MemSerializer(ApplicationModuleImpl rootAM)
  {
    super(rootAM);
  }

  // storage of the snapshots, by id

  int newId()
  {
    synchronized (csStore)
    {
      // The id is reserved with a null entry, so load throws for it until store puts bytes there.
      csStore.put(new Integer(++csLastId), null);
      return csLastId;
    }
  }

  void store(int id, byte[] data)
  {
    synchronized (csStore)
    {
      csStore.put(new Integer(id), data);
    }
  }

  byte[] load(int id)
  {
    byte[] data;
    synchronized (csStore)
    {
      data = (byte[]) csStore.get(new Integer(id));
    }
    // Bytes that were never stored, only reserved, or already removed all end here in a
    // JboSerializationException.
    if (data == null)
      throw new JboSerializationException(false, id, "Memory", null);
    return data;
  }

  void remove(int id)
  {
    synchronized (csStore)
    {
      csStore.remove(new Integer(id));
    }
  }

  // stores the document under id, or under a new id when id is negative
  private int save(int id, XMLDocument doc)
  {
    // A negative id, as the overloads without an id pass, takes a fresh id; an id from
    // reservePassivationId is filled in place.
    if (id < 0)
      id = newId();
    store(id, storeToByteStream(doc, new Integer(id)));
    return id;
  }

  int snapCommittedEOs()
  {
    XMLDocument doc = new XMLDocument();
    passivateCommitList(doc);
    return save(-1, doc);
  }

  void replayCommittedEOs(int id)
  {
    activateCommitList(processByteStream(load(id)));
  }

  void removeCommittedEOs(int id)
  {
    remove(id);
  }

  int passivateRootAM(byte[] clientData)
  {
    return passivateRootAM(-1, clientData, 1);
  }

  int passivateRootAM(byte[] clientData, int passivationFlags)
  {
    return passivateRootAM(-1, clientData, passivationFlags);
  }

  int passivateRootAM(int id, byte[] clientData)
  {
    return passivateRootAM(id, clientData, 1);
  }

  int passivateRootAM(int id, byte[] clientData, int passivationFlags)
  {
    XMLDocument doc = new XMLDocument();
    passivate(doc, clientData, passivationFlags);
    return save(id, doc);
  }

  byte[] activateRootAM(int id, boolean removeIfSuccessful)
  {
    return activateRootAM(id, removeIfSuccessful, 1);
  }

  byte[] activateRootAM(int id, boolean removeIfSuccessful, int activationFlags)
  {
    byte[] clientData = activate(processByteStream(load(id)), activationFlags);
    // Removed only after activate has returned, so an activation that throws leaves the snapshot
    // in the map to try again.
    if (removeIfSuccessful)
      remove(id);
    return clientData;
  }

  void removeRootAM(int id)
  {
    remove(id);
  }

  int reservePassivationId()
  {
    return newId();
  }
}
