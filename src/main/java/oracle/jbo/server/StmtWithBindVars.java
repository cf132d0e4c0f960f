package oracle.jbo.server;

/**
 * A SQL text and the number of the last bind variable used up to its end, so that the next
 * fragment can go on numbering from there.
 */
class StmtWithBindVars
{
  final String mStmt;
  /**
   * Example: a text ending with bind variable 3 carries 3, and the next fragment numbers from 4.
   */
  final int mNoBindVars;

  StmtWithBindVars(String stmt, int noBindVars)
  {
    mStmt = stmt;
    mNoBindVars = noBindVars;
  }
}
