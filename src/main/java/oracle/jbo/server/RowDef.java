/*
 * Holds the metadata a row definition shares: binding style, table alias, message bundle class and
 * discriminator columns. Attribute lookup is left to subclasses. findDefForDiscrValues uses the
 * discriminator columns' default values to pick, from this definition or the definitions returned
 * by getExtendedDefObjects, the one that matches a set of discriminator values. registerDefObject
 * stores the definition in MetaObjectManager under its full name, so the full name must be set
 * before it is called.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttributeDef;
import oracle.jbo.InvalidObjNameException;
import oracle.jbo.StructureDef;

public abstract class RowDef extends DefObject implements StructureDef {
  private int mBindingStyle = 0;

  private String mAliasName;

  private Class mMsgBundleClass = null;

  private AttributeDefImpl[] mDiscrColumns;

  public abstract Class getRowClass();

  /**
   * Returns the attribute definitions that make up this row definition.
   */
  protected abstract AttributeDefImpl[] getAttributeDefImpls();

  public String getDefName() {
    return getName();
  }

  public String getDefFullName() {
    return this.getFullName();
  }

  protected AttributeDefImpl[] getDiscrColumns() {
    return mDiscrColumns;
  }

  protected void setDiscrColumns(AttributeDefImpl[] discrColumns) {
    this.mDiscrColumns = discrColumns;
  }

  /**
   * Compares each discriminator column's default value with the value at the same position, so
   * discrValues must be at least as long as the column array. A null or empty column array lets
   * any values qualify. For example, defaults {"A", null} accept {"A", null}, but {"A", "B"} stops
   * at i = 1 and returns false.
   */
  protected boolean discrValuesQualify(Object[] discrValues) {
    boolean ret = true;
    AttributeDefImpl[] discrColumns = getDiscrColumns();
    if (discrColumns != null && discrColumns.length != 0) {
      int i = 0;
      while (i < discrColumns.length) {
        Object o = discrColumns[i].getDefaultValue();
        if ((o != null && !o.equals(discrValues[i]))
            || (o == null && discrValues[i] != null))
          break;
        i++;
      }
      ret = (i == discrColumns.length);
    }
    return ret;
  }

  /**
   * Searches depth first: returns this when it qualifies. Otherwise, only when deep is true, it
   * returns the first match among the extended definitions and their own descendants. It returns
   * null when nothing matches.
   */
  protected RowDef findDefForDiscrValues(Object[] discrValues, boolean deep) {
    RowDef impl = null;
    if (!discrValuesQualify(discrValues)) {
      if (deep) { //if not found and deep switch is true
        ArrayList alist = getExtendedDefObjects();
        for (int i = 0; (alist != null && i < alist.size()); i++)
          if ((impl = ((RowDef) alist.get(i)).findDefForDiscrValues(
              discrValues, true)) != null)
            return impl;
      }
    } else
      impl = this;
    return impl;
  }

  public int getBindingStyle() {
    return mBindingStyle;
  }

  public void setBindingStyle(int bindingStyle) {
    this.mBindingStyle = bindingStyle;
  }

  public String getAliasName() {
    // The alias is filled in on first read, so a null passed to setAliasName falls back to "tab"
    // again.
    if (mAliasName == null)
      mAliasName = "tab";
    return mAliasName;
  }

  public void setAliasName(String aliasName) {
    this.mAliasName = aliasName;
  }

  public void setMessageBundleClass(Class msgBundleClass) {
    this.mMsgBundleClass = msgBundleClass;
  }

  public Class getMessageBundleClass() {
    return this.mMsgBundleClass;
  }

  /**
   * Provides meta-information about this row definition. Returns all
   * defined attributes.
   */
  public abstract AttributeDef[] getAttributeDefs();

  public abstract int getAttributeCount();

  /**
   * Provides meta-information about this row definition. Returns the named
   * attribute definition.
   **/
  public abstract AttributeDef findAttributeDef(String name);

  /**
   * Returns the named attribute definition, or null if it is not found.
   */
  public abstract AttributeDef lookupAttributeDef(String name);

  /**
   * Passed the index of an attribute, returns the corresponding attribute
   * meta-info.
   */
  public abstract AttributeDef getAttributeDef(int index);

  public int getAttributeIndexOf(String name) {
    AttributeDef a = lookupAttributeDef(name);
    // Returns -1 when lookupAttributeDef finds no attribute of that name.
    return a == null ? -1 : a.getIndex();
  }

  //-------------------------------------------------------------------------
  // The following methods are used by framework components.
  //-------------------------------------------------------------------------
  public abstract void resolveDefObject();

  public void registerDefObject() {
    String fullName = getFullName();
    // A null or empty full name cannot be registered. The exception's first argument differs for
    // ViewDefImpl instances.
    if (fullName == null || fullName.length() == 0) {
      int l = ((this instanceof ViewDefImpl) ? 11 : 21);
      throw new InvalidObjNameException(l, fullName);
    }
    MetaObjectManager.insertMetaObject(fullName, this);
  }
}
