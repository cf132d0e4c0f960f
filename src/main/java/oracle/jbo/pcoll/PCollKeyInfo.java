package oracle.jbo.pcoll;

import java.io.Serializable;

/**
 * A key stored beside a passivated element, so that elements can be found by key (through the
 * key's hash) without being read back.
 */
public class PCollKeyInfo implements Serializable
{
  /**
   * This is fixed so that keys already stored still deserialize after compatible changes to the
   * class.
   */
  static final long serialVersionUID = 1L;

  /** Which key this is, for example the entity definition id; -1 for none. */
  public int mKeyId;
  public Object mKey;

  public PCollKeyInfo(int keyId, Object key)
  {
    mKeyId = keyId;
    mKey = key;
  }
}
