package oracle.jbo.pcoll;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/** A collection passivated to H2 (in DB2 mode) through DB2PersistManager, and activated again. */
public class PCollectionTest
{
  /** An element with a name, stored with the collection. */
  static class Item implements PCollPersistable, Serializable
  {
    String name;
    long id;
    long parentId;
    boolean persisted;
    boolean changed = true;

    Item(String name) { this.name = name; }
    public boolean canBePersisted() { return true; }
    public boolean getHasBeenPersisted() { return persisted; }
    public void setHasBeenPersisted(boolean b) { persisted = b; }
    public boolean getPCollChanged() { return changed; }
    public void setPCollChanged(boolean b) { changed = b; }
    public long getPersistentId() { return id; }
    public void setPersistentId(long id) { this.id = id; }
    public long getPCollParentId() { return parentId; }
    public void setPCollParentId(long id) { parentId = id; }
  }

  @Test
  public void idLookupAfterActivateFindsTheActivatedElement() throws Exception
  {
    try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:pcoll;MODE=DB2", "sa", ""))
    {
      conn.setAutoCommit(false);
      PCollManager mgr =
        new PCollManager(() -> conn, "ITEMS", "oracle.jbo.pcoll.pmgr.DB2PersistManager");
      // H2 turns bytes bound to the VARCHAR content column into text, so the column is made binary
      mgr.getPersistManager().init(0);
      conn.createStatement().execute("ALTER TABLE PS_ITEMS_1 ALTER COLUMN CONTENT VARBINARY(2048)");
      PCollection coll = mgr.createCollection("ITEMS", -1, 0);
      coll.enableIdAccess();
      coll.addElement(new Item("first"));
      coll.addElement(new Item("second"));
      long rootId = coll.passivate();

      // the first element comes back into the tree in memory, and is changed there
      ((Item) coll.elementAt(0)).name = "changed";
      coll.activate(rootId);

      assertEquals("first", ((Item) coll.elementWithId(1)).name);
    }
  }
}
