package oracle.jbo.server.xml;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;
import oracle.jbo.RowSet;
import oracle.jbo.RowSetIterator;
import oracle.jbo.ViewObject;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XmlRowSetRenderer is a XML Presentation Service which can either render well
 * formed XML or apply a supplied XSL stylesheet to the xml form in order to
 * obtain some other form of output from the XML, such as HTML.
 *
 * <p>Each ViewObject and ViewAttribute may optionally be configured with an
 * xml element name in it's ViewDef XML form for example, e.g.
 * <code>&lt;ViewAttribute Name="EmployeeId" Precision="22" Scale="0" Type="oracle.jbo.domain.Number" ColumnType="NUMBER" AliasName="EMPLOYEEID" UpdateableFlag="U" Label="Employee Id" SelectColumn="EmployeeId" Properties="XML_ELEMENT=EmpNo"/&gt;</code>
 * This tells the renderer to use the property value as the xml element name of
 * the attribute instead of using the attribute name within the xml. Thus the
 * XmlRowSetRenderer will output <code>&lt;EmpNo&gt;3&lt;/EmpNo&gt;</code>
 * rather than <code>&lt;EmployeeId&gt;3&lt;/EmployeeId&gt;</code>. The same
 * is true for view objects. If a view object is nested in the output
 * the name used for the row rowset of the nested view object will be the
 * XML_ELEMENT specified on that view object usages ViewDef
 * i.e. in EmpVO we would have this:
 * <pre><code>
 *  &lt;ViewLinkAccessor ... Properties="XML_ELEMENT=CEmpDepts" /&gt;
 * </code></pre>
 * <p><b><u>Usage Discussion</u></b></p>
 * <p>It's important to understand that the rendering process iterates across
 * whole RowSets shown here:
 *  <pre><code>EmpXMLSource source = new EmpXMLSource();
 * DeptXMLSource dsource = new DeptXMLSource();
 * XmlRowSetRenderer renderer = new XmlRowSetRenderer();
 * // prep rowsets...
 * <b>source.executeQuery();
 * dsource.executeQuery();</b>
 * renderer.setRowSetTag("Employees");
 * // Set the row tag supplied this will simply rename every rowtag in the document
 * // using the row tag supplied NB. any view object element names supplied in the viewdefs
 * // will be disregarded if this method is called
 * renderer.setRowTag("Employee");
 * // hook the renderer up... it can only iterate one rowset at a time!
 * renderer.setRowSet(source);
 * renderer.print(new PrintWriter((new OutputStreamWriter(System.out))));
 * </code></pre>
 * <p>In the example above the renderer sets the rowsettag and
 * rowtag explicitly causing the rows inside the rowset to be tagged like so:
 * <pre><code>&lt;Employees&gt;<br/>  &lt;Employee&gt;<br/>    ...<br/>  &lt;/Employee&gt;<br/>  ...<br/>&lt;/Employees&gt;</code></pre>
 * <p>However if you don't explicitly set the rowTag using
 * <code>XmlRowSetRenderer.setRowTag(String)</code> then the rows inside
 * the rowSetTag you supply are tagged like this:
 * <pre><code>&lt;Employees&gt;
 *   &lt;<b>EmpEVO</b>&gt;
 *     ...
 *   &lt;/EmpEVO&gt;
 *   ...
 * &lt;/Employees&gt;</code></pre>
 * i.e. rows wrapped in elements that are given the XML_ELEMENT of the
 * view object or else the name of the ViewDefName
 */


public class XmlRowSetRenderer 
{
    /**
     * <p>Construct an XmlRowSetRenderer with no rowset.</p>
     */
    public XmlRowSetRenderer()
    {
      // One document is kept per renderer and each render starts it afresh, so repeated calls
      // do not accumulate output.
      this.source = new XMLDocument();
    }
    
      /**
     * <p>Construct an XmlRowSetRenderer with the rowset to iterate.</p>
     * @param rowSet RowSet instance to iterate
     */
    public XmlRowSetRenderer(RowSet rowSet)
    {
      this.root = rowSet;
      this.source = new XMLDocument();
    }
    
      /**
     * <p>Set the top level tag for your rowset i.e. if you say Employees then
     * the output of the iterator will be tagged each row inside a row tag
     * inside a <code>&lt;Employees&gt;</code>
     * <pre><code>&lt;Employees&gt;<br/>
     * ...
     * &lt;/Employees&gt;</code></pre>.
     * <i>By default the rowset tag is set to RowSet</i></p>
     * @param rst This XML output element name wrapping the rows of the top
     * level rowset.  i.e. the 'Employees' of <ul class='snippet'>&lt;Employees&gt;
     * ...
     * &lt;/Employees&gt;</ul>
     * @see #setRowTag
     */
    public void setRowSetTag(String rst)
    {
      if( rst != null)
        this.rowSetTag = rst;
    }
    
