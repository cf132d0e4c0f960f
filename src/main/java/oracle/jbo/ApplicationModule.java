package oracle.jbo;

/**
 * An application module: the container of view objects, view links and nested
 * application modules that share one session and one transaction.
 */
public interface ApplicationModule extends ComponentObject
{
  String getName();

  /**
   * A nested module shares the root's session, transaction and sync lock.
   */
  boolean isRoot();

  /** The object the whole application module tree synchronizes on. */
  Object getSyncLock();

  Session getSession();

  Transaction getTransaction();

  ApplicationModule findApplicationModule(String name);

  ViewObject findViewObject(String name);

  ViewLink findViewLink(String name);

  String[] getViewObjectNames();

  ViewObject createViewObjectFromQueryStmt(String name, String query);

  /** A new view object instance of the definition defName. */
  ViewObject createViewObject(String instName, String defName);

  /**
   * Builds a view object from the clauses given. HrExample instead narrows a defined one with
   * setWhereClause.
   */
  ViewObject createViewObjectFromQueryClauses(String name, String select, String from, String where,
                                              String groupBy, String orderBy);

  ComponentObject createComponentObject(String name, String defName);

  void remove();
}
