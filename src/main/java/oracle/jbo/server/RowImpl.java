package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.HashMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.StructureDef;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboXMLUtil;
import oracle.jbo.common.NamedObjectImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract implementation of the Row interface. Provides attribute lookup
 * by name, XML reading and writing, and storage of deferred exceptions
 * for a single row.
 */
public abstract class RowImpl implements Row {
  /**
   * Holds the deferred exceptions for this row. Attribute exceptions are keyed by attribute name.
   * Row-wide exceptions are kept in a list under the reserved key "$$ROWEX$$", so no attribute may
   * use that name.
   */
  private String EX_ROW_ID_STR;

  /**
   * Map for storing any exceptions caught for this row
   */
  HashMap mDeferredExceptions;

  /**
   * Returns value of the attribute at the given index.
   */
  protected abstract Object getAttributeInternal(int index);

  /**
   * Throws NoDefException instead of returning -1, so the name-based accessors below always
   * receive a valid index.
   */
  protected int findAttrAndGetIndex(String name) {
    int index = getAttributeIndexOf(name);
    if (index < 0)
      throw new NoDefException(131, name, ((NamedObjectImpl) getStructureDef()).getName());
    return index;
  }

  protected final Object getAttributeInternal(String name) {
    return getAttributeInternal(findAttrAndGetIndex(name));
  }

  abstract void setAttributeValue(int index, Object value);

  final void setAttributeValue(String name, Object value) {
    setAttributeValue(findAttrAndGetIndex(name), value);
  }

  /**
   * Sets the value of the attribute at the given index.
   */
  protected abstract void setAttributeInternal(int index, Object value);

  protected final void setAttributeInternal(String name, Object value) {
    setAttributeInternal(findAttrAndGetIndex(name), value);
  }

  /**
   * Locks the database row represented by this instance.
   */
  public abstract void lock();

  /**
   * Returns the count of attributes in this Row.
   */
  public abstract int getAttributeCount();

  /**
   * Performs lookup on declared attributes of this row by String name;
   * returns the attribute index if found, -1 if not found.
   */
  public abstract int getAttributeIndexOf(String name);

  /**
   * Populates the attribute at the given index with a value.
   */
  protected abstract void populateAttribute(int attrIndex, Object value);

  /**
   * Returns whether the attribute at the given index may be updated.
   */
  public abstract boolean isAttributeUpdateable(int index);

  /**
   * Returns this row's key value object.
   */
  public abstract Key getKey();

  /**
   * Performs row-level validation.
   */
  public abstract void validate();

  /* get implementation object */
  abstract DBTransactionImpl getDBTransactionImpl();

  /**
   * Marks row for deletion.
   */
  public abstract void remove();

  abstract AttributeDefImpl[] getAttributeDefImpls();

  abstract String getXMLElementTag();

  //--------------------------------------------------------------------------------------
  // XML METHODS
  //--------------------------------------------------------------------------------------
  public final String createXMLDefinition(int recurseLimit) {
    // The returned text holds one ELEMENT declaration per distinct element tag reached, shared by
    // all rows reached through recursion.
    StringWriter writer = new StringWriter();
    PrintWriter out = new PrintWriter(writer);
    AttributeDefImpl[] attrs = getAttributeDefImpls();
    Hashtable htDefs = new Hashtable(attrs.length + 2); // init set so rehash is minimal
    printXMLDefinition(htDefs, out, recurseLimit);
    writer.flush();
    return writer.toString();
  }

  /**
   * The attribute map is ignored; the row is written at depth 0 with the long value as the
   * options.
   */
  public Node writeXML(long version, HashMap options) {
    return writeXML(0, version);
  }

  public Node writeXML(long version, HashMap params, XSLStylesheet xslsheet) {
    return JboXMLUtil.writeAndProcessXML(this, version, params, xslsheet);
  }

  public Node writeXML(int versionNumber, long options, XSLStylesheet xslsheet) {
    return JboXMLUtil.writeAndProcessXML(this, versionNumber, options, xslsheet);
  }

  public final Node writeXML(int versionNumber, long options) {
    // The element is built inside a temporary document and then detached from it, so callers
    // receive a standalone node.
    Document doc = new XMLDocument();
    Element e = doc.createElement(getXMLElementTag());
    appendXMLElementNodes(doc, e, versionNumber, options, getAttributeDefImpls());
    doc.appendChild(e);
    //we don't want to return the document, just the single top level node
    Node retNode = doc.getDocumentElement();
    retNode.getParentNode().removeChild(retNode);
    return retNode;
  }

  public void readXML(Element topElement, int versionNumber, XSLStylesheet xslsheet) {
    JboXMLUtil.processAndReadXML(this, topElement, versionNumber, xslsheet);
  }

  public abstract void readXML(Element el, int versionNumber);

  /**
   * Appends the nodes for the given attributes to the parent node.
   */
  abstract void appendXMLElementNodes(Document doc, Node parent, int versionNumber, long options, AttributeDefImpl[] attrs);

  /**
   * Empty default. Subclasses that write XML with parameters must override it.
   */
  void appendXMLElementNodes(Document doc, Node parent, int versionNumber, long options, HashMap params, AttributeDef[] attrs) {
  };

  /**
   * Reads the given attributes from the XML element.
   */
  abstract boolean readAttrsFromXML(Element pel, AttributeDefImpl[] params, int versionNumber);