      /**
     * <p>Set the row tag for your row i.e. if you say Employee then the output
     * of the iterator will be tagged like so:
     * <pre><code>&lt;Employees&gt;<br/>
     *   &lt;Employee&gt;<br/>
     *     ...<br/>
     *   &lt;/Employee&gt;<br/>
     *   ...<br/>
     * &lt;/Employees&gt;</code></pre>.
     * <i>By default the rows are wrapped in tags using the ViewDef name</i></p>
     * @param rt This element name is the XML name to give the item nodes in
     * the rowset (the &lt;Employee&gt; tags in the example above for instance).
     */
    public void setRowTag(String rt)
    {
      if( rt != null)
      {
        this.rowTag = rt;
        this.useRowTagInsteadOfVOName = true;
      }
    }

    /**
     * <p>Use a new rowset as the source of this iterator.
     * The renderer always uses just one rowset as the source of it's output.
     * Any new rowsets replace the old.</p>
     * @param rowset new RowSet instance
     * @see #XmlRowSetRenderer(RowSet)
     */
    public void setRowSet(RowSet rowset)
    {
      this.root = rowset;
    }
  
    /**
     * <p>Return a DOM Document tree for the renderer's contents
     * as XML.</p>
     * <p>Without a stylesheet this is the renderer's own document; with a
     * stylesheet it is a new document holding the transformed result.
     * If rendering fails the renderer's own document is returned.</p>
     * @return A DOM XML Document for the renderer
     * @see #print(PrintWriter)
     */
    public org.w3c.dom.Document getXMLDocument()
    {
      try
      {
        // Rendering starts a new source document each time this is called.
        source = new XMLDocument();
        printXmlForRowSet(root, source, rowSetTag, true);
        if(xslt != null)
        {
          XSLProcessor proc = new XSLProcessor();
          // set any parameters requested
          setStylesheetParameters(proc);
          // Fix any relative URL references in the XSLT
          if (xsltBaseURL != null)
            proc.setBaseURL(xsltBaseURL);
          // The result is a fragment, so it is wrapped in a new document before returning.
          XMLDocumentFragment xdf = proc.processXSL(xslt, source);
          // return any rows transformed with the XSLT
          XMLDocument retDoc = new XMLDocument();
          retDoc.appendChild(xdf);
          return retDoc;
        } 
        else
        {
          return source;
        }
      } 
      catch(Exception e)
      {
        // Errors are printed and the partially filled source document is returned instead.
        System.out.println(e.getMessage());
      }
      return source;
    }

    /**
     * <p>Set the named parameter in a top level XSLT
     * sheet the value supplied as a String constant.
     * Use of this call implies that the stylesheet
     * contains the named parameter or is tolerant of it's existence.</p>
     * @param param XSL parameter name i.e. the name in
     * <code>&lt;xsl:param name="fred"&gt;</code>
     * @param value to assign to the named parameter this value is converted into
     * and XSL constant string.
     */
    public void setStylesheetParam(String param, String value)
    {
      // Wraps the value in single quotes so XSLT reads it as a string literal; a value containing
      // a single quote breaks the expression.
      setStylesheetParameter(param, 
                             "'"+value+ "'");
    }
  
    /**
     * <p>Set the named parameter in a top level XSLT
     * sheet with the value supplied using an XPath which resolves against
     * the XML rows being rendered.</p>
     * Use of this call implies that the stylesheet
     * contains the named parameter or is tolerant of it's existence.
     * @param param parameter name i.e. the name in
     * <code>&lt;xsl:param name="fred"&gt;</code>
     * @param result XSL expression i.e. payroll/salary.
     */
    public void setStylesheetParamXPath(String param, String result)
    {
      setStylesheetParameter(param, result);
    }

    /**
     * <p>Set the stylesheet to apply to the rowset as it is iterated.
     * This method is functionally identical to calling
     * <code>setStylesheet(xslt, null);</code>
     * if pass null to this method the renderer will not attempt
     * to transform the xml data against any XSLT at print time.</p>
     * @param x This is the XSLStylesheet instance to use
     * @see #setStylesheet(XSLStylesheet,URL)
     */
    public void setStylesheet( XSLStylesheet x )
    {
      this.setStylesheet(x, null);
    }

    /**
     * <p>Set the stylesheet to apply to the rowset as it is iterated and
     * a baseurl used to resolve relative includes etc in the stylesheet.
     * if pass null to this method the renderer will not attempt
     * to transform the xml data against any XSLT at print time.</p>
     * @param x This is the XSLStylesheet instance to use
     * @param xsltBaseURL This is the base for any transformation
     */
    public void setStylesheet( XSLStylesheet x, URL xsltBaseURL )
    {
      this.xslt = x;
      this.xsltBaseURL = xsltBaseURL;
    }

