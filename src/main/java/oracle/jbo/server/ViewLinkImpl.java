/*
 * Manages one view link instance, which joins a source view object to a destination view object
 * under a view link definition. setSource and setDestination check each view object against the
 * definition's source and destination owners, switching to reversed usage when the opposite owner
 * matches. Each setter then detaches the previous view object, rejects cycles of links and
 * registers the link with the new one. passivateSettings writes the link into an XML element.
 * activateSettings rebuilds it through the application module and restores the destination's
 * current row or iterator state afterwards.
 */
package oracle.jbo.server;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.AttributeDef;
import oracle.jbo.InvalidOperException;
import oracle.jbo.InvalidParamException;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.ViewLink;
import oracle.jbo.ViewObject;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.JboNameUtil;
import oracle.jbo.common.NamedObjectImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * A ViewLink is an association defined between two ViewObjects. The ViewLink   
 * provides details on the source attributes (set of attributes) and the destination
 * view attributes.
 *
 ***/

public class ViewLinkImpl extends ComponentObjectImpl
  implements ViewLink
{
  /**
   * The definition, kept in step with the superclass through setDef.
   */
  protected ViewLinkDefImpl qoAssoc;
  protected ViewObjectImpl source;
  protected ViewObjectImpl destination;
  /**
   * Becomes true when a setter accepts a view object whose view definition matches the opposite
   * end of the definition.
   */
  protected boolean mReversedUsage;
  /**
   * When false, passivateSettings returns null, so the link is not written out.
   */
  boolean mIsDynamic = true;
  /**
   * Returned by getSourceAccessor only while its parent is the current source.
   */
  private AttributeDef mSourceAccessor;

  static final String MTH_setSource = "ViewLinkImpl.setSource";
  static final String MTH_setDestination = "ViewLinkImpl.setDestination";

  /**
   * Short XML attribute and element names shared by passivateSettings and activateSettings.
   */
  static final String FULLNAME = "fn";
  static final String MASTER = "ma";
  static final String DETAIL = "dt";
  static final String ASSOC = "as";

  
  public ViewLinkImpl()
  {
    super();
  }
  
  public DefObject getDef() {
    return qoAssoc;
  }

  /**
   * Passing the same definition returns early. Clearing it (null) unregisters the link from both
   * view objects and drops them before the superclass is updated.
   */
  void setDef(DefObject theAssoc) {
    if (qoAssoc == theAssoc)
      return;

    if (theAssoc == null) {
      if (destination != null) {
        destination.removeViewLink(this, true);
        destination = null;
      }
      if (source != null) {
        source.removeViewLink(this, true);
        source = null;
      }
    }
    super.setDef(theAssoc);
    qoAssoc = (ViewLinkDefImpl) theAssoc;
  }

  public String getDefName() {
    ViewLinkDefImpl vlDef = getViewLinkDef();
    // With no definition, falls back to the last part of the implementation class name; the Class
    // is loaded once and cached in a static field.
    if (vlDef == null) return JboNameUtil.getLastPartOfName((viewLinkDefImplClass == null ? 
                                                            (viewLinkDefImplClass = 
                                                             classForName("oracle.jbo.server.ViewLinkDefImpl")) : viewLinkDefImplClass).getName());
    return vlDef.getName();
  }

  public String getDefFullName() {
    ViewLinkDefImpl vlDef = getViewLinkDef();
    if (vlDef == null) return viewLinkDefImplClass == null ? 
           (viewLinkDefImplClass = classForName("oracle.jbo.server.ViewLinkDefImpl")).getName() : viewLinkDefImplClass.getName();
    return vlDef.getFullName();
  }
  
  public ViewLinkDefImpl getViewLinkDef()
  {
    return qoAssoc;
    
  }

  public ViewObject getSource()
  {
    return source;
  }

  /**
   * Depth-first walk upstream from the source, following every link whose destination is the
   * current source. The chain holds the path, starting with the destination. Example: link M has
   * source A and destination B, and this link gets source B and destination A. The chain becomes
   * [A,B]; M is followed and adds A, which equals the destination, so error 25227 is thrown with
   * the names "A B A".
   */
  void checkForRecursiveViewLinks(ViewObject destination, ArrayList chain) {
    // With no destination or no source there is no cycle to find yet.
    if (destination == null || source == null) return;  // view link not fully initialized yet
    int chainLen = 0;
    int i;
    if (chain == null) {
      chain = new ArrayList(2);
      chain.add(destination);
    }
    // Remembers the size before adding, so that the remove at the end pops only this level's entry
    // and sibling branches see the right path.
    chainLen = chain.size();
    chain.add(source);
    if (source == destination) {
      StringBuffer msgTokens = new StringBuffer();
      ViewObject aSrc;
      boolean firstToken = true;
      // Builds the message from the newest chain entry back to the first.
      for (i = chain.size() - 1; i >= 0; i--) {
        aSrc = (ViewObject) chain.get(i);
        String aSrcName = aSrc.getName();
        if (!firstToken) msgTokens.append(" ");
        msgTokens.append(aSrcName);
        firstToken = false;
      }
      throw new InvalidOperException(csMessageBundleClass == 
             null ? (csMessageBundleClass = classForName("oracle.jbo.CSMessageBundle")) : csMessageBundleClass, 
                                     "25227", 
                                     new Object[] { msgTokens.toString() });
    } else {
      ViewLink[] links = source.getViewLinks();
      for (i = 0; i < links.length; i++) {
        ViewLink cur = links[i];
        if (cur.getDestination() == source) {
          ((ViewLinkImpl) cur).checkForRecursiveViewLinks(destination, chain);
        }
      }
    }
    chain.remove(chainLen);
  }

  public void setSource(ViewObject source)
  {
    // Rejects the object that is already the destination. Otherwise the view definition must match
    // the source owner, or the destination owner when reversed use is allowed.
    if (destination != null && destination == source) {
      throw new InvalidParamException(MTH_setSource, "source", source.getName(),
                                      "source same as destination");
    } else {
      ViewDefImpl vod = ((ViewObjectImpl) source).getViewDef();
      if (vod != qoAssoc.getSourceOwner()) {
        // Reversed use is accepted only when no destination is set yet or the link is already
        // reversed, so both ends agree on one orientation.
        if (vod == qoAssoc.getDestinationOwner() && 
            (destination == null || mReversedUsage)) {
          mReversedUsage = true;
        } else {
          throw new InvalidParamException(MTH_setSource, "source", 
                                          source.getName(), "view def mismatch");
        }
      }
    }
    // The old source is unregistered before the field changes, so it keeps no stale reference to
    // this link.
    if (this.source != null) {
      this.source.removeViewLink(this, true);
    }
    this.source = (ViewObjectImpl) source;
    // The cycle check reads this.source and so follows the assignment; it runs before addViewLink,
    // so a detected cycle stops before the new source registers the link.
    checkForRecursiveViewLinks(destination, null);
    this.source.addViewLink(this, mReversedUsage);
  }

  public ViewObject getDestination()
  {
    return destination;
  }

  public void setDestination(ViewObject destination)
  {
    // Mirrors setSource with the roles of source and destination swapped.
    if (source != null && source == destination) {
      throw new InvalidParamException(MTH_setDestination, "destination", 
                                      destination.getName(), 
                                      "destination same as source");
    } else {
      ViewDefImpl vod = ((ViewObjectImpl) destination).getViewDef();
      if (vod != qoAssoc.getDestinationOwner()) {
        if (vod == qoAssoc.getSourceOwner() && 
                  (source == null || mReversedUsage))  {
          mReversedUsage = true;
        } else {
          throw new InvalidParamException(MTH_setDestination, "destination", 
                                          destination.getName(), 
                                          "view def mismatch");
        }
      }
    }

    if (this.destination != null) {
      this.destination.removeViewLink(this, true);
    }
    this.destination = (ViewObjectImpl) destination;
    checkForRecursiveViewLinks(this.destination, null);
    this.destination.addViewLink(this, mReversedUsage);
  }

  public boolean isReversedUsage() {
    return mReversedUsage;
  }

  void setReversedUsage(boolean reversedUsage) {
    mReversedUsage = reversedUsage;
  }

  /*
    This is used when this view link was created via accessing a view accessor on source the master VO row.
    Otherwise, return the null.
   */
  public AttributeDef getSourceAccessor() {
     // A stored accessor whose parent is no longer the current source is treated as absent.
     if (mSourceAccessor != null && source != null && source == ((AttributeDefImpl)mSourceAccessor).getParent())
       return mSourceAccessor;
    return null;
  }

  void setSourceAccessor(AttributeDef sourceAccessor) {
    mSourceAccessor = sourceAccessor;
  }

  
  /**
   * Writes one "a" child per attribute, holding its mIndex as text; activateAttributeArray turns
   * these indexes back into definitions.
   */
  XMLElement passivateAttributeArray(XMLDocument doc, AttributeDefImpl[] defs)
  {
    XMLElement attrsElem = (XMLElement) doc.createElement("Attrs"); // create the element to hold the attributes
    for (int j = 0, len = defs.length; j < len; j++) {
      // for each attribute
      XMLElement attrElem = (XMLElement) doc.createElement("a"); // create the element to hold the attribute index
      attrElem.appendChild(doc.createTextNode(new Integer(defs[j].mIndex).toString()));
      attrsElem.appendChild(attrElem); // add the attribute element to the "Attrs" element
    }
    return attrsElem;
  }
  
  XMLElement passivateSettings(XMLDocument doc)
  {
    // Two attributes give the source and destination: MASTER and DETAIL hold plain names when the
    // view object shares this link's parent, and full names otherwise, with FULLNAME set as a
    // flag.
    if (!mIsDynamic) return null;
    XMLElement assocElm = (XMLElement) doc.createElement("VL");
    assocElm.setAttribute("Name", getName());

    NamedObjectImpl thisParent = getParent();
    if (source.getParent() == thisParent) {
      assocElm.setAttribute(MASTER, source.getName());
    } else {
      assocElm.setAttribute(MASTER, source.getFullName());
      assocElm.setAttribute(FULLNAME, FULLNAME);
    }
    if (destination.getParent() == thisParent) {
      assocElm.setAttribute(DETAIL, destination.getName());
    } else {
      assocElm.setAttribute(DETAIL, destination.getFullName());
      assocElm.setAttribute(FULLNAME, FULLNAME);
    }

    // One of three forms is written. Def holds the definition name when the definition is not
    // dynamic. ASSOC holds the entity association name when an association reference exists.
    // Otherwise four children are written in a fixed order, because activateSettings reads them by
    // position.
    if (qoAssoc.isDynamic()) {
      if (qoAssoc.mAssocRef == null) {
        XMLElement asElm = (XMLElement) doc.createElement(ASSOC);
        // This path requires the source accessor to be a view attribute backed by an association
        // definition.
        ViewAttributeDefImpl vad = (ViewAttributeDefImpl)mSourceAccessor;
        String asElmTxt = vad.getName();
        // get the possible association instance VO definition name
        AssociationDefImpl assocDefImpl = (AssociationDefImpl)vad.getAttributeDefImpl();
        String aliasVODefName = assocDefImpl.mAssociationVOName;
        if (aliasVODefName != null)
          asElmTxt = new StringBuffer(aliasVODefName).append(":").append(asElmTxt).toString();
        asElm.appendChild(doc.createTextNode(asElmTxt));
        assocElm.appendChild(asElm);
        assocElm.appendChild(passivateAttributeArray(doc, qoAssoc.getAttributeDefImpls()));
        assocElm.appendChild(passivateAttributeArray(doc, qoAssoc.getOtherAttributeDefImpls()));
        XMLElement whereClause = (XMLElement) doc.createElement("Wh");
        whereClause.appendChild(doc.createTextNode(qoAssoc.mAssocClause));
        assocElm.appendChild(whereClause);
      } else
        assocElm.setAttribute(ASSOC, qoAssoc.getEntityAssociationReference().getDef().getFullName());
    } else
      assocElm.setAttribute("Def", qoAssoc.getFullName());

    return assocElm;
  }

  /**
   * Returns at once if a link of this name already exists. It looks up both view objects by the
   * stored names, then picks Def, then ASSOC, then the positional children; a DOM attribute that
   * is absent reads as an empty string, hence the length checks.
   */
  static void activateSettings(Element assocElem, ApplicationModuleImpl amImpl)
  {
    String vlName = assocElem.getAttribute("Name");
    if (amImpl.findViewLink(vlName) != null) return; // already exists

    String srcVoName = assocElem.getAttribute(MASTER);
    ViewObjectImpl source = (ViewObjectImpl) amImpl.findViewObject(srcVoName);
    ViewObjectImpl destination = 
      (ViewObjectImpl) amImpl.findViewObject(assocElem.getAttribute(DETAIL));

    if (source != null && destination != null) {
      // before creating the view link, preserve current row and iterator state of the destination
      // view object so they can be restored afterwards.
      Key destKey = null;
      IteratorStateHolder stateHolder = null;
      ViewRowSetIteratorImpl defaultIterator =
          (destination.mViewRowSet != null) ? destination.mViewRowSet.mDefaultView : null;
      if (defaultIterator != null) {
        // A saved iterator state is preferred; otherwise only the current row's key is kept.
        if (defaultIterator.mIteratorState != null) {
          stateHolder = defaultIterator.mIteratorState;
        } else {
          Row curRow = destination.getCurrentRow();
          if (curRow != null) {
            destKey = curRow.getKey();
          }
        }
      }

      String assocName = assocElem.getAttribute("Def");
      if (assocName.length() > 0) { // view link definition referenced by name
        amImpl.createViewLink(vlName, assocName, source, destination);
      } else {
        assocName = assocElem.getAttribute(ASSOC);
        if (assocName.length() > 0) {  // entity association ref through assoc name
          amImpl.createViewLinkFromEntityAssocName(vlName, assocName, source, destination);
        } else {
          // Children 0 to 3 are the accessor text, source indexes, destination indexes and where
          // clause, in the order passivateSettings writes them.
          NodeList children = assocElem.getChildNodes(); // view link built from attribute arrays
          String defName = 
            children.item(0).getFirstChild().getNodeValue(); // association accessor name
          AttributeDef[] srcAttrs = 
            activateAttributeArray(source, (Element) children.item(1)); // source attributes
          AttributeDef[] destAttrs = 
            activateAttributeArray(destination, (Element) children.item(2)); // destination attributes
          String filterClause = children.item(3).getFirstChild().getNodeValue(); // where clause

          amImpl.createViewLinkBetweenViewObjects(vlName, defName, source, 
                                                  srcAttrs, destination, destAttrs, 
                                                  filterClause);
        }
      }

      if (stateHolder != null) {
        defaultIterator.restoreIteratorState(stateHolder);
      } else if (destKey != null) {
        // rowSetIterator state is not preserved here, so do explicit setCurrentRow based on the key
        Row[] result = destination.findByKey(destKey, 1);
        if (result != null && result.length > 0) {
          destination.setCurrentRow(result[0]);
        }
      }

    } else {
      // A missing source or destination only logs a message; no link is created.
      Diagnostic.println("Cannot activate ViewLink :" + assocElem.getAttribute("Name"));
    }
  }

  static AttributeDef[] activateAttributeArray(ViewObject voImpl, Element elem)
  {
    NodeList children = 
      elem.getChildNodes(); /* get the attribute index elements for this section */
    int count = children.getLength();
    AttributeDef[] attrs = new AttributeDef[count];
    try {
      // Fills the array from the last index down to the first. Text that is not an integer raises
      // NumberFormatException, which is rethrown as a JboException.
      while (--count >= 0) // resolve each index to its attribute definition
        attrs[count] = 
            voImpl.getAttributeDef(Integer.valueOf(children.item(count).getFirstChild().getNodeValue()));
    } catch (NumberFormatException nfe) {
      throw new JboException(nfe);
    }
    return attrs;
  }

  static Class viewLinkDefImplClass;
  static Class csMessageBundleClass;
                                                   
  // Loads a class, turning ClassNotFoundException into NoClassDefFoundError
  static Class classForName(String classNameToLoad) {
    try {
      return Class.forName(classNameToLoad);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }



}