  /**
   * Iterates over the attribute definitions and prints the element
   * definition for this row, unless it has already been defined.
   */
  protected String printXMLDefinition(Hashtable definedElements, PrintWriter out, int currentLimit) {
    String elName = getXMLElementTag();
    // The tag is recorded before its declaration is printed, so a cycle of references stops here
    // instead of recursing forever.
    if (definedElements.get(elName) != null) // we've already defined, because of cycles
      return elName;
    AttributeDefImpl[] attrs = getAttributeDefImpls();
    StringBuffer currentDef = new StringBuffer("<!ELEMENT ").append(elName).append(" (");
    definedElements.put(elName, currentDef);

    for (int i = 0; i < attrs.length; i++) {
      // the attribute def will be responsible for defining any
      // entities that it references.
      String attrElName = attrs[i].printXMLDefinition(this, definedElements, out, currentLimit);
      if (attrElName == null) // no element defined
        continue;
      // The separator is added only when an element has already been appended to the list.
      if (currentDef.charAt(currentDef.length() - 1) != '(')
        currentDef.append(", ");
      currentDef.append(attrElName);
    }
    currentDef.append(")>");
    definedElements.put(elName, currentDef);
    out.println(definedElements.get(elName));
    return elName;
  }

  /**
   * Remove all exceptions for a particular attribute
   * @param nativeAttributeName   String
   */
  protected void clearAttributeException(String nativeAttributeName) {
    if (mDeferredExceptions != null) {
      mDeferredExceptions.remove(nativeAttributeName);
      // The map is dropped once empty, so a null map always means the row has no exceptions.
      if (mDeferredExceptions.size() == 0) {
        mDeferredExceptions = null;
      }
    }
  }

  /**
   * Remove all exceptions for a particular attribute
   * @param index   An integer specifying which attribute
   */
  protected void clearAttributeException(int index) {
    // An out-of-range index is ignored. Unlike the name-based version, this one leaves an empty
    // map in place.
    if (mDeferredExceptions != null) {
      AttributeDefImpl[] defs = getAttributeDefImpls();
      if (index < defs.length)
        mDeferredExceptions.remove(defs[index].getName());
    }
  }

  protected boolean hasAttributeException(String nativeAttributeName) {
    if (mDeferredExceptions != null) {
      return mDeferredExceptions.containsKey(nativeAttributeName);
    }
    return false;
  }

  protected boolean hasAttributeException(int index) {
    if (mDeferredExceptions != null) {
      AttributeDefImpl[] defs = getAttributeDefImpls();
      if (index < defs.length)
        return hasAttributeException(defs[index].getName());
    }
    return false;
  }

  /**
   * Check if row had any deferred exceptions
   * @return  Boolean
   */
  public boolean hasDeferredExceptions() {
    if (mDeferredExceptions != null) {
      return (mDeferredExceptions.size() > 0 ? true : false);
    }
    return false;
  }

  /**
   * Retrieve all stored exceptions for a particular Row
   */
  protected ArrayList getAllExceptions() {
    // Attribute exceptions come first, in definition order, followed by row exceptions. Returns
    // null, not an empty list, when there are none. Entries stored under names that are not
    // current attribute names are skipped.
    if (mDeferredExceptions != null &&
        mDeferredExceptions.size() > 0) {
      ArrayList allExceptions = new ArrayList(mDeferredExceptions.size());
      // Add the exceptions keyed by attribute name in the order in which
      // the attributes are defined, followed by the row exceptions.
      AttributeDefImpl[] attrDefs = getAttributeDefImpls();
      for (AttributeDefImpl def : attrDefs) {
        Object value = mDeferredExceptions.get(def.getName());
        if (value != null)
          allExceptions.add(value);
      }
      ArrayList arr = (ArrayList) mDeferredExceptions.get("$$ROWEX$$");
      if (arr != null) 
        allExceptions.addAll(arr);

      return allExceptions;
    }
    return null;
  }

  /**
   * Clear the entire map of exceptions
   */
  protected void clearAllExceptions() {
    if (Diagnostic.isOn())
      Diagnostic.println("clearAllExceptions - removing all exceptions for Row :" + getKey());
    mDeferredExceptions = null;
  }

  /**
   * Stores away the exceptions on a per row per attribute basis
   * @param nativeAttributeName the attribute for this collection of exceptions
   * @param value The offending value
   * @param exception the exception
   */
  protected abstract void registerAttributeException(AttributeDef nativeAttributeName, Object value, JboException exception);

  /**
   * Register an Exception occurring on a Row wide basis.
   * @param exception  the exception
   */
  protected void registerRowException(JboException exception) {
    if (mDeferredExceptions == null)
      mDeferredExceptions = new HashMap(10);
    ArrayList list = (ArrayList) mDeferredExceptions.get("$$ROWEX$$");
    if (list == null) {
      list = new ArrayList(5);
      mDeferredExceptions.put("$$ROWEX$$", list);
    }
    list.add(exception);
  }

  protected void clearRowExceptions() {
    if (mDeferredExceptions != null)
      mDeferredExceptions.remove("$$ROWEX$$");
  }

  protected ArrayList getRowExceptions() {
    if (mDeferredExceptions != null) {
      // A clone is returned so that callers cannot change the stored list.
      ArrayList list = (ArrayList) mDeferredExceptions.get("$$ROWEX$$");
      if (list != null)
        return (ArrayList) list.clone();
    }
    return null;
  }

  public abstract StructureDef getStructureDef();

  public abstract void setNewRowState(byte newStateToSet);

  public abstract void refresh(int refreshType);

  public abstract void removeAndRetain();

  public abstract void removeFromCollection();

  public abstract Object[] getAttributeValues();

  public abstract String[] getAttributeNames();

  public abstract void setAttribute(String attrName, Object attrValue);

  public abstract void setAttribute(int attrIndex, Object attrValue);

  public abstract Object getAttribute(String attrName);

  public abstract Object getAttribute(int attrIndex);
}