    /**
     * <p>Set the max number of rows to show in the rowset.
     * The max rows is used to limit the total number of rows
     * in the output. This value is ignored for nested rowsets.
     * For example if you have 250 employees but only want
     * the first 10 then do setMaxRows(10);</p>
     * <p>If you call this method with a negative value e.g. -1 then
     * any previous row limit is removed.</p>
     * @param rows number of rows output
     */
    public void setMaxRows( int rows )
    {
      // Any negative value maps to -1, which the render loop treats as no limit; 0 outputs no
      // rows.
      if( rows < 0) /*unset */ this.maxRows = -1;
      else /* do set */ this.maxRows = rows;
    }

    /**
     * <p>Print the rows in XML form, transformed with the stylesheet
     * if one is set. The rows are first rendered into the renderer's
     * document and then written out.</p>
     * @param out writer receiving the output
     * @throws Exception
     */
    public void print(PrintWriter out) throws Exception
    {
      // Like getXMLDocument, this renders the rows into a new source document on each call.
      source = new XMLDocument();
      printXmlForRowSet(root, source, rowSetTag, true);
      if(xslt != null)
      {
        XSLProcessor proc = new XSLProcessor();
        // set any parameters requested
        setStylesheetParameters(proc);
        // Fix any relative URL references in the XSLT
        if (xsltBaseURL != null)
          proc.setBaseURL(xsltBaseURL);
        proc.processXSL(xslt, source, out);
      } else 
      {
        source.print(out);
      }
    }
    
    /**
     * Set a parameter for the root stylesheet. Use of this call implies that
     * the stylesheet contains the parameter being set or is tolerant of it's existence.
     */
    private void setStylesheetParameter( String param, String result )
    {
      // Later calls with the same parameter name replace the earlier value.
      if ( _sParams == null )
      {
        int size = 10;
        _sParams = new Hashtable(size);
      }
      _sParams.put( param, result );
    }

    /**
    * Actual work of the class: appends the XML representation of the
    * rowset passed in to the given node.
    * <code>&lt;topLevelRowTag&gt;
    * &lt;!-- call XmlRowSetRenderer.setRowSetTag if you want to change this --&gt;
    * .... one element for each row in the rowset
    * &lt;/topLevelRowTag&gt;
    * </code>
    */
    private void printXmlForRowSet(RowSet aXmlRowSet, Node render_elem, String topLevelRowTag, boolean isTopLevel) throws Exception
    {
      RowSetIterator rowsetIterator = null;
      // A top-level rowset that is not forward-only gets its own iterator so the caller's current
      // row is not moved; forward-only and nested rowsets are iterated directly.
      if(isTopLevel && !aXmlRowSet.isForwardOnly())
      {
        // here we created the iterator based on the whole dataset
        rowsetIterator = aXmlRowSet.createRowSetIterator(null);
      } 
      else
      {
        // here we rely on the row set to synchronize with the iterator
        rowsetIterator = (RowSetIterator)aXmlRowSet;
      }

      // draw the xml tags and ask the row to write itself into the output stream
      ViewObject vo = rowsetIterator.getRowSet().getViewObject();
      AttributeDef[] attrs = vo.getAttributeDefs();
      int attrCount = vo.getAttributeCount();
      RowSetIterator childIterator = null;
      RowSet rowset = null;
      // Row tag for this rowset, computed once; with setRowTag it is the same for every nesting
      // level.
      String xmlVOAlias = xmlElementNameFor(rowsetIterator.getRowSet());
      String name = null;

      /* Write the top level VO Tag, call XmlRowSetRenderer.setRowSetTag if you want to modify this value */
      int rowsWritten = 0;
      // The wrapper element is appended even when the rowset has no rows.
      Node renderElement = append(render_elem, topLevelRowTag);

      /* start of top level rows!*/       
      while((isTopLevel && ((rowsWritten < this.maxRows || this.maxRows == -1))) || 
            (!isTopLevel))
      {       
        if(!rowsetIterator.hasNext()) break;
        Row row = rowsetIterator.next();
        rowsWritten++;
        Node rowNode = append(renderElement, xmlVOAlias); 
        for (int i = 0; i < attrCount; i++)
        {
          /* start of row*/
          AttributeDef def = attrs[i];
          boolean isARowSet = isRowSet(def);
          name = xmlElementNameFor(def);
          if( isARowSet )
          {
            // row.getAttribute(i) assumes attribute i has index i in the attrs array.
            rowset = (RowSet) row.getAttribute(i);
            // The nested rowset is re-queried and made forward-only so the recursive call walks it
            // directly without creating an iterator.
            rowset.executeQuery();
            rowset.setForwardOnly(true);
            // The accessor's XML element name becomes the wrapper tag of the nested rows.
            printXmlForRowSet(rowset, rowNode, name, false);
          }
          else
          {
            // An XML_ELEMENT of "#hide" leaves the attribute out of the output.
            if (name.equals("#hide"))
            {
              continue;// jump to next attribute
            }
            else 
            {
              append(rowNode, name, valueOf(row, def, rowNode.getOwnerDocument()));
            }
          }
        }//end row
      }
    }

