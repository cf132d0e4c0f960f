package oracle.jbo.server.emd;

/**
 * Table columns of the console pages. The AMP_ ones are label keys of the resource bundle; the
 * others are the column names a TableData reads its cells by.
 */
public interface Constants
{
  /**
   * Only columns 1, 4 and 5 have label keys here.
   */
  String AMP_COL1_LABEL = "APP_MOD_POOL_NAME";
  String AMP_COL4_LABEL = "APP_MOD_TITLE";
  String AMP_COL5_LABEL = "SESSION_TITLE";

  String AMLIST_COL1_LABEL = "AppModName";
  String AMLIST_COL2_LABEL = "AppAvailAtStartup";
  String AMLIST_COL3_LABEL = "AppCreationTime";
  String AMLIST_COL4_LABEL = "AppViewObjNumber";
  String AMLIST_COL5_LABEL = "AppActiveLink";
  String AMLIST_COL6_LABEL = "AppNestedNumber";

  /**
   * Column 1 is the index each getViewObjectList row starts with; columns 2 to 12 name its 11
   * values.
   */
  String VO_COL2_LABEL = "ViewObjectName";
  String VO_COL3_LABEL = "ViewObjectAttributeLink";
  String VO_COL4_LABEL = "ViewObjectClause";
  String VO_COL5_LABEL = "ViewObjectRange";
  String VO_COL6_LABEL = "ViewObjectWhereClause";
  String VO_COL7_LABEL = "ViewObjectOrderClause";
  String VO_COL8_LABEL = "ViewObjectReadOnly";
  String VO_COL9_LABEL = "ViewObjectMaxFetchSize";
  String VO_COL10_LABEL = "ViewObjectFetchedRow";
  String VO_COL11_LABEL = "ViewObjectExecutable";
  String VO_COL12_LABEL = "ViewObjectForwardOnly";

  /**
   * Likewise column 1 is the index; columns 2 to 7 name the 6 values of
   * getViewObjectAttributeList.
   */
  String VOATTR_COL2_LABEL = "AttributeName";
  String VOATTR_COL3_LABEL = "ColumnName";
  String VOATTR_COL4_LABEL = "SQLType";
  String VOATTR_COL5_LABEL = "JavaType";
  String VOATTR_COL6_LABEL = "Precision";
  String VOATTR_COL7_LABEL = "Scale";
}
