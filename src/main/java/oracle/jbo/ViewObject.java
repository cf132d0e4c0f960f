/*
 * Declares the operations on a view object: changing its query clauses, looking up attribute
 * definitions by index or name, reading properties, finding its row sets and applying
 * query-by-example criteria.
 */
package oracle.jbo;

import java.util.Hashtable;

/**
 * A view object: a query with its attribute definitions and its default row set.
 */
public interface ViewObject extends RowSet, StructureDef, ComponentObject
{
  String getFullName();

  String getDefName();

  void setWhereClause(String where);

  void setOrderByClause(String orderBy);

  ApplicationModule getApplicationModule();

  Object getSyncLock();

  /**
   * ViewCriteria sizes each new criteria row's value slots from this count.
   */
  int getAttributeCount();

  AttributeDef getAttributeDef(int index);

  AttributeDef lookupAttributeDef(String name);

  AttributeDef[] getKeyAttributeDefs();

  Object getProperty(String name);

  Hashtable getProperties();

  String getQueryOptimizerHint();

  RowSet[] getRowSets();

  RowSet findRowSet(String name);

  ViewCriteria createViewCriteria();

  void applyViewCriteria(ViewCriteria vc);

  void remove();
}