    /**
     * Returns the rowTag if useRowTagInsteadOfVOName is set, else the
     * XML_ELEMENT property of the rowset's VO or the VO's def name.
     */
    private String xmlElementNameFor(RowSet rowset)
    {
      String xml_vo_name = null;
      if(useRowTagInsteadOfVOName)
      {
        return rowTag;
      } else
      {
        ViewObject vo = rowset.getViewObject();
        xml_vo_name = (String) vo.getProperty("XML_ELEMENT");
        // Falls back to the definition name when the view object has no XML_ELEMENT property.
        if(xml_vo_name == null)xml_vo_name = vo.getDefName();
      }
      return xml_vo_name;
    }

    /**
     * Returns the XML_ELEMENT property of the attribute or the name of the
     * attribute if no such property exists.
     */
    private String xmlElementNameFor(AttributeDef attr)
    {
      String xml_elem_name = (String) attr.getProperty("XML_ELEMENT");
      xml_elem_name = xml_elem_name == null ? attr.getName() : xml_elem_name;
      return xml_elem_name;
    }

    /** Returns the text value of the attribute def for the row supplied. */
    private Node valueOf(Row row, AttributeDef def, Document doc)
    {
      String valueStr = "";
      // A null attribute value renders as an empty element.
      if(row.getAttribute(def.getIndex()) != null)
          valueStr = row.getAttribute(def.getIndex()).toString();
      if (treatAsCDATA( def ))
      {
        return doc.createCDATASection( valueStr );
      }
      else
      {
        // Text nodes are escaped when the document is printed, so only carriage returns are
        // turned into newlines here.
        return doc.createTextNode( valueStr.replace('\r', '\n') );
      }
    }

  /**
   * Returns true if the attribute is set to be wrapped in a cdata since it has
   * the property CDATA="whatever"
   */
  private boolean treatAsCDATA(AttributeDef def)
  {
    // Only the presence of the CDATA property matters; its value is ignored.
    String value = (String) def.getProperty("CDATA");
    return (value == null) ? false : true;
  }
  
  /** returns true if the attribute is a rowset. */
  private boolean isRowSet(AttributeDef def)
  {
    // Kinds 2 and 6 are treated as attributes whose values are row sets and are rendered as nested
    // rowsets.
    byte kind = def.getAttributeKind();
    // attribute kinds whose values are row sets
    return ((kind == 2)
            ||
            (kind == 6));
  }

    
  /** Creates an element with the given name and appends it to the given node. */
  private Node append(Node rowNSibling, String name)
  {
    Element eachRow = null;
    try
    {
      // Elements are always created by source, so nodes from other documents cannot be passed as
      // parents.
      eachRow = source.createElement(name);
      rowNSibling.appendChild(eachRow);
      return eachRow;
    } 
    catch(DOMException e)
    {
      // DOM errors, such as an invalid element name, surface unchecked with only the message kept.
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /** apply a node to the item tag for the attribute. */
  private void append(Node parent, String attrTag, Node child_node)
  {
    Element attrRow = source.createElement(attrTag);
    attrRow.appendChild(child_node);
    parent.appendChild(attrRow);
  }
  
  private void setStylesheetParameters( XSLProcessor proc )
  {
    // Parameters are set only when a stylesheet is present.
    if ( _sParams == null || xslt == null ) return;

    try
    {
      // Clears parameters left from an earlier run so only the current table is applied.
      proc.resetParams(); // clear any existing params
      // now set any parameters you have
      Enumeration names = _sParams.keys();
      if ( names != null )
      {
        while( names.hasMoreElements() )
        {
          String nextParamName = (String)names.nextElement();
          // Parameters are set with an empty namespace.
          proc.setParam("",nextParamName,(String)_sParams.get(nextParamName));
        }

      }
    } catch(XSLException xe)
    {
      throw new RuntimeException(xe.getMessage());
    }
  }

  /**
   * Default wrapper tag used when setRowSetTag is never called.
   */
  private String rowSetTag = "RowSet";
  private String rowTag;
  private XSLStylesheet xslt;
  private URL xsltBaseURL;
  /**
   * -1 means no row limit.
   */
  private int maxRows = -1;
  private boolean useRowTagInsteadOfVOName = false;
  private RowSet root;
  private XMLDocument source;
  private Hashtable _sParams;
}
